package com.syterix;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Boots the real MIDlet in MicroEmulator's headless host, once per test JVM, and reads the
 * canvas's state.
 */
final class Guide {

    /**
     * Negative key codes for keyPressed and keyReleased on the emulator's display.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    // Everything printed since the boot, where the emulator reports the URLs handed to the phone.
    static final ByteArrayOutputStream out = new ByteArrayOutputStream();

    static Canvas2 canvas;

    // Whether the download server stand-in serves the serial port profile instead of OBEX.
    static boolean serialPort;

    /**
     * synchronized with a null check, so the emulator starts only once per JVM. serialPort is read
     * only at that first boot.
     */
    static synchronized Canvas2 boot() throws Exception {
        if (canvas == null) {
            // The tee must be installed before the emulator starts, so that every URL line it
            // prints is captured.
            System.setOut(new PrintStream(new TeeStream(System.out, out), true));
            standin.GuideLauncher.startBluetooth(new String[] {"audio", "plano", "rutas"}, serialPort);
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "com.syterix.MainMidlet"});
            // Waits up to 10 s for the intro screen (state 0) to have been shown.
            for (int i = 0; i < 200 && !(current() instanceof Canvas2 && state() == 0 && Boolean.TRUE.equals(field("introShown"))); i++) {
                Thread.sleep(50);
            }
            // On timeout this may hold something that is not a Canvas2, and the cast then throws.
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
        // When another displayable is current, this falls back to the booted canvas.
        return f.get(current() instanceof Canvas2 ? current() : canvas);
    }

    /**
     * Back to the main menu at its first row, in the given language.
     */
    static void home(int language) throws Exception {
        // Pops every level until the path is empty. setIndex comes afterwards because each pop
        // restores a saved row.
        while (!unnamed.Selection.isAtRoot()) {
            unnamed.Selection.pop();
        }
        unnamed.Selection.setIndex(0);
        // This sets the language directly; nothing is saved to the record store.
        unnamed.MenuLoader.languageIndex = language;
        // setCurrent runs on the event thread so it is ordered with key events.
        onEventThread(new Runnable() {
            public void run() {
                Display.getDisplay(MIDletBridge.getCurrentMIDlet()).setCurrent(canvas);
            }
        });
        screen(2);
    }

    /**
     * Selects a row of the current list and fires it.
     */
    static void open(int row) throws Exception {
        // The row is set directly, without arrow presses, and fire then opens it.
        unnamed.Selection.setIndex(row);
        press(FIRE);
    }

    /**
     * Holds a key until the condition holds, or two seconds pass.
     */
    static void holdUntil(int key, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        display().keyPressed(key);
        // Waits at most 2 s (200 x 10 ms) before the key is released.
        for (int i = 0; i < 200 && !condition.call().booleanValue(); i++) {
            Thread.sleep(10);
        }
        display().keyReleased(key);
        // Lets the scroller thread finish its step, as a person's next key would.
        Thread.sleep(150);
        sync();
    }

    /**
     * Waits up to three seconds for the emulator to report that the phone was handed the URL.
     */
    static boolean handed(String url) throws Exception {
        // Waits at most 3 s (60 x 50 ms). The trailing newline stops a URL from matching a longer
        // URL it is a prefix of.
        for (int i = 0; i < 60 && out.toString().indexOf("handle the following URL: " + url + "\n") < 0; i++) {
            Thread.sleep(50);
        }
        return out.toString().indexOf("handle the following URL: " + url + "\n") >= 0;
    }

    static void press(int key) throws Exception {
        display().keyPressed(key);
        display().keyReleased(key);
        // Lets the scroller thread finish its step, as a person's next key would.
        Thread.sleep(150);
        sync();
    }

    static void tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        // No sleep here, unlike press: a tap starts no scroller step.
        display().pointerReleased(x, y);
        sync();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * Runs the code on the emulator's event thread, as key presses and paints run, and waits for
     * it and every event before it.
     */
    static void onEventThread(Runnable code) throws Exception {
        final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        final Runnable task = code;
        // callSerially runs after the events already queued, so the latch also marks them as done.
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                task.run();
                done.countDown();
            }
        });
        // Gives up after 5 s without reporting it; callers then see stale state.
        done.await(5, java.util.concurrent.TimeUnit.SECONDS);
    }

    static void sync() throws Exception {
        onEventThread(new Runnable() {
            public void run() {
            }
        });
    }

    static void screen(final int screen) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                Canvas2.setScreenFor(canvas, screen);
            }
        });
    }

    /**
     * Waits up to five seconds for the canvas to reach a screen.
     */
    static void await(int screen) throws Exception {
        // Waits at most 5 s and returns quietly on timeout; callers assert the state themselves.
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

        /**
         * Only the single-byte write is overridden; the array writes of OutputStream come through
         * here one byte at a time.
         */
        public void write(int c) throws java.io.IOException {
            a.write(c);
            b.write(c);
        }
    }
}
