/*
 * Turns the owning canvas's current game action into either map panning or stepping through the
 * current item's text, reading and writing all canvas state through Canvas2's static accessors.
 * update is the entry point, and each directional branch starts with pause, which syncs the action
 * state and then either consumes a dirty flag or sleeps 60 ms, pacing repeated calls. In item
 * mode, canAct can refuse a step shortly after a touch while a link or call button is visible. A
 * bit field of pending flags decides which button is hidden and which entry is selected next.
 */
package com.syterix;

import java.io.IOException;
import java.util.Date;

import javax.microedition.lcdui.Canvas;

class InputHandler {

    /**
     * While the map is shown the actions pan it by 4 pixels; otherwise actions step through
     * the current item's text.
     */
    public void update() {
        // A non-null map view selects map mode, and each direction moves it 4 pixels through
        // scrollTo; e.g. UP from (10, 20) asks for (10, 16).
        if(Canvas2.getMapView(this.owner) != null) {
            if(Canvas2.getAction(this.owner) == Canvas.UP) {
                pause();
                try {
                    // An IOException from scrollTo is swallowed, so that step skips the repaint
                    // but still reaches the dirty-flag clear below.
                    Canvas2.getMapView(this.owner).scrollTo(Canvas2.getMapView(this.owner).getX(), Canvas2.getMapView(this.owner).getY() - 4);
                    this.owner.repaint();
                }
                catch(IOException ioexception) {
                }
            } else if(Canvas2.getAction(this.owner) == Canvas.DOWN) {
                pause();
                try {
                    Canvas2.getMapView(this.owner).scrollTo(Canvas2.getMapView(this.owner).getX(), Canvas2.getMapView(this.owner).getY() + 4);
                    this.owner.repaint();
                }
                catch(IOException ioexception1) {
                }
            } else if(Canvas2.getAction(this.owner) == Canvas.LEFT) {
                pause();
                try {
                    Canvas2.getMapView(this.owner).scrollTo(Canvas2.getMapView(this.owner).getX() - 4, Canvas2.getMapView(this.owner).getY());
                    this.owner.repaint();
                }
                catch(IOException ioexception2) {
                }
            } else if(Canvas2.getAction(this.owner) == Canvas.RIGHT) {
                pause();
                try {
                    Canvas2.getMapView(this.owner).scrollTo(Canvas2.getMapView(this.owner).getX() + 4, Canvas2.getMapView(this.owner).getY());
                    this.owner.repaint();
                }
                catch(IOException ioexception3) {
                }
            }
            // Map handling ends here, so the item branch does not also run.
            Canvas2.clearDirty(this.owner, false);
            return;
        }
        // Item mode needs a current item; with neither a map view nor an item, update does
        // nothing.
        if(Canvas2.getCurrentItem(this.owner) != null) {
            if(Canvas2.getAction(this.owner) == Canvas.UP) {
                pause();
                // When canAct refuses, nothing but pause has happened: no flag changes and no
                // repaint.
                if(canAct()) {
                    // One high flag bit is handled per press, checked in the order 0x80, 0x200,
                    // 0x100; each mask such as 0xffffff7f clears just that bit.
                    if((Canvas2.getPendingFlags(this.owner) & 0x80) != 0) {
                        Canvas2.getCallButton(this.owner).setVisible(false);
                        Canvas2.setPendingFlags(this.owner, Canvas2.getPendingFlags(this.owner) & 0xffffff7f);

                        // Low bit 1 is cleared only when the text isn't paged and the item has
                        // neither a link nor a number offset (both -1), which makes the phone
                        // entry eligible again on the next DOWN.
                        if(!Canvas2.isPaged(this.owner) && Canvas2.getCurrentItem(this.owner).linkOffset == -1 && Canvas2.getCurrentItem(this.owner).numberOffset == -1)
                            Canvas2.setPendingFlags(this.owner, Canvas2.getPendingFlags(this.owner) & 0xfffffffe);
                    } else if((Canvas2.getPendingFlags(this.owner) & 0x200) != 0) {
                        Canvas2.setPendingFlags(this.owner, Canvas2.getPendingFlags(this.owner) & 0xfffffdff);
                        Canvas2.getLinkButton(this.owner).setVisible(false);

                        // The masks 0xfffffffe, 0xfffffffd and 0xfffffffb clear bits 1, 2 and 4
                        // together, so all three entries can be selected again.
                        if(!Canvas2.isPaged(this.owner) && Canvas2.getCurrentItem(this.owner).numberOffset == -1) {
                            Canvas2.setPendingFlags(this.owner, Canvas2.getPendingFlags(this.owner) & 0xfffffffe);
                            Canvas2.setPendingFlags(this.owner, Canvas2.getPendingFlags(this.owner) & 0xfffffffd);
                            Canvas2.setPendingFlags(this.owner, Canvas2.getPendingFlags(this.owner) & 0xfffffffb);
                        }
                    } else if((Canvas2.getPendingFlags(this.owner) & 0x100) != 0) {
                        Canvas2.setPendingFlags(this.owner, Canvas2.getPendingFlags(this.owner) & 0xfffffeff);
                        Canvas2.getCallButton(this.owner).setVisible(false);

                        // For 0x100 the reset depends only on the text not being paged, not on the
                        // item's offsets.
                        if(!Canvas2.isPaged(this.owner)) {
                            Canvas2.setPendingFlags(this.owner, Canvas2.getPendingFlags(this.owner) & 0xfffffffe);
                            Canvas2.setPendingFlags(this.owner, Canvas2.getPendingFlags(this.owner) & 0xfffffffd);
                            Canvas2.setPendingFlags(this.owner, Canvas2.getPendingFlags(this.owner) & 0xfffffffb);
                        }
                    }
                    if(Canvas2.isPaged(this.owner)) {
                        if(Canvas2.getFirstLine(this.owner) != 1)
                            Canvas2.setFirstLine(this.owner, Canvas2.getFirstLine(this.owner) - 1);
                        Canvas2.getScrollBar(this.owner).upPressed = Canvas2.getFirstLine(this.owner) > 1;
                        Canvas2.getScrollBar(this.owner).downPressed = Canvas2.getFirstLine(this.owner) + 1 < Canvas2.getLineCount(this.owner);
                    }
                    this.owner.repaint();
                }
            } else if(Canvas2.getAction(this.owner) == Canvas.DOWN) {
                pause();
                if(canAct()) {
                    // DOWN clears the same high bit as UP, but its low-bit resets differ: for
                    // 0x200 it clears bits 2 and 1 but not 4, and for 0x100 it clears 0x100, 4, 1
                    // and 2 while hiding both buttons.
                    if((Canvas2.getPendingFlags(this.owner) & 0x80) != 0) {
                        Canvas2.setPendingFlags(this.owner, Canvas2.getPendingFlags(this.owner) & 0xffffff7f);
                        Canvas2.getCallButton(this.owner).setVisible(false);
                        if(!Canvas2.isPaged(this.owner) && Canvas2.getCurrentItem(this.owner).linkOffset == -1 && Canvas2.getCurrentItem(this.owner).numberOffset == -1)
                            Canvas2.setPendingFlags(this.owner, Canvas2.getPendingFlags(this.owner) & 0xfffffffe);
                    } else if((Canvas2.getPendingFlags(this.owner) & 0x200) != 0) {
                        Canvas2.setPendingFlags(this.owner, Canvas2.getPendingFlags(this.owner) & 0xfffffdff);
                        Canvas2.getLinkButton(this.owner).setVisible(false);
                        if(!Canvas2.isPaged(this.owner) && Canvas2.getCurrentItem(this.owner).numberOffset == -1) {
                            Canvas2.getCallButton(this.owner).setVisible(false);
                            Canvas2.getLinkButton(this.owner).setVisible(false);
                            Canvas2.setPendingFlags(this.owner, Canvas2.getPendingFlags(this.owner) & 0xfffffffd);
                            Canvas2.setPendingFlags(this.owner, Canvas2.getPendingFlags(this.owner) & 0xfffffffe);
                        }
                    } else if((Canvas2.getPendingFlags(this.owner) & 0x100) != 0) {
                        Canvas2.setPendingFlags(this.owner, Canvas2.getPendingFlags(this.owner) & 0xfffffeff);
                        Canvas2.getCallButton(this.owner).setVisible(false);
                        if(!Canvas2.isPaged(this.owner)) {
                            Canvas2.getLinkButton(this.owner).setVisible(false);
                            Canvas2.getCallButton(this.owner).setVisible(false);
                            Canvas2.setPendingFlags(this.owner, Canvas2.getPendingFlags(this.owner) & 0xfffffeff);
                            Canvas2.setPendingFlags(this.owner, Canvas2.getPendingFlags(this.owner) & 0xfffffffb);
                            Canvas2.setPendingFlags(this.owner, Canvas2.getPendingFlags(this.owner) & 0xfffffffe);
                            Canvas2.setPendingFlags(this.owner, Canvas2.getPendingFlags(this.owner) & 0xfffffffd);
                        }
                    }
                    // At most one entry is selected: the first of phone, link and number whose low
                    // bit is clear, whose index or offset is not -1 and whose offset is at or
                    // beyond the scroll offset. Selecting ORs in both its low bit and its high
                    // bit, e.g. 0x81 = 0x80 | 1 for the phone entry.
                    if((Canvas2.getPendingFlags(this.owner) & 1) == 0 && Canvas2.getCurrentItem(this.owner).phoneIndex != -1 && Canvas2.getScrollOffset(this.owner) <= Canvas2.getCurrentItem(this.owner).phoneOffset)
                        Canvas2.setPendingFlags(this.owner, Canvas2.getPendingFlags(this.owner) | 0x81);
                    else
                    if((Canvas2.getPendingFlags(this.owner) & 2) == 0 && Canvas2.getCurrentItem(this.owner).linkOffset != -1 && Canvas2.getScrollOffset(this.owner) <= Canvas2.getCurrentItem(this.owner).linkOffset)
                        Canvas2.setPendingFlags(this.owner, Canvas2.getPendingFlags(this.owner) | 0x202);
                    else
                    if((Canvas2.getPendingFlags(this.owner) & 4) == 0 && Canvas2.getCurrentItem(this.owner).numberOffset != -1 && Canvas2.getScrollOffset(this.owner) <= Canvas2.getCurrentItem(this.owner).numberOffset)
                        Canvas2.setPendingFlags(this.owner, Canvas2.getPendingFlags(this.owner) | 0x104);
                    if(Canvas2.isPaged(this.owner))
                        if(Canvas2.getScrollBar(this.owner).downPressed) {
                            Canvas2.setFirstLine(this.owner, Canvas2.getFirstLine(this.owner) + 1);
                            Canvas2.getScrollBar(this.owner).upPressed = Canvas2.getFirstLine(this.owner) > 1;
                            Canvas2.getScrollBar(this.owner).downPressed = Canvas2.getFirstLine(this.owner) + 1 < Canvas2.getLineCount(this.owner);
                        }
                    this.owner.repaint();
                }
            }
        }
    }

