/*
 * Four directional hit zones placed around a centre point and sized from the map control image.
 * The constructor computes each zone's rectangle once. contains tests a point against up, down,
 * left and right in that order and records the matching action code in state, which getState
 * returns until the next contains call. release drops the image reference.
 */
package com.syterix;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.MenuLoader;

public final class MapControls implements Clickable, Drawable {
    public MapControls(int x, int y, int up, int down, int left, int right) {
        upCode = up;
        downCode = down;
        leftCode = left;
        rightCode = right;
        try {
            // The image is read here only for its width and height, to size the zones.
            image = Image.createImage(MenuLoader.getGlobalString("img.buttons.map_control_buttons"));
        }
        catch(IOException ex){}
        // Left and right zones are 11 px wide strips at the image's edges and 16 px tall around y;
        // e.g. centre (100, 50) with a 40 px square image gives left x 80–91 and right x 109–120,
        // both at y 42–58.
        int imageLeft = x - image.getWidth() / 2;
        int imageRight = x + image.getWidth() / 2;
        leftY0 = y - 8;
        leftY1 = y + 8;
        leftX0 = imageLeft;
        leftX1 = leftX0 + 11;
        rightY0 = leftY0;
        rightY1 = leftY1;
        rightX1 = imageRight;
        rightX0 = rightX1 - 11;
        int imageTop = y - image.getHeight() / 2;
        int imageBottom = y + image.getHeight() / 2;
        // Up and down zones are 11 px wide starting at x - 5 and 16 px tall at the image's top and
        // bottom; e.g. x = 100 gives 95–106.
        upX0 = x - 5;
        upX1 = upX0 + 11;
        upY0 = imageTop;
        upY1 = upY0 + 16;
        downX0 = upX0;
        downX1 = upX1;
        downY1 = imageBottom;
        downY0 = downY1 - 16;
        active = true;
    }

    public final void release() {
        image = null;
    }

    public final boolean contains(int x, int y) {
        // -9999 marks no hit and is reset on every call, so a miss never reports the previous
        // hit's code; bounds are inclusive, and where zones overlap the earlier test wins.
        state = -9999;
        if(active) {
            if(y >= upY0 && y <= upY1 && x >= upX0 && x <= upX1)
                state = upCode;
            else if(y >= downY0 && y <= downY1 && x >= downX0 && x <= downX1)
                state = downCode;
            else if(y >= leftY0 && y <= leftY1 && x >= leftX0 && x <= leftX1)
                state = leftCode;
            else if(y >= rightY0 && y <= rightY1 && x >= rightX0 && x <= rightX1)
                state = rightCode;
            return state != -9999;
        } else {
            return false;
        }
    }

    public final int getState() {
        return state;
    }

    public final void draw(Graphics g) {
    }

    private Image image;
    private int upCode;
    private int downCode;
    private int leftCode;
    private int rightCode;
    private boolean active;
    /**
     * Result of the last contains call, or -9999 when nothing was hit.
     */
    private int state;
    private int upY0;
    private int upY1;
    private int downY0;
    private int downY1;
    private int leftY0;
    private int leftY1;
    private int rightY0;
    private int rightY1;
    private int leftX0;
    private int leftX1;
    private int rightX0;
    private int rightX1;
    private int upX0;
    private int upX1;
    private int downX0;
    private int downX1;
}
