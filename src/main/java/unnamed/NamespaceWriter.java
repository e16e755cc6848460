package unnamed;

import java.io.IOException;
import java.io.Writer;

public abstract class NamespaceWriter extends Writer {

    /**
     * Namespace context of the document.
     */
    protected Node namespaces = new Node(null, PropertyNode.EMPTY, null);

    /**
     * Writes an element attribute.
     *
     * @param name the attribute name or qualified name
     * @param value the attribute value
     * @throws IOException - an I/O error occurred.
     */
    public abstract void writeAttribute(String name, String value) throws IOException;

    /**
     * Writes a new namespace-qualified attribute.
     *
     * @param namespace the namespace
     * @param name the attribute name or qualified name
     * @param value the attribute value
     * @throws IOException - an I/O error occurred.
     */
    public final void writeNsAttribute(String namespace, String name, String value) throws IOException {
        if (namespace == null || "".equals(namespace)) {
            writeAttribute(name, value);
        } else {
            // Find prefix for the namespace.
            String prefixForNs = namespaces.style.findKey(namespace);
            if ((prefixForNs == null) || (prefixForNs.equals(""))) {
                // No prefix is mapped to this namespace for this element, so
                // create a new prefix
                int loop = 0;
                // Tries p0, p1, p2 and so on until a prefix is found that is not yet bound in the
                // current scope.
                while (true) {
                    prefixForNs = new StringBuffer().append("p").append(loop++).toString();
                    if (namespaces.style.lookup(prefixForNs) == null) {
                        break;
                    }
                }

                // Bind the new prefix to this namespace within the current frame
                namespaces.style =
                    new PropertyNode(namespaces.style, prefixForNs, namespace);
                writeAttribute(new StringBuffer().append("xmlns:").
                    append(prefixForNs).toString(), namespace);
            }
            StringBuffer fullName = new StringBuffer();
            fullName.append(prefixForNs).append(":").append(name);
            writeAttribute(fullName.toString(), value);
        }
    }

    /**
     * Writes a qualified name through writeNamespace, followed by the
     * namespace declarations that are new relative to the current scope.
     *
     * @param parents the parents
     * @param namespace the namespace
     * @param name the local name
     * @throws IOException - an I/O error occurred.
     */
    public final void writeQualifiedAttribute(
        PropertyNode parents, String namespace, String name)
        throws IOException {
        if (parents == null) {
            parents = namespaces.style;
        }
        if (namespace == null) {
            namespace = "";
        }

        // When the namespace has no prefix, it is bound as the default namespace in a new node
        // local to this element.
        String prefix = parents.findKey(namespace);
        if (prefix == null) {
            parents = new PropertyNode(parents, "", namespace);
            prefix = "";
        }

        String qName = null;
        if (prefix.length() == 0) {
            qName = name;
        } else {
            qName = new StringBuffer().append(prefix).append(':').append(name).toString();
        }
        PropertyNode topMost = namespaces.style;

        // The element name is written before its namespace declarations, which follow as
        // attributes.
        writeNamespace(parents, qName);

        // Walks only the nodes added above the current scope and declares each one that is still
        // the visible binding for its prefix and differs from what the outer scope already maps.
        if (parents != topMost) {
            PropertyNode el = parents;
            do {
                String newprefix = el.getName();
                String nsp = el.getValue();

                if (parents.lookup(newprefix).equals(nsp)) {
                    if (!nsp.equals(topMost.lookup(newprefix))) {
                        // An empty prefix is declared as plain xmlns, any other as xmlns:prefix.
                        String attributePrefix = newprefix.equals("") ? "xmlns" : new StringBuffer().append("xmlns:").append(newprefix).toString();
                        writeAttribute(attributePrefix, nsp);
                    }
                }
                el = el.getParent();
            } while ((el != null) && (el != topMost));
        }
    }


    /**
     * Writes a namespace.
     *
     * @param namespaces - namespace context of the document
     * @param name the namespace qualified name of the item being written
     * @throws IOException - an I/O error occurred.
     */
    protected abstract void writeNamespace(PropertyNode namespaces, String name) throws IOException;

    /**
     * Closes an opened tag.
     *
     * @throws IOException - an I/O error occurred.
     */
    public abstract void closeStartTag() throws IOException;


    /**
     * Writes an element's text value.
     *
     * @param data   the text actually being written
     * @param type   the element value datatype
     * @throws IOException - an I/O error occurred.
     */
    public abstract void writeText(int type, String data) throws IOException;
}
