package com.syterix;

/**
 * The map key on a place's page: opens the map centred on the current text block's coordinates,
 * read when the key is pressed.
 */
final class MapTask extends MapLoader {

    MapTask(Canvas2 canvas) {
        // Read once, at construction; -1 centres that axis on the map.
        super(canvas, Canvas2.getCurrentItem(canvas).getX(), Canvas2.getCurrentItem(canvas).getY());
    }
}
