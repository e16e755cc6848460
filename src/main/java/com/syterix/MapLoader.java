package com.syterix;

import java.io.IOException;

import unnamed.MapView;

/**
 * Builds the map view on its own thread and opens the map screen on it, centred on the map (or,
 * through MapTask, on a place). The canvas shows its loading text until the map's first paint.
 */
class MapLoader implements Runnable {

    MapLoader(Canvas2 canvas) {
        // -1 on both axes centres the view on the map's centre.
        this(canvas, -1, -1);
    }

    /** A negative coordinate means the map's centre on that axis. */
    MapLoader(Canvas2 canvas, int centerX, int centerY) {
        this.owner = canvas;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public final void run() {
        try {
            // The canvas size is read when the thread runs, not when the loader is built.
            MapView mapView = new MapView(this.owner.getWidth(), this.owner.getHeight());
            // Centred before the canvas gets the view, so the first paint already shows the right
            // place.
            mapView.centerOn(this.centerX, this.centerY);
            Canvas2.setMapView(this.owner, mapView);
            Canvas2.setScreenFor(this.owner, 6);
            // The map screen shows no text block; a place's page opened the map, so its block is
            // dropped only now that the map screen has replaced that page.
            Canvas2.clearCurrentItem(this.owner, null);
        } catch (IOException e) {
            // Without the map picture the current screen stays; only the loading text goes.
            Canvas2.hideLoading(this.owner, false);
        }
        // Repaints on both paths; on success the first map paint ends the loading text.
        this.owner.repaint();
    }

    private Canvas2 owner;
    private int centerX;
    private int centerY;
}
