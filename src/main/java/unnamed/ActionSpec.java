package unnamed;

/**
 * The action of a link entry, such as "tel:5550100", "sms:5550100?body=Hi" or "http://host/page".
 * Kind 0 is a call, 1 and 2 an SMS, 3 to 5 a launch of the URL, -1 an action this phone can't run.
 */
public final class ActionSpec {

    private static final String[] SCHEMES = {"tel:", "sms:", "smsto:", "http://", "https://", "rtsp://"};

    final String spec;
    private final int kind;

    public ActionSpec(String action) {
        spec = action;
        kind = kindOf(action);
    }

    public static ActionSpec parse(String action) {
        return new ActionSpec(action);
    }

    private static int kindOf(String action) {
        for (int i = 0; i < SCHEMES.length; i++) {
            if (action.startsWith(SCHEMES[i])) {
                return i;
            }
        }
        return -1;
    }

    public final int getKind() {
        return kind;
    }

    /** The number or address after the scheme, up to any '?'. */
    final String getTarget() {
        String rest = spec.substring(spec.indexOf(':') + 1);
        int q = rest.indexOf('?');
        return q == -1 ? rest : rest.substring(0, q);
    }

    /** The "body=" parameter of an SMS action, or "". */
    final String getBody() {
        int b = spec.indexOf("body=");
        return b == -1 ? "" : spec.substring(b + 5);
    }
}
