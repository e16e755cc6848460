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
 * Spanish menu of download options; the Help entry shows "Ayuda" but keeps the key "Help" so the
 * help test in commandAction matches.
 */
public final class SpanishMenu extends List implements CommandListener {
	
	private MIDlet midlet;
	
	private Command exitCommand, downloadCommand, helpCommand;
	
	private String[] labels = new String[]{"Ayuda"};
	private String[] keys = new String[]{"Help"};
	// Añadimos "Help" también a las etiquetas internas para poder identificar (que esté seleccionada) la opción Ayuda
	
	private static CountdownThread countdown;
	

	public SpanishMenu(MIDlet midlet) {
		super("Español", List.IMPLICIT);
		this.midlet = midlet;
		
		exitCommand = new Command("Salir", Command.EXIT, 0);
		addCommand(exitCommand);
		
		downloadCommand = new Command("Descargar", Command.OK, 0);
		addCommand(downloadCommand);
		
		helpCommand = new Command("Ayuda", Command.OK, 1);
		addCommand(helpCommand);
		
		// use this list as Command Listener
		setCommandListener(this);
		
		loadOptions();
	}
	
	
	private void loadOptions() {
		// Both arrays get one extra slot for the Help entry; row 0 of the entry table supplies
		// labels, row 1 supplies keys.
		String[] newLabels = new String[LanguageSelector.getEntryTable()[0].length +1];
		String[] newKeys = new String[LanguageSelector.getEntryTable()[0].length +1];
		for (int i=0; i<LanguageSelector.getEntryTable()[0].length;i++) {
			newLabels[i] = LanguageSelector.getEntryTable()[0][i];
			newKeys[i] = LanguageSelector.getEntryTable()[1][i];
		}
		// Must run before labels and keys are replaced, while index 0 still holds the Help entry.
		newLabels[newLabels.length-1] = labels[0];
		newKeys[newKeys.length-1] = keys[0];
		
		labels = newLabels;
		keys = newKeys;
		
		// List indices match keys indices, which lets commandAction use keys[getSelectedIndex()].
		for (int i=0;i<labels.length;i++) {
			this.append(labels[i], null);	
		}
		
	}
	
	
	// public command listener
	public final void commandAction(Command comm, Displayable disp) {
		// Exit and return to main menu
		if (exitCommand == comm) {
			// The Launcher constructor itself shows the splash screen and starts the return to the
			// main menu.
			new Launcher(midlet);
		} // help window
		else if (comm==helpCommand || keys[this.getSelectedIndex()].equals("Help")) {	
		   	Display.getDisplay(midlet).setCurrent(
		    		new MessageScreen(midlet, this, "Descargas bluetooth: Reciba los audios del recorrido turístico y otros archivos desde las proximidades del servidor bluetooth seleccionando una opción de la lista. \n\nAudio guías por bluetooth Acme \nwww.acme-guides.example \n\n"));
		} // select option
		else if (comm==this.downloadCommand || comm==SELECT_COMMAND) {
			String selection = keys[this.getSelectedIndex()];
			boolean cDone = isCountdownDone();
			// A new connection starts when none is active, or when one is active but the previous
			// countdown has ended; otherwise a 3 second wait alert appears.
			if (ConnectionThread.active == false) {
				// Conexión si no hay ninguna actualmente activa
				(new ConnectionThread(midlet, this, selection, DownloadMessages.SPANISH)).start();
				startCountdown();
			} else if (cDone == true && ConnectionThread.active == true) {
				// Conexión si hay alguna activa pero ya ha terminado la cuenta atrás
				(new ConnectionThread(midlet, this, selection, DownloadMessages.SPANISH)).start();
				startCountdown();
			} else { // No conectar si hay conexiones bt previamente activas
				Alert alert = new Alert("", "Por favor espere...", null, AlertType.INFO);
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
	 * A null countdown, before the first start, throws inside the try and counts as done.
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
