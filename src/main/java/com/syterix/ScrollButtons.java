/*
 * Up and down scroll arrows drawn at the right edge of a content area and hit-tested as one
 * column. layout sets every coordinate, so it has to run before paintButtons or contains give
 * useful positions. setEnabled gates both painting and hit-testing, and callers pick the lit image
 * through the public upPressed and downPressed flags. contains records UP or DOWN in state for
 * getState.
 */
package com.syterix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ImageScaler;
import unnamed.MenuLoader;

public final class ScrollButtons implements Clickable, Drawable {
    public ScrollButtons(int x, int y) {
        upCode = Canvas.UP;
        downCode = Canvas.DOWN;
        // ScreenInitializer reads buttonWidth to narrow the menu bar beside the arrows.
        buttonWidth = upImage.getWidth();
    }

    public final void layout(int x, int y, int h) {
        int i = y;
        // On screens taller than 220 px the up arrow is pushed down to at least y 63, while the
        // down arrow still uses the original y and h; e.g. y 40 and h 200 put up at 63 and down
        // ending at 240.
        if(y < 63 && Canvas2.screenHeight > 220)
            i = 63;
        // The column spans the down image's width to the left of x, so x is its right edge.
        leftX = x - downImage.getWidth();
        rightX = x;
        topY = i;
        bottomY = i + upImage.getHeight();
        downY = y + h - downImage.getHeight();
        downYEnd = y + h;
    }

    public final void draw(Graphics g) {
    }

    public final void paintButtons(Graphics g) {
        if(enabled) {
            // rightX is the right edge; the pressed flags pick the lit image.
            if(upPressed)
                g.drawImage(upImage, rightX, topY, Graphics.TOP | Graphics.RIGHT);
            else
                g.drawImage(upOffImage, rightX, topY, Graphics.TOP | Graphics.RIGHT);
            if(downPressed)
                g.drawImage(downImage, rightX, downY, Graphics.TOP | Graphics.RIGHT);
            else
                g.drawImage(downOffImage, rightX, downY, Graphics.TOP | Graphics.RIGHT);
        }
    }

    public final void setEnabled(boolean enable) {
        enabled = enable;
    }

    public final boolean contains(int x, int y) {
        state = -9999;
        // The two arrows share only their x range, so a tap between them misses and returns false
        // with state -9999.
        if(enabled && x >= leftX && x <= rightX) {
            if(y >= topY && y <= bottomY)
                state = upCode;
            else if(y >= downY && y <= downYEnd)
                state = downCode;
            return state != -9999;
        } else {
            return false;
        }
    }

    public final int getState() {
        return state;
    }

    private int leftX;
    private int rightX;
    private int topY;
    private int bottomY;
    /**
     * InputHandler sets this after each paged step; true draws the lit up image.
     */
    public boolean upPressed;
    private int upCode;
    public boolean downPressed;
    private int downY;
    private int downYEnd;
    private int downCode;
    private boolean enabled;
    private int state;
    private static final Image upImage = ImageScaler.loadImage(MenuLoader.getGlobalString("img.buttons.up"));
    private static final Image upOffImage = ImageScaler.loadImage(MenuLoader.getGlobalString("img.buttons.up_off"));
    private static final Image downImage = ImageScaler.loadImage(MenuLoader.getGlobalString("img.buttons.down"));
    private static final Image downOffImage = ImageScaler.loadImage(MenuLoader.getGlobalString("img.buttons.down_off"));
    public int buttonWidth;

}
