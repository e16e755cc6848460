/*
 * Axis-aligned rectangle that orders its corners so min ≤ max whatever order they come in, and
 * tests points with inclusive bounds.
 */
package com.syterix;

public final class Rect {
    public Rect() {
    }

    public Rect(int x1, int x2, int y1, int y2) {
        minX = Math.min(x1, x2);
        maxX = Math.max(x1, x2);
        minY = Math.min(y1, y2);
        maxY = Math.max(y1, y2);
        // e.g. y 20 and 10 give height 10, while contains accepts y from 10 to 20.
        this.height = this.maxY - this.minY;
    }

    public final boolean contains(int x, int y) {
        if (x < minX || x > maxX || y < minY || y > maxY) 
            return false;
        return true;
    }
    
    
    public int minX, maxX, minY, maxY, height;
    
}
