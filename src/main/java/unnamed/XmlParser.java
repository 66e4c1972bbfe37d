/*
 * Parses by moving one shared cursor, pos, through the whole document held in s. Each pass of the
 * loop in parse looks at the characters at pos and jumps past one construct. Elements whose end
 * tag has not been seen sit on a stack, open. Text builds up in a buffer and goes into the
 * innermost open element just before every tag and once at the end. startTag files each element
 * under its parent and in the document, and pushes it unless it closes itself. find turns a
 * missing delimiter into the document's length, so a cut-off construct runs to the end.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * A small non-validating XML parser (CLDC has none). parse reads the whole document; getDocument
 * lists every element in document order. Text between tags becomes a String item of the enclosing
 * element (whitespace-only text is dropped); CDATA counts as text; the XML declaration, processing
 * instructions, comments and DOCTYPE are skipped. The five standard entities and numeric character
 * references are decoded; an unknown entity is kept as written. Unclosed elements end at the end.
 */
public final class XmlParser {
    /**
     * Replaced by each parse call and null before the first one.
     */
    private XmlDocument document;
    /**
     * Holds the text only while parse runs; pos is the cursor that parse, startTag, skipSpaces and
     * find all work from.
     */
    private String s;
    private int pos;

    public XmlDocument getDocument() {
        return this.document;
    }

    public void parse(XmlSource source) throws IOException {
        this.s = source.readAll();
        this.pos = 0;
        this.document = new XmlDocument();
        Vector open = new Vector();
        StringBuffer text = new StringBuffer();
        int len = this.s.length();
        // Every branch moves pos forward, because find never returns an index before its start.
        // This is what ends the loop.
        while (this.pos < len) {
            if (this.s.charAt(this.pos) != '<') {
                // A text run stops at the next '<' or at the end. Decoding each run whole is
                // enough, since a reference can't contain '<'.
                int end = this.find("<", this.pos);
                text.append(decode(this.s.substring(this.pos, end)));
                this.pos = end;
            } else if (this.s.startsWith("<!--", this.pos)) {
                // For an unclosed comment find gives the length, so pos lands three past the end
                // and the loop stops.
                this.pos = this.find("-->", this.pos) + 3;
            } else if (this.s.startsWith("<![CDATA[", this.pos)) {
                // The search for the end starts after the nine-character opener. CDATA text is
                // appended without decode, so "&amp;" inside it stays as written.
                int end = this.find("]]>", this.pos + 9);
                text.append(this.s.substring(this.pos + 9, end));
                this.pos = end + 3;
            } else if (this.s.startsWith("<?", this.pos)) {
                this.pos = this.find("?>", this.pos) + 2;
            } else if (this.s.startsWith("<!", this.pos)) {
                // When a '[' comes before the first '>', the DOCTYPE has an internal subset. It
                // then ends at the first '>' after the first ']'. In <!DOCTYPE a [<!ENTITY x
                // "y">]>, the '>' after "y" is skipped and the final one is used.
                int end = this.find(">", this.pos);
                int subset = this.s.indexOf('[', this.pos);
                if (subset != -1 && subset < end) {
                    end = this.find(">", this.find("]", subset));
                }
                this.pos = end + 1;
            } else {
                // Flushing before both start and end tags keeps text before a child ahead of that
                // child in the parent's items. It also keeps text before an end tag in the element
                // being closed.
                addText(open, text);
                if (this.s.startsWith("</", this.pos)) {
                    int end = this.find(">", this.pos);
                    // The name is trimmed, so "</a >" closes "a".
                    String name = this.s.substring(this.pos + 2, end).trim();
                    this.pos = end + 1;
                    // Searching from the top finds the nearest open element with that name.
                    // setSize pops it and everything still open above it: with open [a, b, c],
                    // "</b>" leaves [a]. An end tag that matches nothing changes nothing.
                    for (int i = open.size() - 1; i >= 0; --i) {
                        if (((XmlElement) open.elementAt(i)).getName().equals(name)) {
                            open.setSize(i);
                            break;
                        }
                    }
                } else {
                    this.startTag(open);
                }
            }
        }
        // Text after the last end tag is dropped, because addText needs an open element.
        addText(open, text);
        this.s = null;
    }

