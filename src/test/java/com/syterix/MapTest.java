/*
 * Tests the map view of the booted guide, opened from main-menu row 1 and then row 2 and expected
 * at state 6. They check that panning moves in 4-pixel steps and stops at the edges of the 480 by
 * 600 map, that fire selects the place under the view's centre and opens its page, that a place's
 * map key centres the map on it, and that a layer switched off is neither drawn nor selectable.
 * The map's scroll position is its top-left corner, so the centre helper subtracts half the canvas
 * size from a map point.
 */
package com.syterix;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;

import unnamed.MapView;
import unnamed.Selection;
import unnamed.TextBlock;

public class MapTest {

    private Canvas2 canvas;

    @Before
    public void boot() throws Exception {
        canvas = Guide.boot();
    }

    private MapView openMap() throws Exception {
        Guide.home(1);
        Guide.open(1);
        Guide.open(2);
        Guide.await(6);
        assertEquals(6, Guide.state());
        return Canvas2.getMapView(canvas);
    }

    /**
     * Puts a map point under the view's centre, where fire selects.
     */
    private void centre(MapView map, int x, int y) throws Exception {
        // Example: on a 240 by 320 canvas, point 360,420 gives scroll position 240,260.
        map.scrollTo(x - canvas.getWidth() / 2, y - canvas.getHeight() / 2);
    }

    @Test
    public void mapFromASubmenuPansSelectsAPlaceAndGoesBack() throws Exception {
        final MapView map = openMap();
        final int x = map.getX();
        // Holds right until the view has moved at least 8 pixels; the remainder check then
        // requires that it moved in whole 4-pixel steps.
        Guide.holdUntil(Guide.RIGHT, new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(map.getX() >= x + 8);
            }
        });
        assertEquals("4 pixels a step", 0, (map.getX() - x) % 4);
        centre(map, 10, 10);
        Guide.press(Guide.FIRE);
        assertEquals("fire where there is no place does nothing", 6, Guide.state());
        // Leaving the map returns to the submenu at state 3, and no MapControls overlay may
        // remain.
        Guide.press(Guide.SOFT_RIGHT);
        assertEquals(3, Guide.state());
        for (Object overlay : Canvas2.getOverlays(canvas)) {
            assertFalse("the map's controls leave with the map", overlay instanceof MapControls);
        }

        openMap();
        // The tests expect the Clock Tower marker at 360,420; fire there opens its place page and
        // sets Selection to that place's row in monumentos.
        centre(Canvas2.getMapView(canvas), 360, 420);
        Guide.press(Guide.FIRE);
        assertEquals(5, Guide.state());
        assertEquals("Clock Tower", ((TextBlock) Guide.field("currentItem")).getText());
        assertEquals("monumentos", Selection.getCurrent());
        assertEquals("its row in the submenu", 1, Selection.getIndex());
    }

    @Test
    public void panningStopsAtTheMapEdges() throws Exception {
        MapView map = openMap();
        // Negative scroll values are clamped to 0, and holding up for 200 ms must not move the
        // view past that edge.
        map.scrollTo(-50, -50);
        Guide.holdUntil(Guide.UP, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                Thread.sleep(200);
                return Boolean.TRUE;
            }
        });
        assertEquals(0, map.getX());
        assertEquals(0, map.getY());
        map.scrollTo(10000, 10000);
        // The largest scroll is the map size minus the canvas size, so the view's right and bottom
        // edges meet the map's.
        assertEquals(480 - canvas.getWidth(), map.getX());
        assertEquals(600 - canvas.getHeight(), map.getY());
    }

    @Test
    public void mapKeyOfAPlaceCentresTheMapOnIt() throws Exception {
        Guide.home(1);
        Guide.open(1);
        Guide.open(0);
        // The left soft key on a place page opens the map centred on that place and clears
        // currentItem.
        Guide.press(Guide.SOFT_LEFT);
        Guide.await(6);
        MapView map = Canvas2.getMapView(canvas);
        assertEquals("Town Hall is at 120,150", 120 - canvas.getWidth() / 2, map.getX());
        assertEquals(150 - canvas.getHeight() / 2, map.getY());
        assertNull(Guide.field("currentItem"));
    }

    @Test
    public void aDisabledLayerIsNeitherShownOnNorSelected() throws Exception {
        MapView map = openMap();
        // The left soft key on the map opens a layer list at state 7 with two rows; fire on the
        // highlighted first row turns layer 0 off.
        Guide.press(Guide.SOFT_LEFT);
        assertEquals(7, Guide.state());
        assertEquals(2, ((Button[]) Guide.field("buttons")).length);
        Guide.press(Guide.FIRE);
        assertFalse(map.isLayerOn(0));
        assertTrue(map.isLayerOn(1));
        Guide.press(Guide.SOFT_RIGHT);
        assertEquals(6, Guide.state());
        centre(map, 360, 420);
        // With layer 0 off, the point under the centre is not selected, so -1 is reported as the
        // second element.
        assertEquals("-1", map.getSelectedPoint()[1]);
        int marker = pixel(map, 360, 420);
        Guide.press(Guide.FIRE);
        assertEquals(6, Guide.state());
        // 240,300 lies on a layer that is still on, so the point is selected and reported as
        // restaurantes and 1.
        centre(map, 240, 300);
        assertEquals("restaurantes", map.getSelectedPoint()[0]);
        assertEquals("1", map.getSelectedPoint()[1]);
        map.enableLayer(0);
        centre(map, 360, 420);
        // After layer 0 is turned back on, the pixel sampled earlier must differ, which shows its
        // marker is drawn again.
        assertTrue("the marker is drawn again", pixel(map, 360, 420) != marker);
    }

    /**
     * Converts the map point to image coordinates by subtracting the scroll position, then moves 5
     * pixels up and left before reading one pixel.
     */
    private int pixel(MapView map, int x, int y) {
        int[] rgb = new int[1];
        // Beside the 9x9 pointer, inside the 10x10 marker.
        map.getImage().getRGB(rgb, 0, 1, x - map.getX() - 5, y - map.getY() - 5, 1, 1);
        return rgb[0];
    }
}
