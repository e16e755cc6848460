/*
 * Parses data-file XML into a tree whose elements are all DataNodes: kDOM calls createElement for
 * each element it builds, so the casts in getRoot and findRoot hold, and load reports a parse
 * error as an IOException that carries only the parser's message.
 */
package unnamed;

import java.io.IOException;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A parsed data file whose elements are DataNodes.
 */
public final class DataFile extends Document {

    public final void load(DataReader reader) throws IOException {
        try {
            parse(reader);
        } catch (XmlPullParserException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * The root element when it has that name, otherwise null.
     */
    public final DataNode findRoot(String name) {
        DataNode root = getRoot();
        // Only the root is checked; a root with another name gives null, and its children are not
        // searched.
        return name.equals(root.getName()) ? root : null;
    }

    public final DataNode getRoot() {
        return (DataNode) getRootElement();
    }

    public final Element createElement(String namespace, String name) {
        DataNode node = new DataNode();
        // A null namespace is stored as an empty one.
        node.setNamespace(namespace == null ? "" : namespace);
        node.setName(name);
        return node;
    }
}