    /** Reads "<name attr="v" ...>" or "<name .../>" at pos. */
    private void startTag(Vector open) {
        int len = this.s.length();
        // Skips '<'. The element name runs up to whitespace, '/' or '>', and may be empty.
        int start = ++this.pos;
        while (this.pos < len && " \t\r\n/>".indexOf(this.s.charAt(this.pos)) == -1) {
            ++this.pos;
        }
        XmlElement element = new XmlElement(this.s.substring(start, this.pos));
        boolean empty = false;
        while (this.pos < len) {
            char c = this.s.charAt(this.pos);
            if (c == '>') {
                ++this.pos;
                break;
            } else if (c == '/') {
                // A '/' anywhere outside attribute names and values marks the element as
                // self-closing, not only one just before '>'.
                empty = true;
                ++this.pos;
            } else if (" \t\r\n".indexOf(c) != -1) {
                ++this.pos;
            } else {
                int nameStart = this.pos;
                while (this.pos < len && " \t\r\n=/>".indexOf(this.s.charAt(this.pos)) == -1) {
                    ++this.pos;
                }
                String name = this.s.substring(nameStart, this.pos);
                // An attribute written without '=' gets the empty string as its value.
                String value = "";
                this.skipSpaces();
                if (this.pos < len && this.s.charAt(this.pos) == '=') {
                    ++this.pos;
                    this.skipSpaces();
                    // When the document ends right after '=', the loop stops and the attribute is
                    // never set, but the element is still recorded.
                    if (this.pos >= len) {
                        break;
                    }
                    char quote = this.s.charAt(this.pos);
                    int end;
                    if (quote == '"' || quote == '\'') {
                        // The pre-increment steps over the opening quote. A quoted value may hold
                        // '>' and the other kind of quote.
                        end = this.find(String.valueOf(quote), ++this.pos);
                    } else {
                        // An unquoted value ends at whitespace or '>', so a '/' becomes part of
                        // it.
                        for (end = this.pos; end < len && " \t\r\n>".indexOf(this.s.charAt(end)) == -1; ++end) {
                        }
                    }
                    value = decode(this.s.substring(this.pos, end));
                    // Only quoted values have a closing quote to step over.
                    this.pos = quote == '"' || quote == '\'' ? end + 1 : end;
                }
                element.setAttribute(name, value);
            }
        }
        // A top-level element has no parent and is recorded only in the document.
        if (!open.isEmpty()) {
            ((XmlElement) open.lastElement()).addItem(element);
        }
        this.document.add(element);
        // A self-closing element is not pushed, so the text and tags after it go to its parent.
        if (!empty) {
            open.addElement(element);
        }
    }

    private void skipSpaces() {
        while (this.pos < this.s.length() && " \t\r\n".indexOf(this.s.charAt(this.pos)) != -1) {
            ++this.pos;
        }
    }

    /** Index of str from from, or the end of the document. */
    private int find(String str, int from) {
        // Callers add up to 3 to the result, so pos can pass the length. Every loop tests pos <
        // len, so that only ends the scan.
        int i = this.s.indexOf(str, from);
        return i == -1 ? this.s.length() : i;
    }

    /** Adds the collected text to the innermost open element unless it is only whitespace. */
    private static void addText(Vector open, StringBuffer text) {
        String t = text.toString();
        // The buffer is cleared even when its text is dropped, so whitespace or text outside any
        // element never joins the next element's text.
        text.setLength(0);
        if (!open.isEmpty() && t.trim().length() > 0) {
            ((XmlElement) open.lastElement()).addItem(t);
        }
    }

    /** Replaces entity and character references in raw. */
    static String decode(String raw) {
        // With no '&' the same string comes back without being copied.
        if (raw.indexOf('&') == -1) {
            return raw;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < raw.length(); ++i) {
            char c = raw.charAt(i);
            int semi = raw.indexOf(';', i);
            // A reference counts only if a ';' comes at most 10 characters after '&'; "&#x1F600;"
            // has it 8 after. Otherwise '&' is copied as is and the scan goes on.
            if (c != '&' || semi == -1 || semi - i > 10) {
                sb.append(c);
                continue;
            }
            String name = raw.substring(i + 1, semi);
            int code = -1;
            // A number that won't parse leaves code at -1. It then matches no name in the table
            // below, so it is kept as written.
            try {
                if (name.startsWith("#x") || name.startsWith("#X")) {
                    code = Integer.parseInt(name.substring(2), 16);
                } else if (name.startsWith("#")) {
                    code = Integer.parseInt(name.substring(1));
                }
            } catch (NumberFormatException e) {
            }
            String[] named = {"lt", "<", "gt", ">", "amp", "&", "quot", "\"", "apos", "'"};
            // The table holds name and replacement pairs. The loop stops as soon as a numeric or
            // named match has set code.
            for (int n = 0; n < named.length && code == -1; n += 2) {
                if (named[n].equals(name)) {
                    code = named[n + 1].charAt(0);
                }
            }
            // An unknown or negative reference emits only '&'. The following characters, up to and
            // including ';', are then copied one by one.
            if (code < 0) {
                sb.append(c);
                continue;
            }
            // Code points above 0xFFFF become a surrogate pair. For 0x1F600: 0xF600 >> 10 = 0x3D
            // gives 0xD83D, and 0xF600 & 0x3FF = 0x200 gives 0xDE00.
            if (code > 0xFFFF) {
                sb.append((char) (0xD800 + ((code - 0x10000) >> 10))).append((char) (0xDC00 + ((code - 0x10000) & 0x3FF)));
            } else {
                sb.append((char) code);
            }
            // The loop's ++ then resumes just after the ';'.
            i = semi;
        }
        return sb.toString();
    }
}
