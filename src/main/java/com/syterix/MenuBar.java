/*
 * Horizontal bar drawn from three shared images: a left cap, a right cap and a middle tile
 * repeated to fill the space between them. The images are static fields loaded when the class
 * initialises, so the constructor can already read the middle tile's height. drawAt paints at a
 * given y plus the offset from setOffsetY. visible starts false, so nothing is drawn until show
 * has been called.
 */
package com.syterix;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ImageScaler;
import unnamed.MenuLoader;

public final class MenuBar implements Drawable {
    // Always makes the bar visible; the argument is not used.
    public void show(boolean flag) {
        visible = true;
    }

    public void setOffsetY(int i) {
        offsetY = i;
    }

    public void draw(Graphics g) {
        drawAt(g, 0);
    }

    public void drawAt(Graphics g, int y) {
        if(visible) {
            int top = y + offsetY;
            // The bar starts 2 px from the left edge, and the right cap is right-anchored at width
            // + 3, one pixel past the nominal right edge at 2 + width.
            g.drawImage(leftImage, 2, top, Graphics.TOP | Graphics.LEFT);
            g.drawImage(rightImage, width + 2 + 1, top, Graphics.TOP | Graphics.RIGHT);
            // Only whole tiles fit here; e.g. width 200, 10 px caps and a 16 px tile give 180 / 16
            // = 11 tiles covering x 12–188, and the extra tile below, right-anchored at 193, fills
            // the 188–193 gap.
            int tiles = (width - leftImage.getWidth() - rightImage.getWidth()) / middleImage.getWidth();
            int x = 2 + leftImage.getWidth();
            for(int j = 0; j < tiles; j++) {
                g.drawImage(middleImage, x, top, Graphics.TOP | Graphics.LEFT);
                x += middleImage.getWidth();
            }

            g.drawImage(middleImage, 3 + width - rightImage.getWidth(), top, Graphics.TOP | Graphics.RIGHT);
        }
    }

    public MenuBar(int width) {
        // Works because the static images are loaded before any constructor runs.
        middleHeight = middleImage.getHeight();
        this.width = width;
        offsetY = 0;
    }

    public int width;
    /**
     * Height of the middle tile, copied at construction.
     */
    public int middleHeight;
    private int offsetY;
    private boolean visible;
    private static final Image leftImage = ImageScaler.loadImage(MenuLoader.getGlobalString("img.buttons.menu_left"));
    private static final Image rightImage = ImageScaler.loadImage(MenuLoader.getGlobalString("img.buttons.menu_right"));
    private static final Image middleImage = ImageScaler.loadImage(MenuLoader.getGlobalString("img.buttons.menu_middle"));
    /**
     * Not read by the drawing code here; ScreenInitializer sets it to the caption font.
     */
    public Font font;
    // The row-high middle tile, which list taps are hit-tested against.
    public final Image image = middleImage;

}
