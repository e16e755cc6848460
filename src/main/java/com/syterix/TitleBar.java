/*
 * Top strip that tiles a border image across its width, draws a small icon at the right and, when
 * one is set, a title at the left. The constructor fixes the text position, height and tile count.
 * visible starts false, so draw paints only after setVisible(true).
 */
package com.syterix;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ImageScaler;
import unnamed.MenuLoader;

public final class TitleBar implements Drawable {
    public void setTitle(String s) {
        title = s;
    }

    public void setVisible(boolean flag) {
        visible = flag;
    }

    public TitleBar(int width, Font font) {
        this.width = width;
        this.font = font;
        textX = 3;
        int halfFontHeight = font.getHeight() / 2;
        // Centres the text on the border image; e.g. a 30 px image and a 14 px font give 15 - 7 =
        // 8. When centring gives 0 or less, textY falls back to 14 plus the part of the font below
        // its baseline.
        textY = borderImage.getHeight() / 2 - halfFontHeight;
        if(textY <= 0)
            textY = 14 + (font.getHeight() - font.getBaselinePosition());
        height = borderImage.getHeight();
        // Rounds up so a partial last tile covers the edge; e.g. width 240 with a 50 px tile gives
        // 4 + 1 = 5 tiles.
        repeatCount = width / borderImage.getWidth() + (width % borderImage.getWidth() == 0 ? 0 : 1);
    }

    public void draw(Graphics g) {
        if(visible) {
            int x = 0;
            int tileWidth = borderImage.getWidth();
            for(int k = 0; k < repeatCount; k++) {
                g.drawImage(borderImage, x, 0, Graphics.TOP | Graphics.LEFT);
                x += tileWidth;
            }

            // The icon sits 2 pixels in from the right edge.
            g.drawImage(iconImage, width - 2, 2, Graphics.TOP | Graphics.RIGHT);
            if(title != null) {
                g.setColor(0x3a75c4);
                g.setFont(font);
                g.drawString(title, textX, textY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private String title;
    public int height;
    private int width;
    private int textX;
    private int textY;
    private Font font;
    private int repeatCount;
    private boolean visible;
    private static final Image iconImage = ImageScaler.loadImage(MenuLoader.getGlobalString("img.icons.small_icon"));
    private static final Image borderImage = ImageScaler.loadImage(MenuLoader.getGlobalString("img.buttons.topborder"));

}
