package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * List of download options built from LanguageSelector's entry table, with a Help entry always
 * appended last; selecting an entry starts a ConnectionThread, limited by a shared 15 second
 * countdown.
 */
public final class EnglishMenu extends List implements CommandListener {
	
	private MIDlet midlet;
	
	private Command exitCommand, downloadCommand, helpCommand;
	
	private String[] labels = new String[]{"Help"};
	private String[] keys = new String[]{"Help"};
	// Añadimos "Help" también a las etiquetas internas para poder identificar (que esté seleccionada) la opción Help
	
	private static CountdownThread countdown;
	

	public EnglishMenu(MIDlet midlet) {
		super("English", List.IMPLICIT);
		this.midlet = midlet;
		
		exitCommand = new Command("Exit", Command.BACK, 0);
		addCommand(exitCommand);
		
		downloadCommand = new Command("Download", Command.OK, 0);
		addCommand(downloadCommand);
		
		helpCommand = new Command("Help", Command.OK, 1);
		addCommand(helpCommand);
		
		// use this list as Command Listener
		setCommandListener(this);
		
		loadOptions();
	}
	
	
	private void loadOptions() {
		// Both arrays are one longer than the entry table so the Help label and key fit in the
		// final slot; row 0 of the table supplies labels, row 1 supplies keys.
		String[] newLabels = new String[LanguageSelector.getEntryTable()[0].length +1];
		String[] newKeys = new String[LanguageSelector.getEntryTable()[0].length +1];
		for (int i=0; i<LanguageSelector.getEntryTable()[0].length;i++) {
			newLabels[i] = LanguageSelector.getEntryTable()[0][i];
			newKeys[i] = LanguageSelector.getEntryTable()[1][i];
		}
		// labels[0] and keys[0] still hold the single Help entry here, so this must run before the
		// arrays are replaced below.
		newLabels[newLabels.length-1] = labels[0];
		newKeys[newKeys.length-1] = keys[0];
		
		labels = newLabels;
		keys = newKeys;
		
		// List indices match keys indices, which lets commandAction look up
		// keys[getSelectedIndex()].
		for (int i=0;i<labels.length;i++) {
			this.append(labels[i], null);	
		}
		
	}
	
	
	// public command listener
	public final void commandAction(Command comm, Displayable disp) {
		// Exit and return to main menu
		if (exitCommand == comm) {
			// Constructing the Launcher is enough: its constructor shows the splash screen and
			// starts the thread that returns to the main menu.
			new Launcher(midlet);
		} // help window
		else if (comm==helpCommand || keys[this.getSelectedIndex()].equals("Help")) {	
		   	// Reached by the Help command or by selecting the appended entry whose key is "Help".
		   	Display.getDisplay(midlet).setCurrent(
		    		new MessageScreen(midlet, this, "Bluetooth downloads: Select an option from the list to receive the audio guide or other files in your mobile phone. Be sure you are inside bluetooth range. \n\nAcme audio guides \nwww.acme-guides.example \n\n"));
		} // select option
		else if (comm==this.downloadCommand || comm==SELECT_COMMAND) {
			String selection = keys[this.getSelectedIndex()];
			boolean cDone = isCountdownDone();
			// A new connection starts when none is active, or when one is active but the countdown
			// from the previous start has ended; otherwise the user only sees a 3 second wait
			// alert.
			if (ConnectionThread.active == false) {
				// Conexión si no hay ninguna actualmente activa
				(new ConnectionThread(midlet, this, selection, DownloadMessages.ENGLISH)).start();
				startCountdown();
			} else if (cDone == true && ConnectionThread.active == true) {
				// Conexión si hay alguna activa pero ya ha terminado la cuenta atrás
				(new ConnectionThread(midlet, this, selection, DownloadMessages.ENGLISH)).start();
				startCountdown();
			} else { // No conectar si hay conexiones bt previamente activas
				Alert alert = new Alert("", "Please wait...", null, AlertType.INFO);
				alert.setTimeout(3000);
				Display.getDisplay(midlet).setCurrent(alert, this);
			}
		}
	}
	
	
	private static void startCountdown() {
		// Cuenta atrás de 15 segundos (15.000) para la próxima conexión
		countdown = new CountdownThread(15000);
		countdown.start();
		return;
	}
	
	
	/**
	 * Before the first startCountdown the field is null, so isAlive throws and the catch reports
	 * the countdown as done.
	 */
	private static boolean isCountdownDone() {
		try {
			if (countdown.isAlive()) {
				return false;
			} else {
				return true;	
			}
		} catch (Exception ex) {
				return true;
		}
	}
	
}
