package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public final class LanguageSelector extends AppController implements CommandListener {

    /**
     * Items of the List.
     */
    private String[] listItems = {"Help"};

    /**
     * List with language options.
     */
    private List selector;

    /**
     * reference to Exit command.
     */
    private Command exitCommand;

    /**
     * reference to the Display object.
     */
    private Display display;

    /**
     * Blank 1x1 image.
     */
    private Image blankImage;

    private String languageCode = "";

    /**
     * Bluetooth addresses of the download servers.
     */
    private static String[] serverAddresses = new String[0];

    /**
     * Table of entries.
     */
    private static String[][] entryTable = new String[2][0];

    /**
     * Constructor.
     * @param m the midlet.
     * @param locale the locale code
     * @param serverAddresses the download servers' Bluetooth addresses
     * @param entryTable the table of entries
     */
    public LanguageSelector(MIDlet m, String locale, String[] serverAddresses, String[][] entryTable){
        super(m);
        this.display = Display.getDisplay(midlet);
        this.languageCode = locale;

        // Addresses and entry table are static, so the latest instance overwrites them for every
        // reader, including FrenchMenu.
        LanguageSelector.serverAddresses = serverAddresses;
        LanguageSelector.entryTable = entryTable;

        selector = new List("Selector", List.IMPLICIT, listItems, null);
        selector.setCommandListener(this);

        exitCommand = new Command("Exit", Command.EXIT, 0);
        selector.addCommand(exitCommand);

        blankImage = Image.createImage(1, 1);
    }

    /**
     * Opens the menu for the language code, or the launcher otherwise.
     */
    public final void start(){
        // Unrecognised codes, including the empty default, fall back to the launcher with a 1x1
        // blank image.
        if(this.languageCode.equals("es")){
            this.display.setCurrent( new SpanishMenu(midlet) );
        }else if(this.languageCode.equals("en")){
            this.display.setCurrent( new EnglishMenu(midlet) );
        }else if(this.languageCode.equals("pt")){
            this.display.setCurrent( new PortugueseMenu(midlet) );
        }else if(this.languageCode.equals("fr")){
            this.display.setCurrent( new FrenchMenu(midlet) );
        }else if(this.languageCode.equals("de")){
            this.display.setCurrent( new GermanMenu(midlet) );
        }else{
            new Launcher(blankImage, midlet);
        }
    }

    /**
     * Command listener.
     */
    public final void commandAction(Command cmd, Displayable d) {

        // Exit does not return, so the SELECT check below still runs, though it cannot match the
        // exit command.
        if (cmd == exitCommand) {
            new Launcher(midlet);
        }

        if( cmd == List.SELECT_COMMAND){
            try {
                // Only index 0, the Help item, has an action; the help image load runs on its own
                // thread.
                switch ( selector.getSelectedIndex() ){
                case 0:
                    Thread t = new Thread(
                        new ImageScreenTask(
                            Image.createImage("/images/help.jpg"), display,
                            new MessageScreen(midlet, selector, "Bluetooth audio guide: Select a language from the list to receive the audio guide in your mobile phone. Be sure you are inside bluetooth range. " +
                                "\n\nTourtone audio guides " +
                                "\nwww.tourtone.example \n\n")));
                    t.start();
                    break;
                }
            } catch (Exception e){ }
        }
    }

    public static String[] getServerAddresses(){
        return LanguageSelector.serverAddresses;
    }

    public static String[][] getEntryTable(){
        return LanguageSelector.entryTable;
    }

}//end
