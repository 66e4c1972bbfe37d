package unnamed;

import java.util.Hashtable;

/** The request / event map passed between the request queue, the fetcher and the handlers. */
public class Properties extends Hashtable {
}
