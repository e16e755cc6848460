/*
 * Runnable loop that marks the canvas running, records the current action as the last one, then
 * calls the animator's update under the canvas lock while it is active, until the running flag is
 * cleared.
 */
package com.syterix;

final class UpdateWorker implements Runnable {

    public final void run() {
        Canvas2.setRunning(this.owner, true);
        Canvas2.setLastAction(this.owner, Canvas2.getAction(this.owner));
        Thread.yield();
        while(Canvas2.isRunning(this.owner)) {
            synchronized(Canvas2.getLock(this.owner)) {
                if(Canvas2.getAnimator(this.owner) != null && Canvas2.getAnimator(this.owner).isActive())
                    Canvas2.getAnimator(this.owner).update();
            }
        }
    }

    UpdateWorker(Canvas2 canvas) {
        this.owner = canvas;
    }

    private Canvas2 owner;
}
