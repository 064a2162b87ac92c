// Stand-in for the toolkit's XML tag reader; the JDK's StAX parser reads the XML.
package beldetia.marvin.io.formats;

import beldetia.marvin.io.PositionedInputStream;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads the tags of an XML stream one at a time. An empty element is one tag that is both single
 * and closing; the XML declaration, comments and text are skipped.
 */
public class XmlImport {

    private XMLStreamReader reader;
    /** An event read ahead while looking for the end of an empty element, or -1. */
    private int pushedBack = -1;
    private boolean closing;
    private boolean single;
    private final Map<String, String> attributes = new HashMap<String, String>();

    public void initImport(PositionedInputStream is) throws IOException {
        try {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            reader = factory.createXMLStreamReader(is);
        } catch (XMLStreamException e) {
            throw new IOException(e);
        }
    }

    /**
     * Moves to the next tag with the given name, or to the next tag of any name when name is
     * null.
     *
     * @return the name of the tag, or null at the end of the document
     */
    public String readNextTag(String name) throws IOException {
        try {
            while (true) {
                int event = pushedBack >= 0 ? pushedBack : reader.next();
                pushedBack = -1;
                if (event == XMLStreamConstants.END_DOCUMENT) {
                    return null;
                }
                if (event != XMLStreamConstants.START_ELEMENT && event != XMLStreamConstants.END_ELEMENT) {
                    continue;
                }
                String tag = reader.getLocalName();
                attributes.clear();
                closing = event == XMLStreamConstants.END_ELEMENT;
                single = false;
                if (!closing) {
                    for (int i = 0; i < reader.getAttributeCount(); i++) {
                        attributes.put(reader.getAttributeLocalName(i), reader.getAttributeValue(i));
                    }
                    int next = reader.next();
                    single = next == XMLStreamConstants.END_ELEMENT;
                    closing = single;
                    pushedBack = single ? -1 : next;
                }
                if (name == null || name.equals(tag)) {
                    return tag;
                }
            }
        } catch (XMLStreamException e) {
            throw new IOException(e);
        }
    }

    /**
     * @return true for an end tag or an empty element
     */
    public boolean isTagClosing() {
        return closing;
    }

    /**
     * @return true for an empty element
     */
    public boolean isTagSingle() {
        return single;
    }

    /**
     * @return the value of an attribute of the current start tag, or null
     */
    public String getTagProperty(String name) {
        return attributes.get(name);
    }
}
