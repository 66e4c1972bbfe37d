package unnamed;

import java.io.IOException;
import java.io.Reader;

/** The characters of one XML document, read from a Reader. */
public final class XmlSource {
    private final Reader reader;

    public XmlSource(Reader reader) {
        this.reader = reader;
    }

    /** Reads the rest of the document. */
    String readAll() throws IOException {
        StringBuffer sb = new StringBuffer();
        char[] buf = new char[1024];
        for (int n = this.reader.read(buf, 0, buf.length); n != -1; n = this.reader.read(buf, 0, buf.length)) {
            sb.append(buf, 0, n);
        }
        return sb.toString();
    }
}
