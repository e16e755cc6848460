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
 * German menu; the Help entry keeps the key "Help" so the help test in commandAction matches.
 */
public final class GermanMenu extends List implements CommandListener {
	
	private MIDlet midlet;
	
	private Command exitCommand, downloadCommand, helpCommand;
	
	private String[] labels = new String[]{"Help"};
	private String[] keys = new String[]{"Help"};
	// Add "Help" to the internal tags to
	// select the option Help (as in other language menus)
	
	
	private static CountdownThread countdown;
	

	public GermanMenu(MIDlet midlet) {
		super("Deutsch", List.IMPLICIT);
		this.midlet = midlet;
		
		exitCommand = new Command("Back", Command.BACK, 0);
		addCommand(exitCommand);
		
		downloadCommand = new Command("Send", Command.OK, 0);
		addCommand(downloadCommand);
		
		helpCommand = new Command("Help", Command.OK, 1);
		addCommand(helpCommand);
		
		// use this list as Command Listener
		setCommandListener(this);
		
		loadOptions();
	}
	
	
	private void loadOptions() {
		// One extra slot in each array holds the Help entry; row 0 of the entry table supplies
		// labels, row 1 supplies keys.
		String[] newLabels = new String[LanguageSelector.getEntryTable()[0].length +1];
		String[] newKeys = new String[LanguageSelector.getEntryTable()[0].length +1];
		for (int i=0; i<LanguageSelector.getEntryTable()[0].length;i++) {
			newLabels[i] = LanguageSelector.getEntryTable()[0][i];
			newKeys[i] = LanguageSelector.getEntryTable()[1][i];
		}
		// Must run before the arrays are replaced, while labels[0] and keys[0] still hold Help.
		newLabels[newLabels.length-1] = labels[0];
		newKeys[newKeys.length-1] = keys[0];
		
		labels = newLabels;
		keys = newKeys;
		
		// List indices match keys indices, as commandAction relies on.
		for (int i=0;i<labels.length;i++) {
			this.append(labels[i], null);	
		}
		
	}
	
	
	// public command listener
	public final void commandAction(Command comm, Displayable disp) {
		// Exit and return to main menu
		if (exitCommand == comm) {
			// Its constructor shows the splash screen and starts the thread that leads back to the
			// main menu.
			new Launcher(midlet);
		} // help window
		else if (comm==helpCommand || keys[this.getSelectedIndex()].equals("Help")) {	
		   	Display.getDisplay(midlet).setCurrent(
		    		new MessageScreen(midlet, this, "Bluetooth downloads: Select an option from the list to receive the audio guide or other files in your mobile phone. Be sure you are inside bluetooth range. \n\nAcme audio guides \nwww.acme-guides.example \n\n"));
		} // select option
		else if (comm==this.downloadCommand || comm==SELECT_COMMAND) {
			String selection = keys[this.getSelectedIndex()];
			boolean cDone = isCountdownDone();
			// Connect when none is active, or when one is active but the previous countdown has
			// finished; otherwise a 3 second wait alert appears.
			if (ConnectionThread.active == false) {
				// No current active connections (yet)
				(new ConnectionThread(midlet, this, selection, DownloadMessages.GERMAN)).start();
				startCountdown();
			} else if (cDone == true && ConnectionThread.active == true) {
				// Hay alguna activa pero ya ha terminado la cuenta atrás
				(new ConnectionThread(midlet, this, selection, DownloadMessages.GERMAN)).start();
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
	 * Before the first startCountdown the field is null; the resulting exception counts as done.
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
