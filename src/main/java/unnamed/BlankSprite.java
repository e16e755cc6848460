/*
 * Supplies a sprite whose image is a black mutable image of the requested size, kept in a static
 * field that every instance shares; getImage returns it whatever its argument.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BlankSprite extends Sprite {
    
	private static Image blankImage = Resources.image;
	
	private static int count = 0;

    public BlankSprite(int width, int height) {
        this(-1, -1, width, height, 0);
    }

    private BlankSprite(int x, int y, int width, int height, int flags) {
        super(null, -1, -1, width, height);
        
        // When the shared image's width or height is not -1, or count is nonzero, count resets to
        // 0 and the new image replaces the old one for all instances.
        if (blankImage.getWidth() != -1 || blankImage.getHeight() != -1 || count != 0) {
            count = 0;
            
            blankImage = Image.createImage(width, height);  // Creates a new, mutable image for rendering into

            Graphics graphics = blankImage.getGraphics();
            // Color 0 is black (0x000000), so the whole new image is filled black.
            graphics.setColor(0);
            graphics.fillRect(0, 0, width, height);
        }
    }
    
    
    public final void refresh() { }
    
    
    public final void reset() { }
    
    
    public final Image getImage(boolean changed) {
        return blankImage;
    }
}
