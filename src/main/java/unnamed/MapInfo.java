package unnamed;

/**
 * One map layer: its places, the title of its menu (the label in the layer list), the name of its
 * menu file, and the image paths of its marker on the map and of its icon in the layer list.
 */
public final class MapInfo {

    private final MapLocation[] locations;
    private final String title;
    private final String menuName;
    private final String iconMap;
    private final String iconList;

    public MapInfo(MapLocation[] locations, String title, String menuName, String iconMap, String iconList) {
        // The array is kept as given. The order of its places matters, because MapView counts the
        // places without text that come before a hit.
        this.locations = locations;
        this.title = title;
        this.menuName = menuName;
        this.iconMap = iconMap;
        this.iconList = iconList;
    }

    /** The layer's label in the layer list: the title of its menu, not the file name. */
    public final String getName() {
        return this.title;
    }

    /** The icon shown in the layer list. */
    public final String getIconPath() {
        return this.iconList;
    }

    public final MapLocation[] getLocations() {
        return this.locations;
    }

    /** The layer's menu file name, as Selection.push expects it. */
    public final String getMenuName() {
        return this.menuName;
    }

    /** The marker drawn on the map at each place. */
    public final String getMapIconPath() {
        return this.iconMap;
    }
}
