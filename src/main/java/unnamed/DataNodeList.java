package unnamed;

/**
 * The element children of a node, read by index.
 */
public interface DataNodeList {
    /**
     * In DataNode this count includes text children, not only elements.
     */
    int getChildCount();

    DataNode getElement(int i);
}
