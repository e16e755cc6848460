package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class GuideController extends AppController{

    /**
     * Reference to the canvas object.
     */
    private com.syterix.Canvas2 canvas;

    /**
     * Constructor.
     * @param m the midlet
     */
    public GuideController(MIDlet m){
        super(m);
    }

    /**
     * Show the splash screen; on failure the error handler is called.
     */
    public final void showScreen(String splash, String text){
        try{
            Display.getDisplay(midlet).setCurrent(new com.syterix.Splash(this, splash, text));
        } catch (Throwable e) {
            handleError();
        }
    }

    /**
     * Start the guide.
     */
    public final void start() {

        //capture the start time
        this.startTime = new Date().getTime();

        //open the record store
        boolean isDataInstalled  = false;

        RecordStore rs = null;
        try{
            /* Open up the record store */
            rs = RecordStore.openRecordStore("gazx0.pro", false);
            // Data counts as installed only when the store holds exactly 4 records; any other
            // count, or a missing store, leads to the write below.
            if(rs.getNumRecords()==4){
                isDataInstalled = true;
            }
        } catch(RecordStoreNotFoundException rsnfe) {
        } catch (RecordStoreFullException rsfe){
        } catch (RecordStoreException rse){
        } finally {
            if(rs != null){
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException e) { }
            }
        }

        if(isDataInstalled==false){
            ByteArrayOutputStream os = null;
            DataOutputStream oos = null;
            try{
                // Creates the store if needed and appends one record holding the int 0, which is 4
                // bytes from DataOutputStream.
                rs = RecordStore.openRecordStore("gazx0.pro", true);
                os = new ByteArrayOutputStream();
                oos = new DataOutputStream(os);
                oos.writeInt(0);
                oos.flush();
                byte raw[] = os.toByteArray();
                rs.addRecord( raw, 0, raw.length );
            } catch (RecordStoreException e){
                e.printStackTrace();
            } catch (IOException iox) {
            } finally {
                // Each close is wrapped separately so a failure, or a null stream after an early
                // exception, does not skip closing the record store.
                try{
                    os.close();
                } catch (Exception ioex){ }
                try {
                    oos.close();
                } catch (Exception ioex){ }
                if(rs != null){
                    try {
                        rs.closeRecordStore();
                    } catch (RecordStoreException e) { }
                }
            }
        }

        /* set canvas object */
        if(canvas==null){
            canvas = new com.syterix.Canvas2(this);
        }
        // The canvas is reused across calls to start and is switched to full screen each time.
        canvas.setFullScreenMode(true);

        /* Show canvas object */
        Display.getDisplay(midlet).setCurrent(canvas);
        canvas.repaint();
        try {
            // Sleeping zero milliseconds yields the thread so the display change and repaint can
            // be processed before the animation starts.
            Thread.sleep(0);
        } catch (InterruptedException e){
            e.printStackTrace();
        }

        /* Started only after the canvas has been shown */
        canvas.startAnimation();
    }

    public final void openLink(int type, String link){
        String url = link;

        // Type 2 builds a tel: URL; "555 12-34" becomes "tel:5551234", and an existing tel: prefix
        // is kept without being doubled.
        if(type==2){
            StringBuffer tel = new StringBuffer();
            tel.append("tel:");

            if (link.startsWith("tel:")) {
                // don't duplicate prefix
                tel = new StringBuffer();
            }
            int length = link.length();
            for (int i = 0; i < length; i++) {
                char c = link.charAt(i);
                if (c == ' ' || c == '-') {
                    // just skip it
                } else {
                    tel.append(c);
                }
            }
            url = tel.toString();
        }else{
            if (!link.startsWith("http://")){
                url = "http://"+link;
            }
        }
        Timer timer = new Timer();
        OpenConnectionTask task = new OpenConnectionTask(this, url, midlet, timer);
        // The connection runs on a timer thread with no delay so the calling UI thread is not
        // blocked; the task cancels the timer when done, which ends that thread.
        timer.schedule(task, 0L);
    }

    public final MIDlet getMidlet(){
        return midlet;
    }

    static com.syterix.Canvas2 getCanvas(GuideController gc){
        return gc.canvas;
    }

}//end
