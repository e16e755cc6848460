/*
 * Contract for on-screen elements that paint themselves onto a given Graphics.
 */
package com.syterix;

import javax.microedition.lcdui.Graphics;

public interface Drawable {
	 void draw(Graphics g);
}
