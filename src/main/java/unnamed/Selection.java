package unnamed;

import java.util.Vector;

/**
 * The path of entered menus and the highlighted row; each entered level remembers the row of the
 * level it left.
 */
public final class Selection {

    // Row the main menu opens on after a language is chosen.
    public static int defaultIndex = 0;

    /**
     * menus and rows always change together, holding one element for each entered level.
     */
    private static Vector menus = new Vector();
    private static Vector rows = new Vector();
    private static int index = 0;

    public static void push(String name) {
        menus.addElement(name);
        // Saves the row being left; the new level starts at row 0.
        rows.addElement(new Integer(index));
        index = 0;
    }

    /**
     * At the root this does nothing.
     */
    public static void pop() {
        if (menus.isEmpty()) {
            return;
        }
        menus.removeElementAt(menus.size() - 1);
        // Restores the row of the parent level. For example, back from "epocas" selects row 2 of
        // "historia" again.
        index = ((Integer) rows.lastElement()).intValue();
        rows.removeElementAt(rows.size() - 1);
    }

    public static String getCurrent() {
        // The root has no name, so an empty string is returned there.
        return menus.isEmpty() ? "" : (String) menus.lastElement();
    }

    public static boolean isAtRoot() {
        return menus.isEmpty();
    }

    public static int getIndex() {
        return index;
    }

    public static void setIndex(int i) {
        index = i;
    }
}
