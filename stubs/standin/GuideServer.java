// Stand-in, compiled only for the run and the tests: the guide's Bluetooth download server, the
// kiosk a phone sends a download key to. It runs on its own emulated BlueCove device and serves
// RFCOMM channel 3, over OBEX (btgoep) or, in serial port mode, over SPP (btspp).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.bluetooth.LocalDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;

public class GuideServer implements Runnable {

    /** The RFCOMM channel the app dials. */
    public static final int CHANNEL = 3;

    /** The last key that arrived, for tests. */
    public static volatile String lastReceived;

    private static final Object lock = new Object();
    private static boolean ready;
    private static Throwable failure;

    private final List<String> keys;
    private final boolean serialPort;
    /** Services opened only to use up the channels below CHANNEL; kept open. */
    private final List<Connection> fillers = new ArrayList<Connection>();

    public GuideServer(String[] keys, boolean serialPort) {
        this.keys = Arrays.asList(keys.clone());
        this.serialPort = serialPort;
    }

    /**
     * Waits until a server is accepting on CHANNEL; throws if it failed to start or the time ran
     * out.
     */
    public static void awaitReady(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        synchronized (lock) {
            while (!ready && failure == null) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new IllegalStateException("GuideServer did not start in " + millis + " ms");
                }
                lock.wait(left);
            }
            if (failure != null) {
                throw new IllegalStateException("GuideServer failed to start", failure);
            }
        }
    }

    private static void setState(boolean isReady, Throwable error) {
        synchronized (lock) {
            ready = isReady;
            failure = error;
            lock.notifyAll();
        }
    }

    public void run() {
        Connection notifier;
        try {
            notifier = openOnChannel();
        } catch (Throwable t) {
            setState(false, t);
            return;
        }
        System.out.println("GuideServer: " + (serialPort ? "btspp" : "btgoep") + " on "
                + address() + " channel " + CHANNEL + ", keys " + keys);
        setState(true, null);
        try {
            if (serialPort) {
                serveSerial((StreamConnectionNotifier) notifier);
            } else {
                serveObex((SessionNotifier) notifier);
            }
        } catch (IOException e) {
            System.out.println("GuideServer stopped: " + e);
        }
    }

    /** Opens services with distinct UUIDs until one sits on CHANNEL; returns that one. */
    private Connection openOnChannel() throws IOException {
        String scheme = serialPort ? "btspp" : "btgoep";
        for (int i = 0; i < 16; i++) {
            UUID uuid = new UUID("6d7a1c0e3b2a4f5e9c8d7b6a5f4e3d2" + Integer.toHexString(i), false);
            Connection c = Connector.open(scheme + "://localhost:" + uuid
                    + ";name=GuideDownloads" + i + ";authenticate=false;encrypt=false");
            int channel = channelOf(c);
            if (channel == CHANNEL) {
                return c;
            }
            if (channel > CHANNEL) {
                c.close();
                throw new IOException("channel " + CHANNEL + " is taken (got " + channel + ")");
            }
            fillers.add(c);
        }
        throw new IOException("no channel " + CHANNEL);
    }

    private static int channelOf(Connection notifier) throws IOException {
        // e.g. btspp://0B1000000000:3;authenticate=false;encrypt=false;master=false
        String url = LocalDevice.getLocalDevice().getRecord(notifier)
                .getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
        int start = url.indexOf(':', url.indexOf("://") + 3) + 1;
        int end = url.indexOf(';', start);
        return Integer.parseInt(url.substring(start, end < 0 ? url.length() : end));
    }

    private static String address() {
        try {
            return LocalDevice.getLocalDevice().getBluetoothAddress();
        } catch (IOException e) {
            return "?";
        }
    }

    private void serveObex(SessionNotifier notifier) throws IOException {
        ServerRequestHandler handler = new ServerRequestHandler() {
            public int onConnect(HeaderSet request, HeaderSet reply) {
                return ResponseCodes.OBEX_HTTP_OK;
            }

            public int onPut(Operation op) {
                try {
                    String name = (String) op.getReceivedHeaders().getHeader(HeaderSet.NAME);
                    InputStream in = op.openInputStream();
                    byte[] buffer = new byte[256];
                    while (in.read(buffer) != -1) {
                        // drain the body
                    }
                    in.close();
                    received(name);
                    return keys.contains(name) ? ResponseCodes.OBEX_HTTP_OK
                            : ResponseCodes.OBEX_HTTP_NOT_FOUND;
                } catch (IOException e) {
                    return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
                }
            }
        };
        while (true) {
            // each accepted session is served on BlueCove's own thread
            notifier.acceptAndOpen(handler);
        }
    }

    private void serveSerial(StreamConnectionNotifier notifier) throws IOException {
        while (true) {
            StreamConnection conn = notifier.acceptAndOpen();
            try {
                InputStream in = conn.openInputStream();
                ByteArrayOutputStream key = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    if (key.size() == 0 && b == 0x80) {
                        // an OBEX CONNECT packet: this is no OBEX server, hang up so it fails fast
                        System.out.println("GuideServer: OBEX request on the serial port refused");
                        key = null;
                        break;
                    }
                    key.write(b);
                }
                in.close();
                if (key != null) {
                    received(new String(key.toByteArray(), "UTF-8"));
                }
            } catch (IOException e) {
                System.out.println("GuideServer: serial connection lost: " + e);
            } finally {
                try {
                    conn.close();
                } catch (IOException e) {
                    // already gone
                }
            }
        }
    }

    private void received(String key) {
        lastReceived = key;
        System.out.println("GuideServer received: " + key);
    }
}
