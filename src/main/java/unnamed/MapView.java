package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The map view: a canvas-sized window onto the map picture, with the places of every enabled layer
 * drawn as their layer's marker and the map pointer at the window's centre. The window is kept in
 * one image and redrawn only when the position or the enabled layers change. The object is also
 * the map itself for the layer list (getMap().getLayers()).
 */
public final class MapView {

    /** Pick distance around a place whose marker image cannot be loaded. */
    private static final int PICK = 6;

    private final int width;
    private final int height;
    private final MapInfo[] layers;
    /**
     * Stored inverted, so the all-false default of a new array turns every layer on.
     */
    private final boolean[] off;
    private Image map;
    private Image pointer;
    /**
     * Loaded lazily per layer; a slot left null by a failed load is tried again on each use.
     */
    private Image[] icons;
    private Image view;
    private boolean changed;
    private int x;
    private int y;

    /** width and height are the canvas size; every layer starts on. */
    public MapView(int width, int height) {
        this.width = width;
        this.height = height;
        this.layers = MenuLoader.getLayers();
        this.off = new boolean[this.layers.length];
        this.icons = new Image[this.layers.length];
    }

    public final MapView getMap() {
        return this;
    }

    public final MapInfo[] getLayers() {
        return this.layers;
    }

    public final int getX() {
        return this.x;
    }

    public final int getY() {
        return this.y;
    }

    /**
     * Moves the view's top-left corner to (x, y) on the map, clamped so the view stays inside the
     * map; a map smaller than the view is shown from its top-left corner.
     */
    public final synchronized void scrollTo(int x, int y) throws IOException {
        // Example: a map 400 wide and a view 240 wide keep x within 0 to 160. A map narrower than
        // the view gives a negative upper bound, and the max turns it into 0.
        x = Math.max(0, Math.min(x, mapImage().getWidth() - this.width));
        y = Math.max(0, Math.min(y, mapImage().getHeight() - this.height));
        // Only a real move marks the view for a redraw.
        if (x != this.x || y != this.y) {
            this.x = x;
            this.y = y;
            this.changed = true;
        }
    }

    /**
     * Puts the map point (cx, cy) under the view's centre. A negative coordinate (a text block
     * without coordinates keeps -1) stands for the map's centre on that axis.
     */
    public final void centerOn(int cx, int cy) throws IOException {
        // Example: a view 240 wide with cx 300 puts the left edge at 180, before clamping.
        scrollTo((cx < 0 ? mapImage().getWidth() / 2 : cx) - this.width / 2,
                 (cy < 0 ? mapImage().getHeight() / 2 : cy) - this.height / 2);
    }

    public final boolean isLayerOn(int i) {
        return !this.off[i];
    }

    public final void enableLayer(int i) {
        this.off[i] = false;
        this.changed = true;
    }

    public final void disableLayer(int i) {
        this.off[i] = true;
        this.changed = true;
    }

    /**
     * Returns {menu file name, row in the filtered submenu} of the top-most place of an enabled
     * layer under the view's centre, or {"", "-1"} when there is none or it has no text. The
     * filtered submenu leaves out the places without text, so each such place before this one
     * moves its row up by one.
     */
    public final String[] getSelectedPoint() {
        // The view's centre in map coordinates, where the pointer is drawn.
        int cx = this.x + this.width / 2;
        int cy = this.y + this.height / 2;
        String[] found = {"", "-1"};
        for (int i = 0; i < this.layers.length; i++) {
            if (this.off[i]) continue;
            Image icon = icon(i);
            // The hit box is half the marker's size around the place: a 16 by 16 marker hits
            // within 8 pixels on each axis.
            int dx = icon == null ? PICK : icon.getWidth() / 2;
            int dy = icon == null ? PICK : icon.getHeight() / 2;
            MapLocation[] places = this.layers[i].getLocations();
            // Reset for each layer, since each layer has its own menu file.
            int textless = 0;
            for (int j = 0; j < places.length; j++) {
                // Later places are drawn over earlier ones, so the last hit wins.
                if (Math.abs(places[j].getX() - cx) <= dx && Math.abs(places[j].getY() - cy) <= dy) {
                    // Example: a hit on index 5 with two places without text before it gives row
                    // 3.
                    found = places[j].hasText()
                        ? new String[] {this.layers[i].getMenuName(), String.valueOf(places[j].getIndex() - textless)}
                        : new String[] {"", "-1"};
                }
                // Counted after the test, so only places before the hit are subtracted.
                if (!places[j].hasText()) textless++;
            }
        }
        return found;
    }

    /** Returns the view to draw at 0,0, rebuilding whatever was freed or has changed. */
    public final synchronized Image getImage() {
        // A new or freed view image is empty, so it must be fully redrawn.
        if (this.view == null) {
            this.view = Image.createImage(this.width, this.height);
            this.changed = true;
        }
        if (this.changed) {
            this.changed = false;
            Graphics g = this.view.getGraphics();
            g.setColor(0xFFFFFF);
            // White shows wherever the map picture does not cover the view.
            g.fillRect(0, 0, this.width, this.height);
            try {
                g.drawImage(mapImage(), -this.x, -this.y, Graphics.TOP | Graphics.LEFT);
            } catch (IOException ignore) {
                // Without the map picture the view stays blank but still shows the places.
            }
            for (int i = 0; i < this.layers.length; i++) {
                Image icon = icon(i);
                // Layers that are off or have no loadable marker draw nothing. getSelectedPoint
                // still picks places without a marker, using PICK.
                if (this.off[i] || icon == null) continue;
                MapLocation[] places = this.layers[i].getLocations();
                for (int j = 0; j < places.length; j++) {
                    // Converts map to view coordinates by subtracting the view's corner; each
                    // marker is centred on its place.
                    g.drawImage(icon, places[j].getX() - this.x, places[j].getY() - this.y, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            if (this.pointer == null) {
                // Loaded lazily, and loaded again after freeAll.
                this.pointer = load(MenuLoader.getGlobalString("img.icons.map_pointer"));
            }
            if (this.pointer != null) {
                g.drawImage(this.pointer, this.width / 2, this.height / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        return this.view;
    }

    /** Drops the view image; the next getImage redraws it. */
    public final synchronized void freeCache() {
        // Keeps the map picture and the icons, so the redraw needs no loading.
        this.view = null;
    }

    /** Drops the view, the map picture and the icons; getImage loads them again. */
    public final synchronized void freeAll() {
        this.view = null;
        this.map = null;
        this.pointer = null;
        // A fresh array sized to the layer count, so every icon loads again.
        this.icons = new Image[this.layers.length];
    }

    private Image mapImage() throws IOException {
        if (this.map == null) {
            // createImage throws IOException when the picture is missing. scrollTo and centerOn
            // pass it on, and getImage draws without it.
            this.map = Image.createImage(MenuLoader.getGlobalString("img.mapa"));
        }
        return this.map;
    }

    private Image icon(int i) {
        if (this.icons[i] == null) {
            this.icons[i] = load(this.layers[i].getMapIconPath());
        }
        return this.icons[i];
    }

    /** A missing image is skipped rather than failing the whole map. */
    private static Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            return null;
        }
    }
}
