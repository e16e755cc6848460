/*
 * Paints the whole canvas white, then draws the given image with its centre at the canvas
 * midpoint, so it stays centred on any screen size.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas painting one image centred on a white background.
 */
public final class SplashScreen extends Canvas {
	
	private Image image;
	

	public SplashScreen(Image image) {
		this.image = image;
	}
	
	
	protected final void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
	}
	
}
