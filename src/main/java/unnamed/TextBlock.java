package unnamed;

/**
 * Holds Segment entries plus a text, link and phone offsets, cursor, index and indent; all integer fields start
 * at -1.
 */
public final class TextBlock {
    
    private String text = "";

    private Segment[] elements;

    public int linkOffset = -1;
    public int numberOffset = -1;
    public int phoneIndex = -1;
    public int phoneOffset = -1;
    
    private int pointer = -1;
    private int index = -1;
    private int indent = -1;

    public TextBlock() {
    	elements = new Segment[0];
    }
    
    
    public final String getText() {
        // Never returns null, even after setText(null).
        return this.text != null ? this.text : "";
    }

    public final void setText(String text) {
        this.text = text;
    }
    
    
    public final int getCount() {
        return this.elements.length;
    }

    public final Segment getEntry(int i) {
        return i < this.elements.length && i>=0 ? this.elements[i]
                                                    : null;
    }
    
    
    /**
     * Null entries are ignored; every add copies the array, so building n entries costs O(n²)
     * copies.
     */
    public final void addEntry(Segment entry) {
        if (entry != null) {
            Segment[] elements = new Segment[this.elements.length + 1];
            for (int i = 0; i < this.elements.length; ++i) {
                elements[i] = this.elements[i];
            }
            
            elements[this.elements.length] = entry;
            
            this.elements = elements;
        }
    }
    
    
    public final int getCursor() {
        return this.pointer;
    }

    public final void setCursor(int cursor) {
        this.pointer = cursor;
    }

    
    /**
     * Entries are joined by a single "\n", with none after the last; an empty block gives "".
     */
    public final String joinText() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < this.elements.length; ++i) {
            text.append(this.elements[i].getText());
            
            // line break between entries
            if (i < this.elements.length-1) {
                text.append("\n");
            }
        }
        return text.toString();
    }
    
    
    public final int getIndex() {
        return index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }
    
    
    public final int getIndent() {
        return indent;
    }

    public final void setIndent(int indent) {
        this.indent = indent;
    }

}
