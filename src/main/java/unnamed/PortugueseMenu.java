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
 * Portuguese menu of download options; the Help entry shows "Ajuda" but keeps the key "Help" so
 * the help test in commandAction matches.
 */
public final class PortugueseMenu extends List implements CommandListener {
	
	private MIDlet midlet;
	
	private Command exitCommand, downloadCommand, helpCommand;
	
	private String[] labels = new String[]{"Ajuda"};
	private String[] keys = new String[]{"Help"};
	// "Help" also goes into the internal keys so the Ajuda entry can be recognised when selected
	
	private static CountdownThread countdown;
	

	public PortugueseMenu(MIDlet midlet) {
		// An IMPLICIT list fires SELECT_COMMAND when a row is chosen, and commandAction treats
		// that like Baixar.
		super("Português", List.IMPLICIT);
		this.midlet = midlet;
		
		exitCommand = new Command("Sair", Command.BACK, 0);
		addCommand(exitCommand);
		
		downloadCommand = new Command("Baixar", Command.OK, 0);
		addCommand(downloadCommand);
		
		helpCommand = new Command("Ajuda", Command.OK, 1);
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
			// The Launcher constructor shows the splash screen and starts the return to the main
			// menu.
			new Launcher(midlet);
		} // help window
		else if (comm==helpCommand || keys[this.getSelectedIndex()].equals("Help")) {	
		   	// This runs for the Ajuda command or for a selected row whose key is "Help". The row
		   	// is only read when the command is not helpCommand. Exit is checked first, so it never
		   	// reaches this test.
		   	Display.getDisplay(midlet).setCurrent(
		    		new MessageScreen(midlet, this, "Downloads bluetooth: Selecione uma opção da lista para receber o guia de áudio ou outros arquivos no seu celular. Certifique-se de que está dentro do alcance do bluetooth. \n\nGuias de áudio Acme \nwww.acme-guides.example \n\n"));
		} // select option
		else if (comm==this.downloadCommand || comm==SELECT_COMMAND) {
			// The key of the selected row, taken from row 1 of the entry table or "Help"; the Help
			// row never gets here.
			String selection = keys[this.getSelectedIndex()];
			// This must be read before startCountdown replaces the shared countdown field.
			boolean cDone = isCountdownDone();
			// Connect when none is active, or when one is active but the previous countdown has
			// finished; otherwise a 3 second wait alert appears.
			if (ConnectionThread.active == false) {
				// No connection active at the moment
				(new ConnectionThread(midlet, this, selection, DownloadMessages.PORTUGUESE)).start();
				// Every started connection restarts the 15 second countdown. A new press gets the
				// wait alert only while a connection is active and this countdown is still
				// running.
				startCountdown();
			} else if (cDone == true && ConnectionThread.active == true) {
				// One is active but the countdown has already finished
				(new ConnectionThread(midlet, this, selection, DownloadMessages.PORTUGUESE)).start();
				startCountdown();
			} else { // Do not connect while earlier bluetooth connections are active
				Alert alert = new Alert("", "Por favor aguarde...", null, AlertType.INFO);
				alert.setTimeout(3000);
				// The alert stays for 3000 ms and then this list is shown again.
				Display.getDisplay(midlet).setCurrent(alert, this);
			}
		}
	}
	
	
	/**
	 * The countdown is static, so every PortugueseMenu instance shares one countdown.
	 */
	private static void startCountdown() {
		// 15 second countdown (15.000) before the next connection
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
