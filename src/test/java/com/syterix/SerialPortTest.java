/*
 * Boots the guide in serial port mode, picks the second entry of the English menu and expects the
 * server to receive the key "plano" after the first English download message.
 */
package com.syterix;

import static org.junit.Assert.*;

import org.junit.Test;

import standin.GuideServer;
import unnamed.EnglishMenu;
import unnamed.DownloadMessages;

public class SerialPortTest {

    @Test
    public void whenOBEXFailsFastTheKeyGoesOverTheSerialPort() throws Exception {
        Guide.serialPort = true;
        Guide.boot();
        Guide.home(1);
        Guide.open(3);
        Guide.open(0);
        EnglishMenu list = (EnglishMenu) DownloadTest.await(EnglishMenu.class);
        DownloadTest.select(list, 1);
        DownloadTest.awaitAlert(DownloadMessages.ENGLISH[0]);
        // The server reads the key after the phone has sent it.
        for (int i = 0; i < 40 && GuideServer.lastReceived == null; i++) {
            Thread.sleep(50);
        }
        // The loop above waits at most 40 × 50 ms, about two seconds, so a key still null by then
        // fails here.
        assertEquals("plano", GuideServer.lastReceived);
    }
}
