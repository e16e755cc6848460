// Stand-in, compiled only for the run and the tests: starts an emulated Bluetooth world (BlueCove's
// in-process emulator) with the guide's download server on it, then the guide MIDlet in
// MicroEmulator's window.
package standin;

import java.util.ArrayList;
import java.util.List;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

public class GuideLauncher {

    /** Address of the first emulated device, which the guide's data files list as the server. */
    public static final String SERVER_ADDRESS = "0B1000000000";

    /**
     * Arguments: the download keys the server accepts, and optionally --spp to serve the serial
     * port profile instead of OBEX.
     */
    public static void main(String[] args) throws Exception {
        boolean spp = false;
        List<String> keys = new ArrayList<String>();
        for (String arg : args) {
            if (arg.equals("--spp")) {
                spp = true;
            } else {
                keys.add(arg);
            }
        }
        startBluetooth(keys.toArray(new String[0]), spp);
        org.microemu.app.Main.main(new String[] {"com.syterix.MainMidlet"});
    }

    /**
     * Starts the in-process emulator and the GuideServer on the first emulated device (address
     * 0B1000000000), waits until it accepts, then gives the calling thread a second emulated
     * device (0B1000000001) and makes it the device of every thread that has none, so the
     * MIDlet's threads use it. Call once per JVM; do not call useThreadLocalEmulator() again on
     * the same thread (BlueCove throws "BlueCove Stack already initialized").
     */
    public static void startBluetooth(String[] keys, boolean spp) throws Exception {
        if (System.getProperty("bluecove.stack") == null) {
            System.setProperty("bluecove.stack", "emulator");
        }
        EmulatorTestsHelper.startInProcessServer();
        final GuideServer server = new GuideServer(keys, spp);
        final Exception[] error = new Exception[1];
        // runNewEmulatorStack's thread inherits the daemon flag of the thread that creates it, so
        // create it from a daemon thread: the server then never keeps the JVM alive.
        Thread starter = new Thread("GuideServer starter") {
            public void run() {
                try {
                    EmulatorTestsHelper.runNewEmulatorStack(server);
                } catch (Exception e) {
                    error[0] = e;
                }
            }
        };
        starter.setDaemon(true);
        starter.start();
        starter.join();
        if (error[0] != null) {
            throw error[0];
        }
        GuideServer.awaitReady(30000);
        EmulatorTestsHelper.useThreadLocalEmulator();
        // BlueCove keeps a thread's device in a plain ThreadLocal, which new threads do not
        // inherit; threads without one (the MIDlet's, ConnectionThread) fall back to this default.
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
    }
}
