package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.midlet.MIDlet;

/**
 * Base of the guide's screens: show runs the subclass's start, and the rest ends the MIDlet or
 * hands a URL to the phone.
 */
public abstract class AppController implements Screen {

    protected MIDlet midlet;

    protected long startTime;

    /**
     * Set when the phone answers that the MIDlet must exit before it can handle a URL.
     */
    private boolean exitRequested;

    public AppController(MIDlet midlet) {
        this.midlet = midlet;
    }

    public abstract void start();

    public void show() {
        // Subclasses put their set-up in start; show only calls it.
        start();
    }

    public final void quit() {
        midlet.notifyDestroyed();
    }

    public final void openUrl(String url) throws ConnectionNotFoundException {
        // The phone's answer is kept until finishRequest, which exits only when the phone asked
        // for that.
        exitRequested = midlet.platformRequest(url);
    }

    public final void finishRequest() {
        if (exitRequested) {
            quit();
        }
    }

    public final void onSplashDone() {
        quit();
    }

    public final void handleError() {
        quit();
    }
}
