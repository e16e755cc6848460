/*
 * A kXML pull parser fed from a Reader when it is built; setInput's XmlPullParserException becomes
 * an IOException, as in DataFile.load.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The XML parser a DataFile loads from.
 */
public final class DataReader extends KXmlParser {

    public DataReader(Reader reader) throws IOException {
        try {
            setInput(reader);
        } catch (XmlPullParserException e) {
            throw new IOException(e.getMessage());
        }
    }
}
