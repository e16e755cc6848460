package unnamed;

import javax.microedition.midlet.MIDletStateChangeException;

/**
 * What MainMidlet stores and shows: the guide or a language selector.
 */
public interface Screen {
	/**
	 * This may throw MIDletStateChangeException, which callers must catch or pass on.
	 */
	void show() throws MIDletStateChangeException;
}
