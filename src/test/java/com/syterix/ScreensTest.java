/*
 * Tests the guide's canvas screens through key presses, taps and the emulator's report of what the
 * phone was handed: the intro, main-menu wrapping and arrow lighting, a tap on a scrolled list,
 * going back through nested submenus, a place page that scrolls to its call and link buttons, and
 * menu rows that hand a link or phone number to the phone. The last test swaps in RefusingPhone so
 * that platformRequest fails, and checks that the resulting alert returns to the canvas. The tests
 * share the guide booted once per JVM and the static Selection state that Guide.home resets.
 */
package com.syterix;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.util.concurrent.Callable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;

import unnamed.Selection;
import unnamed.TextBlock;

public class ScreensTest {

    private Canvas2 canvas;

    @Before
    public void boot() throws Exception {
        canvas = Guide.boot();
    }

    @Test
    public void introLeftSoftKeyOpensTheLanguageList() throws Exception {
        Guide.screen(0);
        // The left soft key on the intro reaches the language list at state 1.
        Guide.press(Guide.SOFT_LEFT);
        assertEquals(1, Guide.state());
    }

    @Test
    public void mainMenuWrapsBothWaysAndLightsItsArrows() throws Exception {
        Guide.home(1);
        Guide.press(Guide.UP);
        // The menu has eight rows, 0 to 7: up from 0 wraps to 7 and lights only the up arrow, then
        // down from 7 wraps to 0 and lights only the down arrow.
        assertEquals("up from the first row wraps to the last", 7, Selection.getIndex());
        assertTrue(Canvas2.getScrollBar(canvas).upPressed);
        assertFalse(Canvas2.getScrollBar(canvas).downPressed);
        Guide.press(Guide.DOWN);
        assertEquals(0, Selection.getIndex());
        assertFalse(Canvas2.getScrollBar(canvas).upPressed);
        assertTrue(Canvas2.getScrollBar(canvas).downPressed);
        // The right soft key on the main menu goes to the language list at state 1.
        Guide.press(Guide.SOFT_RIGHT);
        assertEquals(1, Guide.state());
    }

    @Test
    public void tapOnAScrolledListHitsTheRowDrawnThere() throws Exception {
        Guide.home(1);
        Guide.press(Guide.UP);
        int top = ((Integer) Guide.field("listTop")).intValue();
        // The list is shifted up one row, so the first row drawn is row 1.
        Guide.tap(60, top + Canvas2.getScroller(canvas).middleHeight / 2);
        assertEquals(3, Guide.state());
        assertEquals("monumentos", Selection.getCurrent());
    }

    @Test
    public void backFromANestedSubmenuRestoresTheParentRow() throws Exception {
        Guide.home(1);
        Guide.open(0);
        Guide.open(2);
        assertEquals("epocas", Selection.getCurrent());
        // Going back restores the parent submenu with row 2 still highlighted, and a second back
        // returns to the main menu at row 0, the row it had when the submenu was entered.
        Guide.press(Guide.SOFT_RIGHT);
        assertEquals("historia", Selection.getCurrent());
        assertEquals(2, Selection.getIndex());
        assertEquals(3, Guide.state());
        Guide.press(Guide.SOFT_RIGHT);
        assertEquals(2, Guide.state());
        assertEquals(0, Selection.getIndex());
    }

    @Test
    public void textPageScrollsAndHandsItsLinksToThePhone() throws Exception {
        Guide.home(1);
        Guide.open(1);
        Guide.open(0);
        assertEquals("a place's page has the map key", 5, Guide.state());
        assertTrue(Canvas2.getLeftButton(canvas).isEnabled());
        assertEquals("Town Hall", ((TextBlock) Guide.field("currentItem")).getText());
        // Holds down until the call button is visible, so fire triggers it; the up arrow is lit
        // because the page has been scrolled.
        Guide.holdUntil(Guide.DOWN, visible(Canvas2.getCallButton(canvas)));
        Guide.press(Guide.FIRE);
        assertTrue(Guide.handed("tel:+345551020"));
        assertTrue(Canvas2.getScrollBar(canvas).upPressed);
        Guide.holdUntil(Guide.DOWN, visible(Canvas2.getLinkButton(canvas)));
        // Taps 2 pixels inside the link button's right edge and 2 below its top, as found by
        // linkTop, so the hit lands inside the button.
        Guide.tap(Canvas2.getLinkButton(canvas).getRightEdge() - 2, linkTop() + 2);
        assertTrue(Guide.handed("http://www.villaejemplo.example"));
        Guide.press(Guide.SOFT_RIGHT);
        assertEquals(3, Guide.state());
    }

