package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

/**
 * Shows an image for about two seconds, then makes the next screen current.
 */
public final class ImageScreenTask implements Runnable {
	
	private Image image;
	private Display display;
	private Displayable next;
	

	public ImageScreenTask(Image image, Display display, Displayable next) {
		this.image = image;
		this.display = display;
		this.next = next;
	}
	
	
	public final void run() {
		// The sleep blocks the running thread for two seconds; an interrupt cuts it short.
		display.setCurrent(new SplashScreen(image));
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			// show the next screen at once
		}
		display.setCurrent(next);
	}
	
}
