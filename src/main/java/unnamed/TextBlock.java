/*
 * Collects Segment entries in the order they are added and joins their texts into one
 * newline-separated string; the offsets, cursor and x/y are plain values that callers set and
 * read.
 */
package unnamed;

/**
 * Holds Segment entries plus a title, link and phone offsets, cursor, and the place's map
 * coordinates x and y; all integer fields start at -1.
 */
public final class TextBlock {
    
    private String text = "";

    private Segment[] entries;

    public int linkOffset = -1;
    public int numberOffset = -1;
    public int phoneIndex = -1;
    public int phoneOffset = -1;
    
    private int cursor = -1;
    private int y = -1;
    private int x = -1;

    public TextBlock() {
    	entries = new Segment[0];
    }
    
    
    /**
     * A null text set through setText reads back as an empty string.
     */
    public final String getText() {
        return this.text != null ? this.text : "";
    }

    public final void setText(String text) {
        this.text = text;
    }
    
    
    public final int getCount() {
        return this.entries.length;
    }

    /**
     * Indexes below 0 or at or past getCount() return null instead of throwing.
     */
    public final Segment getEntry(int i) {
        return i < this.entries.length && i>=0 ? this.entries[i]
                                                    : null;
    }
    
    
    /**
     * Null entries are skipped; every add copies the whole array into one a slot longer, so n adds
     * do about n²/2 element copies.
     */
    public final void addEntry(Segment entry) {
        if (entry != null) {
            Segment[] entries = new Segment[this.entries.length + 1];
            for (int i = 0; i < this.entries.length; ++i) {
                entries[i] = this.entries[i];
            }
            
            entries[this.entries.length] = entry;
            
            this.entries = entries;
        }
    }
    
    
    public final int getCursor() {
        return this.cursor;
    }

    public final void setCursor(int cursor) {
        this.cursor = cursor;
    }

    
    public final String joinText() {
        StringBuffer text = new StringBuffer();
        // For entries "a", "b", "c" the result is "a\nb\nc": a newline goes only between entries
        // and none after the last, and no entries give an empty string.
        for (int i = 0; i < this.entries.length; ++i) {
            text.append(this.entries[i].getText());
            
            // line break between entries
            if (i < this.entries.length-1) {
                text.append("\n");
            }
        }
        return text.toString();
    }
    
    
    public final int getY() {
        return y;
    }

    public final void setY(int y) {
        this.y = y;
    }
    
    
    public final int getX() {
        return x;
    }

    public final void setX(int x) {
        this.x = x;
    }

}
