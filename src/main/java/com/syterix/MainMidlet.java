/*
 * MIDlet entry point that keeps one current Screen. The first startApp creates and shows a
 * GuideController, and later startApp or refresh calls show that same screen again. open builds
 * and shows a LanguageSelector with the given language, addresses and downloads, but does not
 * store it in screen, so refresh still shows the previously stored one.
 */
package com.syterix;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GuideController;
import unnamed.LanguageSelector;
import unnamed.Screen;

public class MainMidlet extends MIDlet {

    private static final int LANG_SELECTOR = 1;
    private static final int GUIDE_CONTROLLER = 2;

    private Screen screen;
    
    protected void startApp() throws MIDletStateChangeException {
    	// createScreen already shows the new screen, so the first start returns here instead of
    	// showing it twice.
    	if(screen == null) {
    		// The text and array arguments are not read for the guide controller; only the
    		// language selector case uses them.
    		screen = createScreen(GUIDE_CONTROLLER, "", new String[0], new String[2][0]);
    		return;
    	}
    	screen.show();
    }

    protected void destroyApp(boolean unconditional) {
    }

    protected void pauseApp() {
    }

	public final void refresh() throws MIDletStateChangeException {
    	screen.show();
	}

	public final void open(String language, String[] addresses, String[][] downloads)
			throws MIDletStateChangeException {
		createScreen(LANG_SELECTOR, language, addresses, downloads);
	}
	
	private Screen createScreen(int id, String language, String[] addresses,
			                                     String[][] downloads) throws MIDletStateChangeException {
		Screen scr = null;
		
		// An id matching neither constant leaves scr null, so scr.show() below would throw a
		// NullPointerException.
		switch(id) {
	        case GUIDE_CONTROLLER:
	    		scr = new GuideController(this);
	    		break;    		
	    	case LANG_SELECTOR:
	    		scr = new LanguageSelector(this, language, addresses, downloads);
	    		break;
		}
		scr.show();
		return scr;
	}
	
}
