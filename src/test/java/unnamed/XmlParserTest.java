/*
 * Feeds XML strings through XmlParser and reads back the XmlDocument it builds. The document lists
 * every element in document order, nested ones included, and each element's items are its text and
 * child elements, with the children being the same objects as in that flat list. The tests cover
 * attribute syntax, entity and character references, CDATA, skipped declarations, comments and
 * processing instructions, and closing tags that do not match.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.StringReader;

import org.junit.Test;

/** The parser as ServerCommandHandler walks it: every element flat, type 4, items and attributes. */
public class XmlParserTest {

    private static XmlDocument parse(String xml) throws Exception {
        // Each parse uses a new parser, and the document is read only after parse returns.
        XmlParser parser = new XmlParser();
        parser.parse(new XmlSource(new StringReader(xml)));
        return parser.getDocument();
    }

    /**
     * Joins the flat element names with single spaces, and asserts along the way that every entry
     * has the ELEMENT type.
     */
    private static String names(XmlDocument doc) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < doc.getElementCount(); i++) {
            assertEquals(XmlDocument.ELEMENT, doc.getElementType(i));
            sb.append(sb.length() == 0 ? "" : " ").append(doc.getElement(i).getName());
        }
        return sb.toString();
    }

    @Test
    public void nestedElementsAreListedFlatInDocumentOrderAndAsChildItems() throws Exception {
        // config's four items are only its direct children: latestver, avp, item and empty. item
        // is both element 3 in the flat list and item 2 of config, as the same object. Its id
        // child holds the text "7", and the self-closed empty element has no items.
        XmlDocument doc = parse("<config><latestver>1.0.0</latestver><avp a=\"x\">1</avp>"
                + "<item><id>7</id><title>T</title></item><empty/></config>");
        assertEquals("config latestver avp item id title empty", names(doc));
        XmlElement config = doc.getElement(0);
        assertEquals(4, config.getItemCount());
        assertSame(doc.getElement(3), config.getItem(2));
        XmlElement item = doc.getElement(3);
        assertEquals(2, item.getItemCount());
        assertEquals("id", ((XmlElement) item.getItem(0)).getName());
        assertEquals("7", ((XmlElement) item.getItem(0)).getItem(0));
        assertEquals(0, doc.getElement(6).getItemCount());
    }

    @Test
    public void attributesQuotedUnquotedBareAndAbsent() throws Exception {
        // Double quotes, single quotes with entities decoded, an unquoted value, a bare name that
        // gives empty text, and spaces around "=" after a newline are all read. An absent
        // attribute gives null, and a self-closed element has no items.
        XmlElement e = parse("<clip stream=\"s1\" des='it&apos;s &lt;new&gt;' durs=65 hd\n thumb = \"a/b.jpg\"/>").getElement(0);
        assertEquals("s1", e.getAttribute("stream").getValue());
        assertEquals("it's <new>", e.getAttribute("des").getValue());
        assertEquals("65", e.getAttribute("durs").getValue());
        assertEquals("", e.getAttribute("hd").getValue());
        assertEquals("a/b.jpg", e.getAttribute("thumb").getValue());
        assertNull(e.getAttribute("cdnkey"));
        assertEquals(0, e.getItemCount());
    }

    @Test
    public void textAndChildrenAreItemsInOrderAndBlankTextIsDropped() throws Exception {
        // p holds text, b, text and i in order. The whitespace-only text after the self-closed i
        // is dropped, while text with any non-blank character keeps its surrounding whitespace.
        XmlDocument doc = parse("<p>\n  one <b>two</b> three\n  <i/>\n</p>");
        XmlElement p = doc.getElement(0);
        assertEquals(4, p.getItemCount());
        assertEquals("\n  one ", p.getItem(0));
        assertSame(doc.getElement(1), p.getItem(1));
        assertEquals(" three\n  ", p.getItem(2));
        assertSame(doc.getElement(2), p.getItem(3));
    }

    @Test
    public void entitiesAndCharacterReferencesAreDecodedUnknownOnesKept() throws Exception {
        // The five named entities and decimal and hex references, with x or X, are decoded. 128512
        // lies above the 16-bit range, so it becomes a surrogate pair. Unknown or malformed
        // references and a bare "&" are kept exactly as written.
        XmlElement e = parse("<t>&lt;&gt;&amp;&quot;&apos; &#65;&#x42;&#X43; &#128512; &nbsp; &#xZZ; AT&T a&b;</t>").getElement(0);
        assertEquals("<>&\"' ABC \uD83D\uDE00 &nbsp; &#xZZ; AT&T a&b;", e.getItem(0));
    }

    @Test
    public void cdataIsRawTextJoinedWithTheTextAroundIt() throws Exception {
        // CDATA content is taken raw, without decoding, and merges with the text around it into
        // one item.
        XmlDocument doc = parse("<t>a &amp; <![CDATA[<b>&amp;</b>]]> z</t>");
        assertEquals("t", names(doc));
        assertEquals(1, doc.getElement(0).getItemCount());
        assertEquals("a & <b>&amp;</b> z", doc.getElement(0).getItem(0));
    }

    @Test
    public void declarationInstructionsCommentsAndDoctypeAreSkipped() throws Exception {
        // The declaration, a DOCTYPE with element-like text in its internal subset, the comments
        // and the processing instruction add no elements. The text split around them joins back
        // into "abcd".
        XmlDocument doc = parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE c [<!ENTITY e \"<x/>\">]>"
                + "<!-- <fake a=\"1\"/> --><c><?pi <y/>?>ab<!-- <z/> -->cd</c>");
        assertEquals("c", names(doc));
        assertEquals(1, doc.getElement(0).getItemCount());
        assertEquals("abcd", doc.getElement(0).getItem(0));
    }

    @Test
    public void closingTagClosesUpToItsNameAndUnclosedElementsEndAtTheEnd() throws Exception {
        // "</a>" closes c, b and a in one step, so d starts at the top level. d is never closed
        // and ends at the end of the input, still holding "tail".
        XmlDocument doc = parse("<a><b><c></a><d>tail");
        assertEquals("a b c d", names(doc));
        assertEquals(1, doc.getElement(0).getItemCount());
        assertEquals(1, doc.getElement(1).getItemCount());
        assertEquals("tail", doc.getElement(3).getItem(0));
    }
}
