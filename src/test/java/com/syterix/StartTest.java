/*
 * Boots the guide and checks its start: state 0 with the intro picture and banner, a four-byte
 * first record in "gazx0.pro", the banner gone after a wait, then the same canvas current after a
 * pause and resume.
 */
package com.syterix;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class StartTest {

    @Test
    public void startsOnTheIntroWithItsRecordStoreAndResumes() throws Exception {
        Canvas2 canvas = Guide.boot();
        assertNotNull("the canvas is current", canvas);
        assertEquals(0, Guide.state());
        assertNotNull("intro picture", Guide.field("screenImage"));
        assertEquals(Boolean.TRUE, Guide.field("introShown"));
        // With false, openRecordStore throws if the store does not exist, so this also proves boot
        // created it.
        RecordStore rs = RecordStore.openRecordStore("gazx0.pro", false);
        assertEquals(4, rs.getRecord(1).length);
        rs.closeRecordStore();
        Thread.sleep(2500);
        assertEquals("the banner goes after two seconds", Boolean.FALSE, Guide.field("introShown"));
        // Leaving and resuming shows the same screen again.
        Guide.home(1);
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        access.pauseApp();
        // Another screen is made current while paused, so the assertSame below shows that startApp
        // puts the canvas back.
        Display.getDisplay(access.midlet).setCurrent(new Form("elsewhere"));
        access.startApp();
        Guide.sync();
        assertSame(canvas, Guide.current());
        assertEquals(2, Guide.state());
    }
}
