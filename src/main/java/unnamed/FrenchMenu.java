/*
 * Shows a French-language list built from LanguageSelector's shared entry table, with a help item
 * added at the end. Choosing an entry starts a ConnectionThread for that entry's key with French
 * messages, and also starts a CountdownThread. A new download begins only when no connection is
 * active or that countdown has ended; otherwise a wait alert is shown. Exit goes back to Launcher,
 * and help opens a MessageScreen.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public final class FrenchMenu extends List implements CommandListener{
    private MIDlet midlet;
    private Command exitCommand;
    private Command downloadCommand;
    private Command helpCommand;
    private String[] labels = {"Aide"};
    private String[] keys = {"Help"};
    /**
     * Static, so every FrenchMenu instance shares one countdown; it stays null until the first
     * download starts.
     */
    private static CountdownThread downloadThread;

    public FrenchMenu(MIDlet m){
        super("Français", List.IMPLICIT);
        midlet = m;

        exitCommand = new Command("Quitter", Command.BACK, 0);
        addCommand(exitCommand);
        downloadCommand = new Command("Telechargé", Command.OK, 0);
        addCommand(downloadCommand);
        helpCommand = new Command("Aide", Command.OK, 1);
        addCommand(helpCommand);
        setCommandListener(this);

        loadEntries();
    }

    private void loadEntries(){
        // Both arrays are one slot longer than the table's first row so the help entry goes last;
        // a table with 3 entries gives indexes 0–2 from the table and index 3 for "Aide"/"Help".
        // The table's second row must be at least as long as its first.
        String[] names = new String[LanguageSelector.getEntryTable()[0].length+1];
        String[] keyNames = new String[LanguageSelector.getEntryTable()[0].length+1];
        int i=0;
        while(i<LanguageSelector.getEntryTable()[0].length){
            names[i] = LanguageSelector.getEntryTable()[0][i];
            keyNames[i] = LanguageSelector.getEntryTable()[1][i];
            i++;
        }
        // This reads the original one-element labels and keys arrays, so it must come before they
        // are replaced below.
        names[names.length-1] = labels[0];
        keyNames[keyNames.length-1] = keys[0];
        this.labels = names;
        this.keys = keyNames;
        for(i=0; i < labels.length; i++){
            this.append(labels[i], null);
        }
    }

    public final void commandAction(Command cmd, Displayable s){
        if (exitCommand == cmd) {
            new Launcher(midlet);
            return;
        }
        // Selecting the appended last entry counts as help under any command, including download.
        if (cmd == helpCommand || keys[ this.getSelectedIndex() ].equals("Help")) {
            Display.getDisplay(midlet).setCurrent(
                new MessageScreen(
                    midlet, this, "Audio guide bluetooth. " +
                        "Recever les audios du parcour touristique a proximité de l´audio guide selectioner une langue de la liste. " +
                        "\n\nTourtone audio guides " +
                        "\nwww.tourtone.example \n\n"));
        }else{
            if ( cmd == downloadCommand || cmd == List.SELECT_COMMAND) {
                String selection = keys[this.getSelectedIndex() ];
                // Read before startDownloadTimer replaces the shared thread.
                boolean isTimerStopped = isDownloadIdle();
                if(!ConnectionThread.active){
                    new ConnectionThread(midlet, this, selection, DownloadMessages.FRENCH).start();
                    startDownloadTimer();
                }else if(isTimerStopped && ConnectionThread.active){
                    new ConnectionThread(midlet, this, selection, DownloadMessages.FRENCH).start();
                    startDownloadTimer();
                }else{
                    Alert alert = new Alert(
                        "", "Attender s´il vous plait.", null, AlertType.INFO);
                    alert.setTimeout(3000);
                    Display.getDisplay(midlet).setCurrent(alert, this);
                }
            }
        }
    }

    private static void startDownloadTimer(){
        downloadThread = new CountdownThread(15000);
        downloadThread.start();
    }

    /**
     * Returns true when no timer exists yet (the null dereference is caught) or when the timer
     * thread has ended.
     */
    private static boolean isDownloadIdle(){
        try{
            if(!downloadThread.isAlive()){
                return true;
            }
        }catch(Exception e){
            // no timer has been started yet
            return true;
        }
        return false;
    }
}
