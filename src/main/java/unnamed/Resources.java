package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Shared images; image is the 1x1 start image of BlankSprite.
 */
public final class Resources {
    /**
     * A mutable 1x1 image, created once when the class is first loaded and shared by all users.
     */
    public static Image image = Image.createImage(1, 1);
}
