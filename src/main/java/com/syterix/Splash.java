/*
 * Full-screen white canvas that shows a logo image and two lines of text, then hands over to a
 * GuideController. The constructor starts a SplashLoader thread, which reads and advances frame,
 * sets the logo and repaints. paint shows only the white background until the first logo arrives.
 * The static accessors take the splash as an argument, which is how SplashLoader reaches the
 * private fields.
 */
package com.syterix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GuideController;
import unnamed.MenuLoader;

public final class Splash extends Canvas {
	
	public Splash(GuideController controller, String top, String bottom)
	{
	    setFullScreenMode(true);
	    listener = controller;
	    topText = top;
	    bottomText = bottom;
	    
	    // Bold, small variant of the default font face, used for both text lines.
	    font = Font.getFont(Font.getDefaultFont().getFace(), Font.STYLE_BOLD, Font.SIZE_SMALL);
	    // Starts at 1, and SplashLoader stops once frame reaches 2, so one logo frame is loaded.
	    frame = 1;
	    // Centre point for the logo, taken from the size after switching to full-screen mode.
	    logoX = (this.getWidth() / 2);
	    logoY = (this.getHeight() / 2);
	    Thread thread = new Thread(new SplashLoader(this));
	    thread.start();
	}

    protected final void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        if(logo != null) {
            g.setColor(0x3a75c4);
            g.setFont(font);
            g.drawImage(logo, logoX, logoY, Graphics.HCENTER | Graphics.VCENTER);
            // Top text sits one font height above the bottom margin,
            // bottom text two heights above.
            g.drawString(topText, getWidth() / 2, (getHeight() - 6) - font.getHeight(), Graphics.TOP | Graphics.HCENTER);
            g.drawString(bottomText, getWidth() / 2, (getHeight() - 6) - 2 * font.getHeight(), Graphics.TOP | Graphics.HCENTER);
        }
    }

    static int getFrame(Splash splash) {
        return splash.frame;
    }

    static String getIniText() {
        return iniText;
    }

    static void setFrame(Splash splash, int i) {
        splash.frame = i;
    }

    static String getFinText() {
        return finText;
    }

    static void setLogo(Splash splash, Image image) {
        splash.logo = image;
    }

    static GuideController getListener(Splash splash) {
        return splash.listener;
    }

    private Image logo;
    private int logoX;
    private int logoY;
    private int frame;
    /**
     * Prefix and suffix placed around the frame number to build the logo's resource name.
     */
    private static final String iniText = MenuLoader.getGlobalString("img.logo.ini");
    private static final String finText = MenuLoader.getGlobalString("img.logo.fin");
    private GuideController listener;
    private String topText;
    private String bottomText;
    private Font font;
}
