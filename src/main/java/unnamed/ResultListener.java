package unnamed;

/** Told by RequestTracker when dispatching a request failed: handleEvent(7, request, exception). */
public interface ResultListener {
    void handleEvent(int eventType, Properties request, Object result);
}
