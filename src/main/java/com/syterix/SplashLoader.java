/*
 * Background loop for Splash. Each pass advances the frame, loads the image named prefix + old
 * frame + suffix, pushes it to the screen at once with repaint and serviceRepaints, then waits 2
 * seconds. With frame starting at 1 the loop runs once, loading frame 1, before calling
 * onSplashDone on the controller.
 */
package com.syterix;

import java.io.IOException;

import javax.microedition.lcdui.Image;

final class SplashLoader implements Runnable {

    SplashLoader(Splash splash) {
        this.owner = splash;
    }

    public final void run() {
        while(Splash.getFrame(this.owner) < 2) {
            try {
                int frame = Splash.getFrame(this.owner);
                // The frame advances before loading, so a missing image is skipped and the loop
                // still ends.
                Splash.setFrame(this.owner, frame + 1);
                Image logoImage = Image.createImage(Splash.getIniText() + frame + Splash.getFinText());
                Splash.setLogo(this.owner, logoImage);
                this.owner.repaint();
                this.owner.serviceRepaints();
            }catch (IOException localIOException) {
            }
            try {
                Thread.sleep(2000L);
            }catch (InterruptedException interruptedException) {
            }
        }
        Splash.getListener(this.owner).onSplashDone();
    }

    private Splash owner;
}
