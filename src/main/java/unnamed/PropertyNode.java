/*
 * Name/value nodes, each linked to a parent, form a chain that is searched from a node up to its
 * root. A nearer node hides any ancestor with the same name.
 */
package unnamed;

public final class PropertyNode {
	public static final PropertyNode EMPTY = new PropertyNode(null, "", "");
	
	private String value;
	private String name;
	private PropertyNode parent;
	
	public PropertyNode(PropertyNode parent, String name, String value) {
		this.parent = parent;
		this.name = name;
		this.value = value;
	}
	
	public final String getValue() {
		return value;
	}
	
	public final String getName() {
		return name;
	}
	
	public final PropertyNode getParent() {
		return parent;
	}
	
	/**
	 * Returns the value of the nearest node with this name, or null.
	 */
	public final String lookup(String name) {
		PropertyNode cur = this;
		do {
			if(name.equals(cur.name)) {
				return cur.value;
			}
		} while((cur = cur.parent) != null);
		
		return null;
	}
	
	/**
	 * A name counts only if lookup from this node gives back the same value. With root a=1 and
	 * child a=2, findKey("1") called on the child returns null.
	 */
	public final String findKey(String value) {
		PropertyNode cur = this;
		do {
			if(value.equals(cur.value)) {
				if(value.equals(lookup(cur.name))) {
					return cur.name;
				}
			}
		} while((cur = cur.parent) != null);
		
		return null;
	}
}
