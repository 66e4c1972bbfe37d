package unnamed;

/** RequestLog's listener: 5 = finished (result is the body bytes), 7 = failed (an Exception). */
public interface RequestListener {
    void handleEvent(int eventType, Properties request, Object result);
}
