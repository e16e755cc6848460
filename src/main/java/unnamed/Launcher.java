/*
 * Puts a splash screen on the MIDlet's display, then on a separate thread pauses briefly and asks
 * the MIDlet, cast to MainMidlet, to refresh.
 */
package unnamed;

import com.syterix.MainMidlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class Launcher implements Runnable {

    private Display display;
    private Image splash;
    private MIDlet midlet;

    public Launcher(MIDlet midlet) {
        this(null, midlet);
    }

    public Launcher(Image splash, MIDlet midlet) {
    	// The 1×1 image is the default, so SplashScreen still gets an image when splash is null.
    	this.splash = Image.createImage(1, 1);
    	
        this.display = Display.getDisplay(midlet);
        this.midlet = midlet;
        
        if (splash != null) {
            this.splash = splash;
        }
        
        this.display.setCurrent(new SplashScreen(this.splash));

        Thread thread = new Thread(this);
        thread.start();
    }
    

    public final void run() {
        try {
            // refresh follows a 5 ms pause; an interrupt only prints its trace.
            Thread.sleep(5L);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        
        // midlet must be a MainMidlet, or the cast throws ClassCastException.
        try {
        	((MainMidlet) midlet).refresh();
        } catch (MIDletStateChangeException exception) {
			exception.printStackTrace();
		}
    }
}
