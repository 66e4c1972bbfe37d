package unnamed;

import java.util.Vector;

/** Reads values out of "/event/creq/chanid/x/" style paths already split into segments. */
public final class PathParser {
    private PathParser() {
    }

    /** The segment after the first one equal to name, or null. */
    public static String find(String name, Vector segments) {
        for (int i = 0; i < segments.size() - 1; ++i) {
            if (segments.elementAt(i).equals(name)) {
                return (String) segments.elementAt(i + 1);
            }
        }
        return null;
    }
}
