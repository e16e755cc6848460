package unnamed;

/**
 * A menu entry: its label, icon path, target menu name and command word.
 */
public final class Item {

    // Command words by type number; 2 is not used.
    private static final String[] COMMANDS = {"menu", "texto", "", "ubicacion", "mapa", "url", "tel", "descargas", "salir"};

    /**
     * Fields start empty rather than null.
     */
    private String name = "";
    private String title = "";
    private String icon = "";
    private String command = "";
    // The entry's position in its menu file, counting entries a filtered menu leaves out.
    private int index = -1;

    public final void setName(String name) {
        this.name = name;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setIcon(String icon) {
        this.icon = icon;
    }

    public final void setCommand(String command) {
        this.command = command;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final String getLabel() {
        return title;
    }

    public final String getIconPath() {
        return icon;
    }

    public final String getTarget() {
        return name;
    }

    public final int getIndex() {
        return index;
    }

    /**
     * The number of the command word, or -1 for an unknown word.
     */
    public final int getType() {
        // The number is the word's position in COMMANDS, so "url" is 5.
        for (int i = 0; i < COMMANDS.length; i++) {
            // The length check keeps the empty slot 2 from matching an empty command, so a missing
            // word gives -1.
            if (COMMANDS[i].length() > 0 && COMMANDS[i].equals(command)) {
                return i;
            }
        }
        return -1;
    }
}
