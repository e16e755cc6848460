package unnamed;

import org.kxml2.kdom.Element;

/**
 * An element of a data file: name, attributes, and text and element children.
 */
public class DataNode extends Element implements DataNodeList {

    /**
     * The first child element with that name, or null.
     */
    public final DataNode findElement(String name) {
        // A null namespace makes kxml match the name in any namespace.
        int i = indexOf(null, name, 0);
        return i < 0 ? null : getElement(i);
    }

    /**
     * The attribute as a name and value pair, or null when it is absent.
     */
    public final PropertyNode getAttribute(String name) {
        // With a null namespace the attribute is matched by name alone.
        String value = getAttributeValue(null, name);
        return value == null ? null : new PropertyNode(null, name, value);
    }

    /**
     * The node's own text children joined; "" when it has none.
     */
    public final String getText() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < getChildCount(); i++) {
            // Text inside child elements is not included.
            if (isText(i)) {
                sb.append(getText(i));
            }
        }
        return sb.toString();
    }

    public final DataNode getElement(int i) {
        // The cast holds for elements made by DataFile.createElement.
        return (DataNode) super.getElement(i);
    }
}