    /**
     * Scans down column 0 for the first y inside the link button; it returns -1 if there is none,
     * and the tap then misses.
     */
    private int linkTop() throws Exception {
        // The link button is placed at the line's top, anchored TOP|LEFT.
        for (int y = 0; y < canvas.getHeight(); y++) {
            if (Canvas2.getLinkButton(canvas).contains(0, y)) {
                return y;
            }
        }
        return -1;
    }

    @Test
    public void mainMenuPageGoesBackToTheMainMenu() throws Exception {
        Guide.home(1);
        // Row 4 opens a page at state 4, and back from it returns straight to the main menu.
        Guide.open(4);
        assertEquals(4, Guide.state());
        Guide.press(Guide.SOFT_RIGHT);
        assertEquals(2, Guide.state());
    }

    @Test
    public void linkAndPhoneItemsHandTheirAddressToThePhone() throws Exception {
        Guide.home(1);
        // Row 6 hands a number at once; row 3 then opens a submenu whose rows 1 and 2 hand a link
        // and another number, each awaited before the next key.
        Guide.open(6);
        assertTrue(Guide.handed("tel:+34555123456"));
        Guide.open(3);
        Guide.open(1);
        assertTrue(Guide.handed("http://www.turismo-villaejemplo.example"));
        Guide.open(2);
        assertTrue(Guide.handed("tel:555123456"));
    }

    private static Callable<Boolean> visible(final Button button) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return Boolean.valueOf(button.isVisible());
            }
        };
    }

    @Test
    public void aLinkThePhoneCannotHandleShowsTheAlertAndReturns() throws Exception {
        MicroEmulator phone = MIDletBridge.getMicroEmulator();
        // The original emulator is restored in finally, so the later tests in this JVM can hand
        // URLs again.
        MIDletBridge.setMicroEmulator(new RefusingPhone(phone));
        try {
            Guide.home(1);
            Guide.open(5);
            // Polls for up to two seconds for the alert; dismissing it must bring back the same
            // canvas.
            for (int i = 0; i < 40 && !(Guide.current() instanceof Alert); i++) {
                Thread.sleep(50);
            }
            Alert alert = (Alert) Guide.current();
            assertEquals("Operation Not Supported", alert.getString());
            Guide.display().commandAction(Alert.DISMISS_COMMAND, alert);
            Guide.sync();
            assertSame(canvas, Guide.current());
        } finally {
            MIDletBridge.setMicroEmulator(phone);
        }
    }

    /**
     * A phone that cannot handle any URL: it throws what MIDlet.platformRequest declares.
     */
    static final class RefusingPhone implements MicroEmulator {
        /**
         * Every method except platformRequest forwards to this wrapped emulator.
         */
        private final MicroEmulator phone;

        RefusingPhone(MicroEmulator phone) {
            this.phone = phone;
        }

        /**
         * platformRequest declares no checked exception here, so refuse throws the checked
         * ConnectionNotFoundException without declaring it; the boolean return only lets the call
         * stand as the return value.
         */
        public boolean platformRequest(String url) {
            return RefusingPhone.<RuntimeException>refuse(new ConnectionNotFoundException(url));
        }

        /**
         * T is inferred as RuntimeException at the call, so no throws clause is needed; the cast
         * is erased at run time and the original exception propagates unchanged.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> boolean refuse(Throwable t) throws T {
            throw (T) t;
        }

        public RecordStoreManager getRecordStoreManager() {
            return phone.getRecordStoreManager();
        }

        public Launcher getLauncher() {
            return phone.getLauncher();
        }

        public String getAppProperty(String key) {
            return phone.getAppProperty(key);
        }

        public InputStream getResourceAsStream(String name) {
            return phone.getResourceAsStream(name);
        }

        public void notifyDestroyed(MIDletContext context) {
            phone.notifyDestroyed(context);
        }

        public void destroyMIDletContext(MIDletContext context) {
            phone.destroyMIDletContext(context);
        }

        public int checkPermission(String permission) {
            return phone.checkPermission(permission);
        }
    }
}
