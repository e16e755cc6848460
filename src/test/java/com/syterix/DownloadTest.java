/*
 * JUnit tests that drive the booted guide into the downloads list, reached by opening main-menu
 * row 3 and then its row 0. The first test walks help, a failing and a succeeding download, the
 * wait alert and exit; the second checks that each of five languages opens its own list class with
 * four rows. The static helpers poll Guide.current() until a screen or alert appears, or fire list
 * selections and private commands through the emulator's display, then sync with the event thread
 * so the next assertion sees the effect.
 */
package com.syterix;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

import standin.GuideServer;
import unnamed.EnglishMenu;
import unnamed.FrenchMenu;
import unnamed.GermanMenu;
import unnamed.PortugueseMenu;
import unnamed.SpanishMenu;
import unnamed.LanguageSelector;
import unnamed.MessageScreen;
import unnamed.DownloadMessages;

public class DownloadTest {

    @Test
    public void downloadsFromTheGuideWithHelpWaitFailureAndExit() throws Exception {
        Guide.boot();
        Guide.home(1);
        Guide.open(3);
        Guide.open(0);
        // The list is expected to hold three download rows followed by Help as row 3.
        EnglishMenu list = (EnglishMenu) await(EnglishMenu.class);
        assertEquals(4, list.size());
        assertEquals("Town plan", list.getString(1));
        assertEquals("Help", list.getString(3));

        select(list, 3);
        MessageScreen help = (MessageScreen) await(MessageScreen.class);
        command(help, "backCommand");
        assertSame(list, Guide.current());

        // No server in range: the download fails, and a new try then starts at once.
        new LanguageSelector(MIDletBridge.getCurrentMIDlet(), "en", new String[] {"0B10000000FF"}, new String[2][0]);
        select(list, 2);
        awaitAlert(DownloadMessages.ENGLISH[1]);
        new LanguageSelector(MIDletBridge.getCurrentMIDlet(), "en", new String[] {"0B1000000000"}, new String[2][0]);
        select(list, 0);
        awaitAlert(DownloadMessages.ENGLISH[0]);
        assertEquals("audio", GuideServer.lastReceived);
        select(list, 1);
        // Row 1 is chosen straight after a sent download, so the wait alert appears instead of a
        // new transfer.
        assertEquals("within 15 seconds of a sent download", "Please wait...", ((Alert) Guide.current()).getString());

        command(list, "exitCommand");
        // Exit leaves the list for the canvas at state 3, with Selection still on the submenu that
        // was current before the list opened.
        await(Canvas2.class);
        assertEquals("exit returns where the guide was", 3, Guide.state());
        assertEquals("servicios", unnamed.Selection.getCurrent());
    }

    @Test
    public void everyLanguageOpensItsOwnDownloadList() throws Exception {
        Guide.boot();
        Class[] lists = {SpanishMenu.class, EnglishMenu.class, PortugueseMenu.class, FrenchMenu.class, GermanMenu.class};
        for (int language = 0; language < lists.length; language++) {
            Guide.home(language);
            Guide.open(3);
            Guide.open(0);
            List list = (List) await(lists[language]);
            assertTrue(lists[language].isInstance(list));
            assertEquals("three downloads and help", 4, list.size());
        }
    }

    /**
     * Polls every 50 ms for up to 100 tries, about five seconds, and returns whatever is current
     * even if the type never appeared, so the caller's cast or assertion reports the timeout.
     */
    static Object await(Class type) throws Exception {
        for (int i = 0; i < 100 && !type.isInstance(Guide.current()); i++) {
            Thread.sleep(50);
        }
        return Guide.current();
    }

    /**
     * Waits up to 200 tries of 50 ms, about ten seconds, for an alert with exactly this text; if
     * another screen is current at the end, the cast or assertEquals fails.
     */
    static void awaitAlert(String text) throws Exception {
        for (int i = 0; i < 200 && !(Guide.current() instanceof Alert && text.equals(((Alert) Guide.current()).getString())); i++) {
            Thread.sleep(50);
        }
        assertEquals(text, ((Alert) Guide.current()).getString());
    }

    /**
     * Setting the selection fires nothing by itself; SELECT_COMMAND is sent through the display so
     * the list's listener runs as on a real key press.
     */
    static void select(List list, int row) throws Exception {
        list.setSelectedIndex(row, true);
        Guide.display().commandAction(List.SELECT_COMMAND, list);
        Guide.sync();
    }

    /**
     * Reads the private Command field by name through reflection, so renaming that field makes
     * this throw NoSuchFieldException.
     */
    static void command(Displayable screen, String name) throws Exception {
        Field f = screen.getClass().getDeclaredField(name);
        f.setAccessible(true);
        Guide.display().commandAction((Command) f.get(screen), screen);
        Guide.sync();
    }
}
