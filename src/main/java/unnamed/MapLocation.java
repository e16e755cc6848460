package unnamed;

/**
 * A place on the map: its pixel position on the map picture, its index among all items of its
 * layer's menu file, and whether it has texto segments (a place without them is left out of the
 * filtered submenu).
 */
public final class MapLocation {

    private final int x;
    private final int y;
    private final int index;
    private final boolean text;

    /**
     * The title is accepted as MenuLoader passes it, but the map never shows it, so it is not
     * kept.
     */
    public MapLocation(int x, int y, int index, String title, boolean hasText) {
        this.x = x;
        this.y = y;
        // Counts every item of the menu file; MapView subtracts the places without text before it
        // to get the submenu row.
        this.index = index;
        this.text = hasText;
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    public final int getIndex() {
        return this.index;
    }

    public final boolean hasText() {
        return this.text;
    }
}
