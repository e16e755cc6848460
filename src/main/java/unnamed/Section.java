/*
 * Keeps a named array of Item objects, with reads and writes that check bounds rather than
 * throwing on bad indexes.
 */
package unnamed;

public final class Section {

    private String name;

    private Item[] elements;

    public Section() {
        this("", "", 0);
    }
    
    private Section(String name, String title, int items) {
        this.name = name;

        this.elements = new Item[0];
        for (int i = 0; i < this.elements.length; ++i) {
            this.elements[i] = new Item();
        }
    }
    
    
    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }
    
    
    /**
     * A null array is replaced by an empty one, so getCount and getItem never meet a null array.
     */
    public final void setItems(Item[] items) {
        this.elements = items;
        
        if (this.elements == null) {
            this.elements = new Item[0];
        }
    }
    
    
    public final int getCount() {
        return this.elements.length;
    }

    /**
     * Indexes below 0 or at or past the length return null instead of throwing.
     */
    public final Item getItem(int i) {
        return i < this.elements.length && i>=0 ? this.elements[i]
                                                    : null;
    }
    
    /**
     * Writes outside 0..length-1 are dropped, and a null item is stored as a new Item.
     */
    public final void setItem(Item item, int pos) {
        if (pos < this.elements.length && pos>=0) {
            if (item == null) {
                item = new Item();
            }
            this.elements[pos] = item;
        }
    }
    
}
