package com.syterix;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsOnTheIntroWithItsRecordStore() throws Exception {
        Canvas2 canvas = Guide.boot();
        assertNotNull("the canvas is current", canvas);
        assertEquals(0, Guide.state());
        assertNotNull("intro picture", Guide.field("screenImage"));
        assertEquals(Boolean.TRUE, Guide.field("introShown"));
        RecordStore rs = RecordStore.openRecordStore("gazx0.pro", false);
        assertEquals(4, rs.getRecord(1).length);
        rs.closeRecordStore();
        Thread.sleep(2500);
        assertEquals("the banner goes after two seconds", Boolean.FALSE, Guide.field("introShown"));
    }
}
