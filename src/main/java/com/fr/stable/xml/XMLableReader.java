package com.fr.stable.xml;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads an XML document into {@link XMLReadable} objects. The document is parsed with StAX;
 * {@link #readXMLObject} then hands the current element to the readable once as itself
 * ({@link #isAttr()}) and once per child element ({@link #isChildNode()}).
 */
public class XMLableReader {

    private static final XMLInputFactory FACTORY = createFactory();

    private final XMLVersion xmlVersion;
    private Element current;
    /**
     * True at the start, so the first readXML call on the root is the attribute call.
     */
    private boolean atAttr = true;

    private XMLableReader(Element root) {
        this.current = root;
        // Starts at 0, and setByString leaves that when the root has no "xmlVersion" attribute.
        this.xmlVersion = new XMLVersion(0L);
        this.xmlVersion.setByString(root.attrs.get(XMLPrintWriter.VERSION_ATTR));
    }

    /**
     * Parses XML text.
     *
     * @param xml the XML text
     * @return a reader standing on the root element
     * @throws XMLStreamException if the text is not well-formed XML
     */
    public static XMLableReader createXMLableReader(String xml) throws XMLStreamException {
        if (xml == null) {
            throw new XMLStreamException("No XML text");
        }
        return parse(FACTORY.createXMLStreamReader(new StringReader(xml)));
    }

    /**
     * Reads and parses all the text of a reader, then closes it.
     *
     * @param in the reader
     * @return a reader standing on the root element
     * @throws XMLStreamException if reading fails or the text is not well-formed XML
     */
    public static XMLableReader createXMLableReader(Reader in) throws XMLStreamException {
        StringBuilder sb = new StringBuilder();
        // The inner finally closes the reader even when reading fails; IO errors become
        // XMLStreamException, the one type callers handle.
        try {
            try {
                char[] buf = new char[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    sb.append(buf, 0, n);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new XMLStreamException(e.getMessage(), e);
        }
        return createXMLableReader(sb.toString());
    }

    /**
     * Reads and parses all the bytes of a stream, then closes it. The encoding comes from the
     * XML declaration, UTF-8 by default. Returns null if the stream holds only whitespace.
     */
    static XMLableReader createXMLableReader(InputStream in) throws XMLStreamException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bytes.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new XMLStreamException(e.getMessage(), e);
        }
        // The whole stream is held in memory, so it can be tested for blankness before parsing; an
        // empty document would fail with no root element.
        byte[] data = bytes.toByteArray();
        if (isBlank(data)) {
            return null;
        }
        // Handing the parser bytes, not chars, lets it take the encoding from the XML declaration.
        return parse(FACTORY.createXMLStreamReader(new ByteArrayInputStream(data)));
    }

    /**
     * Returns the format version of the document: the root's "xmlVersion" attribute, or what
     * {@link #setXmlVersionByString} last set.
     */
    public XMLVersion getXMLVersion() {
        return xmlVersion;
    }

    /**
     * Sets the document's format version from the text of a version element.
     */
    public void setXmlVersionByString(String version) {
        xmlVersion.setByString(version);
    }

    /**
     * Hands the current element to the readable: once as itself, then once per child element
     * in document order.
     *
     * @param readable the object to read into, may be null
     * @return the readable
     */
    public <T extends XMLReadable> T readXMLObject(T readable) {
        if (readable == null) {
            return null;
        }
        // Saved and restored in finally, so a readXML that calls readXMLObject for a child leaves
        // the reader where it stood, even when it throws.
        Element element = current;
        boolean wasAttr = atAttr;
        try {
            atAttr = true;
            readable.readXML(this);
            // Loops over the saved element's children, since current is moved to each child in
            // turn.
            for (Element child : element.children) {
                current = child;
                atAttr = false;
                readable.readXML(this);
            }
        } finally {
            current = element;
            atAttr = wasAttr;
        }
        return readable;
    }

    /**
     * Tells whether the reader stands on the element being read itself, where its attributes
     * are read.
     */
    public boolean isAttr() {
        return atAttr;
    }

    /**
     * Tells whether the reader stands on a child element of the element being read.
     */
    public boolean isChildNode() {
        return !atAttr;
    }

    public String getTagName() {
        return current.name;
    }

    /**
     * Returns the text of the current element, or null if it has none. Whitespace between child
     * elements doesn't count as text.
     */
    public String getElementValue() {
        if (current.text == null) {
            return null;
        }
        String text = current.text.toString();
        // Whitespace around child elements is the indentation XMLPrintWriter writes; a text-only
        // element keeps its whitespace, so "<a> </a>" gives " ".
        if (!current.children.isEmpty() && text.trim().isEmpty()) {
            return null;
        }
        return text;
    }

    /**
     * Returns an attribute of the current element, or the default if it is missing.
     */
    public String getAttrAsString(String name, String defaultValue) {
        String value = current.attrs.get(name);
        return value == null ? defaultValue : value;
    }

    /**
     * Returns an attribute as a boolean, or the default if it is missing or not true/false.
     */
    public boolean getAttrAsBoolean(String name, boolean defaultValue) {
        String value = current.attrs.get(name);
        if (value != null) {
            // Trimmed and case ignored, so " TRUE " gives true; "yes" gives the default.
            value = value.trim();
            if ("true".equalsIgnoreCase(value)) {
                return true;
            }
            if ("false".equalsIgnoreCase(value)) {
                return false;
            }
        }
        return defaultValue;
    }

    /**
     * Returns an attribute as an int, or the default if it is missing or not a number.
     */
    public int getAttrAsInt(String name, int defaultValue) {
        // Read as a double, then cut toward zero: "2.9" gives 2, "-2.9" gives -2, "NaN" gives 0,
        // and values past the int range give Integer.MAX_VALUE or MIN_VALUE.
        Double d = number(current.attrs.get(name));
        return d == null ? defaultValue : d.intValue();
    }

    /**
     * Returns an attribute as a long, or the default if it is missing or not a number.
     */
    public long getAttrAsLong(String name, long defaultValue) {
        String value = current.attrs.get(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            // Tried as an exact long first, since a double holds integers exactly only up to 2^53;
            // the fallback takes "1e3" as 1000 and "3.7" as 3.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            Double d = number(value);
            return d == null ? defaultValue : d.longValue();
        }
    }

    private static Double number(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean isBlank(byte[] data) {
        int i = 0;
        // Skips the UTF-8 byte order mark, so a file holding only it and whitespace counts as
        // blank.
        if (data.length >= 3 && (data[0] & 0xff) == 0xEF && (data[1] & 0xff) == 0xBB && (data[2] & 0xff) == 0xBF) {
            i = 3;
        }
        for (; i < data.length; i++) {
            byte b = data[i];
            // Only ASCII space, tab, CR and LF count as blank.
            if (b != ' ' && b != '\t' && b != '\r' && b != '\n') {
                return false;
            }
        }
        return true;
    }

    private static XMLableReader parse(XMLStreamReader sr) throws XMLStreamException {
        Element root = null;
        Deque<Element> open = new ArrayDeque<Element>();
        try {
            while (sr.hasNext()) {
                switch (sr.next()) {
                    case XMLStreamConstants.START_ELEMENT:
                        // Namespaces are not resolved; tags and attributes are keyed by their
                        // written name, prefix included, as "p:tag".
                        Element element = new Element(name(sr.getPrefix(), sr.getLocalName()));
                        for (int i = 0; i < sr.getAttributeCount(); i++) {
                            element.attrs.put(name(sr.getAttributePrefix(i), sr.getAttributeLocalName(i)),
                                    sr.getAttributeValue(i));
                        }
                        if (open.isEmpty()) {
                            root = element;
                        } else {
                            open.peek().children.add(element);
                        }
                        open.push(element);
                        break;
                    case XMLStreamConstants.END_ELEMENT:
                        open.pop();
                        break;
                    case XMLStreamConstants.CHARACTERS:
                    case XMLStreamConstants.CDATA:
                    case XMLStreamConstants.SPACE:
                        // Text before or after the root element is dropped.
                        if (!open.isEmpty()) {
                            Element e = open.peek();
                            if (e.text == null) {
                                e.text = new StringBuilder();
                            }
                            // Text can come in several events, split around child elements, so it
                            // is appended: "<a>x<b/>y</a>" gives "xy" for a.
                            e.text.append(sr.getText());
                        }
                        break;
                    default:
                        break;
                }
            }
        } finally {
            sr.close();
        }
        if (root == null) {
            throw new XMLStreamException("The document has no root element");
        }
        return new XMLableReader(root);
    }

    private static String name(String prefix, String localName) {
        return prefix == null || prefix.isEmpty() ? localName : prefix + ":" + localName;
    }

    private static XMLInputFactory createFactory() {
        XMLInputFactory factory = XMLInputFactory.newDefaultFactory();
        // No DTD is processed and no external entity is fetched while parsing.
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, Boolean.FALSE);
        // Coalescing merges adjacent text and CDATA into one event.
        factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
        return factory;
    }

    /**
     * One parsed element: its name, attributes in document order, child elements and own text.
     */
    private static final class Element {

        private final String name;
        private final Map<String, String> attrs = new LinkedHashMap<String, String>();
        private final List<Element> children = new ArrayList<Element>();
        private StringBuilder text;

        private Element(String name) {
            this.name = name;
        }
    }
}
