package com.syterix;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image drawn at (x, y) with a MIDP anchor, with an optional label: a list row, a soft key, or
 * the call and link buttons beside the text.
 */
public final class Button implements Drawable, Clickable {

    private int x;
    private int y;
    private int anchor;
    private Image image;
    private int id;
    /**
     * Null stands for no type, and getType then returns -1.
     */
    private Integer type;
    private String target;
    private boolean visible = true;
    private boolean enabled = true;
    private int labelX;
    private int labelY;
    private int labelAnchor;
    private String title;
    private Font font;

    public Button(int x, int y, int anchor, Image image, int id, Integer type) {
        this.x = x;
        this.y = y;
        this.anchor = anchor;
        this.image = image;
        this.id = id;
        this.type = type;
    }

    /**
     * The label keeps its own position and anchor, independent of the image's.
     */
    public final void setLabel(int x, int y, int anchor, String text, Font font) {
        this.labelX = x;
        this.labelY = y;
        this.labelAnchor = anchor;
        this.title = text;
        this.font = font;
    }

    public final void setTitle(String text) {
        this.title = text;
    }

    public final Font getFont() {
        return font;
    }

    public final int getBarHeight() {
        return image.getHeight();
    }

    /**
     * Right edge follows the anchor: an image 40 wide at x 100 with HCENTER ends at 120.
     */
    public final int getRightEdge() {
        return getLeft() + image.getWidth();
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Tests the area of the drawn image.
     */
    public final boolean contains(int px, int py) {
        // A hidden button is never hit. The right and bottom edges are exclusive.
        return visible && px >= getLeft() && px < getLeft() + image.getWidth()
                && py >= getTop() && py < getTop() + image.getHeight();
    }

    public final int getState() {
        return id;
    }

    public final int getId() {
        return id;
    }

    public final int getType() {
        return type == null ? -1 : type.intValue();
    }

    public final void setTarget(String target) {
        this.target = target;
    }

    public final String getTarget() {
        return target;
    }

    public final void draw(Graphics g) {
        draw(g, 0, 0);
    }

    public final void draw(Graphics g, int dx, int dy) {
        // 0x3a75c4 is the normal label colour, as noted in Colors.
        draw(g, dx, dy, 0x3a75c4);
    }

    public final void draw(Graphics g, int dx, int dy, int colour) {
        if (!visible) {
            return;
        }
        // Image and label are each optional; a null image still draws the label.
        if (image != null) {
            g.drawImage(image, x + dx, y + dy, anchor);
        }
        if (title != null) {
            // A title given only through setTitle has no font, and setFont(null) selects the
            // default font.
            g.setFont(font);
            g.setColor(colour);
            g.drawString(title, labelX + dx, labelY + dy, labelAnchor);
        }
    }

    /**
     * Whether a tap hits this list row as drawn: the row is the row image's height centred on the
     * button's y plus offset, from left across the screen.
     */
    public final boolean hitTest(int px, int py, int left, Image row, int offset) {
        // Example: y 100, offset 10 and a 30-pixel row give rows 95 to 124. There is no right
        // bound, and visibility is not checked.
        int top = y + offset - row.getHeight() / 2;
        return px >= left && py >= top && py < top + row.getHeight();
    }

    // Any anchor but HCENTER or RIGHT is LEFT; any but VCENTER or BOTTOM is TOP.
    private int getLeft() {
        if ((anchor & Graphics.HCENTER) != 0) {
            // Example: x 100, width 40 and HCENTER give a left edge of 80.
            return x - image.getWidth() / 2;
        }
        return (anchor & Graphics.RIGHT) != 0 ? x - image.getWidth() : x;
    }

    private int getTop() {
        if ((anchor & Graphics.VCENTER) != 0) {
            return y - image.getHeight() / 2;
        }
        return (anchor & Graphics.BOTTOM) != 0 ? y - image.getHeight() : y;
    }
}
