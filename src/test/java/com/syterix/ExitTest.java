/*
 * Checks the exit flow: main-menu row 7 opens state 8, the right soft key goes back to the main
 * menu, and the left soft key shows the Splash farewell, after which the MIDlet ends.
 */
package com.syterix;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitAsksThenShowsTheFarewellAndEnds() throws Exception {
        Guide.boot();
        Guide.home(1);
        Guide.open(7);
        assertEquals(8, Guide.state());
        Guide.press(Guide.SOFT_RIGHT);
        assertEquals("no returns to the main menu", 2, Guide.state());
        Guide.open(7);
        Guide.press(Guide.SOFT_LEFT);
        for (int i = 0; i < 20 && !(Guide.current() instanceof Splash); i++) {
            Thread.sleep(50);
        }
        assertTrue(Guide.current() instanceof Splash);
        // At 1.5 seconds the farewell's two seconds have not passed, so the MIDlet must still be
        // running.
        Thread.sleep(1500);
        assertTrue("the farewell stays two seconds", MIDletBridge.getCurrentMIDlet() instanceof MainMidlet);
        for (int i = 0; i < 40 && MIDletBridge.getCurrentMIDlet() instanceof MainMidlet; i++) {
            Thread.sleep(50);
        }
        assertFalse("the MIDlet ended", MIDletBridge.getCurrentMIDlet() instanceof MainMidlet);
    }
}
