package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Base of BlankSprite: a frame of the given size whose subclass supplies the image.
 */
public abstract class Sprite {

    protected int width;
    protected int height;

    /**
     * image, x and y are not stored here; only width and height are kept.
     */
    protected Sprite(Image image, int x, int y, int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract void refresh();

    public abstract void reset();

    public abstract Image getImage(boolean changed);
}
