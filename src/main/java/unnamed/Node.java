/*
 * Holds a parent link, a PropertyNode style and a label, all as public fields.
 */
package unnamed;

public final class Node {
	
	public Node(Node parent, PropertyNode style, String text) {
		super();
		
		this.parent = parent;
		this.style = style;
		this.label = text;
	}
	
	public Node parent;
	public PropertyNode style;
	public String label;

}
