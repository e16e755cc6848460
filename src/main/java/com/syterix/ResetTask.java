/*
 * Timer callback that cancels and forgets the canvas's timer, calls clearIntro with false, then
 * requests a repaint.
 */
package com.syterix;

import java.util.TimerTask;

final class ResetTask extends TimerTask {

    ResetTask(Canvas2 canvas2) {
        this.owner = canvas2;
    }

    public final void run() {
        Canvas2.getTimer(this.owner).cancel();
        Canvas2.clearTimer(this.owner, null);
        Canvas2.clearIntro(this.owner, false);
        this.owner.repaint();
    }

    private Canvas2 owner;
}
