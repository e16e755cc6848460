package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

final class OpenConnectionTask extends TimerTask {
	private GuideController screen;
	private String url;
	private MIDlet midlet;
	private Timer timer;

	public OpenConnectionTask(GuideController screen, String url, MIDlet midlet, Timer timer) {
		this.screen = screen;
		this.url = url;
		this.midlet = midlet;
		this.timer = timer;
	}

	/**
	 * Run from a timer thread. finishRequest is reached only when openUrl does not throw;
	 * the timer is cancelled either way, so its thread ends with this task.
	 */
	public final void run() {
		try {      
            screen.openUrl(url);
            screen.finishRequest();
        } catch (ConnectionNotFoundException be) {
            be.printStackTrace();
            
            Alert alert = new Alert("Error", "Operation Not Supported", null, AlertType.ERROR);
            // Disable the alert timeout
            alert.setTimeout(Alert.FOREVER);
            
            // The alert returns to the guide canvas when dismissed. Full-screen mode is set again
            // after the display switch.
            Display.getDisplay(midlet).setCurrent(alert, GuideController.getCanvas(screen));
		    GuideController.getCanvas(screen).setFullScreenMode(true);
		} finally {
			timer.cancel();
		}
	}
}