    /**
     * The argument is ignored, so active only ever becomes true.
     */
    public void setActive(boolean active) {
        this.active = true;
    }

    public boolean isActive() {
        return active;
    }

    public InputHandler(Canvas2 canvas2) {
        this.owner = canvas2;
        this.active = true;
    }

    /**
     * Each directional step calls this first; an interrupted sleep is ignored and the step goes
     * on.
     */
    private void pause() {
        Canvas2.syncActionState(this.owner);
        if(Canvas2.isDirty(this.owner))
            Canvas2.clearDirty(this.owner, false);
        else
            try {
                Thread.sleep(60L);
            }
            catch(InterruptedException interruptedexception) {
            }
    }

    // Blocks repeated actions within 300 ms of the last touch while a link or phone button is shown.
    private boolean canAct() {
        boolean allowed = true;
        // Both checks use the same 300 ms window; e.g. a touch at t = 1000 blocks steps until t =
        // 1300 if either button is visible.
        long now = (new Date()).getTime();
        if(Canvas2.getLinkButton(this.owner).isVisible() && now - Canvas2.getLastTouch(this.owner) < 300L)
            allowed = false;
        if(Canvas2.getCallButton(this.owner).isVisible() && now - Canvas2.getLastTouch(this.owner) < 300L)
            allowed = false;

        return allowed;
    }

    /**
     * Read back by isActive; it is true from construction on.
     */
    private boolean active;

    /**
     * Canvas whose state every method here reads and writes through Canvas2's static accessors.
     */
    final Canvas2 owner;
}
