package com.syterix;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;

/**
 * Boots the real MIDlet in MicroEmulator's headless host, once per test JVM, and reads the
 * canvas's state.
 */
final class Guide {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    // Everything printed since the boot, where the emulator reports the URLs handed to the phone.
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();

    static Canvas2 canvas;

    static synchronized Canvas2 boot() throws Exception {
        if (canvas == null) {
            System.setOut(new PrintStream(new TeeStream(System.out, out), true));
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "com.syterix.MainMidlet"});
            for (int i = 0; i < 200 && !(current() instanceof Canvas2 && state() == 0 && field("screenImage") != null); i++) {
                Thread.sleep(50);
            }
            canvas = (Canvas2) current();
        }
        return canvas;
    }

    static Object current() {
        return MIDletBridge.getCurrentMIDlet() == null ? null
                : Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    static int state() throws Exception {
        return ((Integer) field("screenState")).intValue();
    }

    static Object field(String name) throws Exception {
        Field f = Canvas2.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(current() instanceof Canvas2 ? current() : canvas);
    }

    static void press(int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    static void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    /**
     * Waits up to five seconds for the canvas to reach a screen.
     */
    static void await(int screen) throws Exception {
        for (int i = 0; i < 100 && !(current() == canvas && state() == screen); i++) {
            Thread.sleep(50);
        }
    }

    private static final class TeeStream extends java.io.OutputStream {
        private final java.io.OutputStream a, b;

        TeeStream(java.io.OutputStream a, java.io.OutputStream b) {
            this.a = a;
            this.b = b;
        }

        public void write(int c) throws java.io.IOException {
            a.write(c);
            b.write(c);
        }
    }
}
