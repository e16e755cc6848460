/*
 * Holds the alert texts as constant arrays, one per language, so each language's menu hands its
 * own array to ConnectionThread; PortugueseMenu, for instance, passes PORTUGUESE.
 */
package unnamed;

/**
 * Alert texts for the Bluetooth downloads, one array per language, each {sent, failed,
 * connecting}: ConnectionThread shows [0] on success, [1] on failure and [2] while it dials.
 */
public final class DownloadMessages {
	
	/**
	 * Another language needs its own array of three texts in this same order, and a menu that
	 * passes that array.
	 */
	public static final String[] ENGLISH = new String[]{
		"Request sent. Accept the file when your phone asks for it.",
		"Could not connect. Move closer to the bluetooth server and try again.",
		"Connecting, please wait..."};
	
	public static final String[] SPANISH = new String[]{
		"Petición enviada. Acepte el archivo cuando su teléfono se lo pida.",
		"No se pudo conectar. Acérquese al servidor bluetooth e inténtelo de nuevo.",
		"Conectando, por favor espere..."};
	
	public static final String[] GERMAN = new String[]{
		"Anfrage gesendet. Nehmen Sie die Datei an, wenn Ihr Telefon danach fragt.",
		"Keine Verbindung. Gehen Sie näher an den Bluetooth-Server und versuchen Sie es erneut.",
		"Verbindung wird hergestellt, bitte warten..."};
	
	public static final String[] PORTUGUESE = new String[]{
		"Pedido enviado. Aceite o arquivo quando o seu telefone pedir.",
		"Não foi possível conectar. Aproxime-se do servidor bluetooth e tente novamente.",
		"Conectando, por favor aguarde..."};
	
	public static final String[] FRENCH = new String[]{
		"Demande envoyée. Acceptez le fichier quand votre téléphone le demande.",
		"Connexion impossible. Approchez-vous du serveur bluetooth et réessayez.",
		"Connexion en cours, veuillez patienter..."};
	
	/**
	 * The constructor is private, so the class only holds constants and is never instantiated.
	 */
	private DownloadMessages() {
	}
	
}
