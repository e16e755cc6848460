/*
 * Builds the canvas's on-screen controls in one pass: link and call buttons, two soft keys sharing
 * a composed image, scroll arrows, a title bar and a menu bar. All but the menu bar are appended
 * to the overlays vector. After either caught exception the tail still calls computeLayout,
 * hideLoading, markReady and setScreenFor and then repaints, so the canvas leaves its loading
 * state even if an image fails to load.
 */
package com.syterix;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.MenuLoader;

final class ScreenInitializer implements Runnable {

    ScreenInitializer(Canvas2 canvas2) {
        this.owner = canvas2;
    }

    public final void run() {
        try {
            // Both content buttons start at (-1, -1), hidden, and both use FIRE as their key code.
            Canvas2.setLinkButton(this.owner, new Button(-1, -1, Graphics.TOP | Graphics.LEFT, Image.createImage(MenuLoader.getGlobalString("img.icons.browse")), Canvas.FIRE, null));
            Canvas2.setCallButton(this.owner, new Button(-1, -1, Graphics.TOP | Graphics.LEFT, Image.createImage(MenuLoader.getGlobalString("img.icons.phone")), Canvas.FIRE, null));
            Canvas2.getLinkButton(this.owner).setVisible(false);
            Canvas2.getCallButton(this.owner).setVisible(false);
            // The line height is three pixels less than the text font height.
            Canvas2.setLineHeight(this.owner, Canvas2.getTextFont().getHeight() - 3);

            Image middle = Image.createImage(MenuLoader.getGlobalString("img.buttons.button_middle_side"));
            Image right = Image.createImage(MenuLoader.getGlobalString("img.buttons.button_right_side"));
            Image left = Image.createImage(MenuLoader.getGlobalString("img.buttons.button_left_side"));

            // The left, middle and right side images are combined into one image half the screen
            // wide, which both soft keys use.
            Image softKeyImage = Canvas2.composeImages(this.owner, left, middle, right, this.owner.getWidth() / 2);
            Canvas2.setScrollBar(this.owner, new ScrollButtons(1, 6));

            Font font = Canvas2.captionFont;
            // Centres the label text on the soft-key image at the bottom edge; e.g. screen 320,
            // image 30, font 14 gives 320 - 30 + 15 - 7 = 298.
            int labelY = this.owner.getHeight() - softKeyImage.getHeight() + softKeyImage.getHeight() / 2 - font.getHeight() / 2;

            // The left button takes the left half; the right button uses the same anchor from
            // the screen's centre.
            Canvas2.setLeftButton(this.owner, new Button(0, this.owner.getHeight(), Graphics.BOTTOM | Graphics.LEFT, softKeyImage, this.owner.leftKeyCode, null));

            Canvas2.getLeftButton(this.owner).setLabel(5, labelY, Graphics.TOP | Graphics.LEFT, null, font);


            Canvas2.setRightButton(this.owner, new Button(this.owner.getWidth() / 2, this.owner.getHeight(), Graphics.BOTTOM | Graphics.LEFT, softKeyImage, this.owner.rightKeyCode, null));
            // The right label is aligned 5 pixels from the edge.
            Canvas2.getRightButton(this.owner).setLabel(this.owner.getWidth() - 5, labelY, Graphics.TOP | Graphics.RIGHT, null, font);
            // Vector keeps insertion order: call, link, scroll arrows, left, right, then the title
            // bar.
            Canvas2.getOverlays(this.owner).addElement(Canvas2.getCallButton(this.owner));
            Canvas2.getOverlays(this.owner).addElement(Canvas2.getLinkButton(this.owner));
            Canvas2.getOverlays(this.owner).addElement(Canvas2.getScrollBar(this.owner));
            Canvas2.getOverlays(this.owner).addElement(Canvas2.getLeftButton(this.owner));
            Canvas2.getOverlays(this.owner).addElement(Canvas2.getRightButton(this.owner));

            Canvas2.setStatusBar(this.owner, new TitleBar(this.owner.getWidth(), Canvas2.bodyFont));
            Canvas2.getOverlays(this.owner).addElement(Canvas2.getStatusBar(this.owner));

            // The menu bar is narrowed by the arrow width plus 4 px; e.g. a 240 px screen with 16
            // px arrows gives 220.
            Canvas2.setScroller(this.owner, new MenuBar(this.owner.getWidth() - Canvas2.getScrollBar(this.owner).buttonWidth - 2 - 2));

            Canvas2.getScroller(this.owner).font = Canvas2.captionFont;
        }
        catch(IOException ioexception) {
            // A failure is only printed, and the rest of the try block is skipped, so later
            // controls stay unset.
            ioexception.printStackTrace();
        }
        catch(NullPointerException nullpointerexception) {
            nullpointerexception.printStackTrace();
        }
        Canvas2.computeLayout(this.owner);
        Canvas2.hideLoading(this.owner, false);
        Canvas2.markReady(this.owner, true);
        Canvas2.setScreenFor(this.owner, 0);
        this.owner.repaint();
    }

    private Canvas2 owner;
}
