/*
 * Image placed by an anchor point, drawn in place or shifted by an offset, with helpers that turn
 * the anchor into the image's top and bottom edges.
 */
package com.syterix;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite implements Drawable {
    /**
     * The image has to be non-null here because its height is read below, even though draw checks
     * for null.
     */
    public Sprite(Image image, int x, int y, int anchor) {
        this.image = image;
        this.x = x;
        this.y = y;
        this.anchor = anchor;
        // Only height is kept, for getContentTop and getBottom.
        imageHeight = image.getHeight();
        visible = true;
    }

    public final void drawOffset(Graphics g, int xOffset, int yOffset) {
        int i = y;
        int j = x;
        // The offset goes into the fields only for this draw and is restored afterwards, leaving
        // the stored position unchanged.
        y += yOffset;
        x += xOffset;
        draw(g);
        y = i;
        x = j;
    }


    public final void draw(Graphics g) {
        if(image == null || !visible)
            return;
        if(image != null)
            g.drawImage(image, x, y, anchor);
    }

    /**
     * Only TOP, BOTTOM and VCENTER anchors are read; any other anchor gives 0.
     */
    public final int getContentTop() {
        // e.g. y 100 and height 20: TOP gives 100, BOTTOM 80, VCENTER 90.
        int i = 0;
        if((anchor & Graphics.TOP) != 0)
            i = y;
        else
        if((anchor & Graphics.BOTTOM) != 0)
            i = y - imageHeight;
        else
        if((anchor & Graphics.VCENTER) != 0)
            i = y - imageHeight / 2;
        return i;
    }

    /**
     * Mirrors getContentTop; with BOTTOM anchoring y is itself the bottom.
     */
    public final int getBottom() {
        // Same example: TOP gives 120, BOTTOM 100, VCENTER 110.
        int i = 0;
        if((anchor & Graphics.TOP) != 0)
            i = y + imageHeight;
        else
        if((anchor & Graphics.BOTTOM) != 0)
            i = y;
        else
        if((anchor & Graphics.VCENTER) != 0)
            i = y + imageHeight / 2;
        return i;
    }

    private Image image;
    private int x;
    private int y;
    private int anchor;
    private int imageHeight;
    private boolean visible;
}
