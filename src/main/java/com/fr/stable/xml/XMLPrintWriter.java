package com.fr.stable.xml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Writes XML elements, attributes and text to a Writer, one element at a time:
 * {@code startTAG("A").attr("x", 1).textNode("t").end()}. The root element also gets an
 * "xmlVersion" attribute with {@link XMLVersion#CURRENT}. Write errors are thrown as
 * {@link UncheckedIOException}.
 */
public class XMLPrintWriter {

    /**
     * The root attribute that holds the format version.
     */
    static final String VERSION_ATTR = "xmlVersion";

    private static final String INDENT = "  ";

    private final Writer out;
    /**
     * Stack of open elements, innermost on top; its size is the indent depth for the next line.
     */
    private final Deque<Frame> open = new ArrayDeque<Frame>();
    /**
     * True while "<tag" is written without its ">", so attributes may still follow; any text,
     * child or end closes it first.
     */
    private boolean startTagOpen;
    /**
     * Keeps the first element from starting with a line break when no declaration was written.
     */
    private boolean wroteSomething;
    /**
     * Only the first element ever started gets the version attribute, even if more top-level
     * elements follow.
     */
    private boolean wroteRoot;

    private XMLPrintWriter(Writer out) {
        this.out = out;
    }

    /**
     * Creates a writer.
     *
     * @param out    where the XML goes
     * @param header whether to begin with the XML declaration (UTF-8)
     * @return the writer
     */
    public static XMLPrintWriter create(Writer out, boolean header) {
        XMLPrintWriter writer = new XMLPrintWriter(out);
        if (header) {
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            writer.wroteSomething = true;
        }
        return writer;
    }

    /**
     * Starts an element inside the current one.
     *
     * @param tag the element name
     * @return this writer
     */
    public XMLPrintWriter startTAG(String tag) {
        // The parent's start tag must be closed before the child, or the child would land inside
        // the parent's attribute list.
        closeStartTag();
        Frame parent = open.peek();
        if (parent != null) {
            // Makes the parent's end tag go on its own line.
            parent.hasChildren = true;
        }
        if (wroteSomething) {
            // Indents before the push, so the child gets the parent's depth: a child of the root
            // gets one INDENT, two spaces.
            newLine();
        }
        write("<" + tag);
        open.push(new Frame(tag));
        startTagOpen = true;
        wroteSomething = true;
        if (!wroteRoot) {
            wroteRoot = true;
            // Runs after startTagOpen is set, since attr throws on a closed start tag.
            attr(VERSION_ATTR, XMLVersion.CURRENT);
        }
        return this;
    }

    /**
     * Adds an attribute to the element just started; a null value writes nothing.
     *
     * @return this writer
     * @throws IllegalStateException if the element already has text or children
     */
    public XMLPrintWriter attr(String name, String value) {
        if (!startTagOpen) {
            throw new IllegalStateException("Attribute " + name + " must follow startTAG");
        }
        if (value != null) {
            write(" " + name + "=\"" + escape(value, true) + "\"");
        }
        return this;
    }

    public XMLPrintWriter attr(String name, boolean value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, int value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, long value) {
        return attr(name, String.valueOf(value));
    }

    public XMLPrintWriter attr(String name, double value) {
        return attr(name, String.valueOf(value));
    }

    /**
     * Writes text into the current element; a null text writes nothing.
     *
     * @return this writer
     * @throws IllegalStateException if no element is open
     */
    public XMLPrintWriter textNode(String text) {
        if (open.isEmpty()) {
            throw new IllegalStateException("Text must be inside an element");
        }
        if (text != null) {
            // The start tag is closed only for real text, so after a null text the element still
            // takes attributes and can still end as "<a/>".
            closeStartTag();
            write(escape(text, false));
        }
        return this;
    }

    /**
     * Ends the current element.
     *
     * @return this writer
     * @throws IllegalStateException if no element is open
     */
    public XMLPrintWriter end() {
        Frame frame = open.poll();
        if (frame == null) {
            throw new IllegalStateException("No element to end");
        }
        // Nothing was written since the start tag, so the element ends as "<a/>".
        if (startTagOpen) {
            write("/>");
            startTagOpen = false;
        } else {
            // Text-only elements stay on one line, "<a>t</a>"; the frame is already popped, so the
            // end tag gets the start tag's indent.
            if (frame.hasChildren) {
                newLine();
            }
            write("</" + frame.tag + ">");
        }
        return this;
    }

    public void flush() {
        try {
            out.flush();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void close() {
        try {
            out.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void closeStartTag() {
        if (startTagOpen) {
            write(">");
            startTagOpen = false;
        }
    }

    private void newLine() {
        StringBuilder sb = new StringBuilder("\n");
        for (int i = 0; i < open.size(); i++) {
            sb.append(INDENT);
        }
        write(sb.toString());
    }

    private void write(String s) {
        try {
            out.write(s);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Escapes markup characters and drops characters XML 1.0 can't hold. In attributes, quotes
     * and line breaks are escaped too, so they read back unchanged.
     */
    static String escape(String s, boolean inAttr) {
        // The extra 16 leaves room for a few entities before the builder grows.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    // Attribute values are quoted with double quotes, so a quote inside them must
                    // be escaped.
                    sb.append(inAttr ? "&quot;" : "\"");
                    break;
                case '\n':
                    // XML parsers turn line breaks and tabs in attribute values into spaces;
                    // character references keep them.
                    sb.append(inAttr ? "&#10;" : "\n");
                    break;
                case '\r':
                    // Parsers turn CR and CRLF into LF even in text, so CR is always written as a
                    // reference.
                    sb.append("&#13;");
                    break;
                case '\t':
                    sb.append(inAttr ? "&#9;" : "\t");
                    break;
                default:
                    // A surrogate pair is copied whole; a lone surrogate fails the range test
                    // below and is dropped.
                    if (Character.isHighSurrogate(c) && i + 1 < s.length()
                            && Character.isLowSurrogate(s.charAt(i + 1))) {
                        sb.append(c).append(s.charAt(++i));
                    } else if ((c >= 0x20 && c < 0xD800) || (c >= 0xE000 && c <= 0xFFFD)) {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * An open element: its name and whether child elements were written into it.
     */
    private static final class Frame {

        private final String tag;
        private boolean hasChildren;

        private Frame(String tag) {
            this.tag = tag;
        }
    }
}
