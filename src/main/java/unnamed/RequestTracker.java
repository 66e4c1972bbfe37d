package unnamed;

import java.util.Vector;

/**
 * The request queue ("XqIntf.class.getName()"): one worker thread hands the submitted requests,
 * first in first out, to the listener's dispatchCommand. The worker waits while the queue is empty.
 */
public final class RequestTracker implements Runnable {
    private final Vector queue = new Vector();
    private CommandListener listener;
    private String tag;
    private Thread worker;

    /** Sets the one listener that runs the requests (a later call replaces it). */
    public synchronized void addListener(CommandListener listener) {
        this.listener = listener;
    }

    /** A name for the queue, e.g. "xmlloader". */
    public void setTag(String tag) {
        this.tag = tag;
    }

    public synchronized void submit(Properties request) {
        this.queue.addElement(request);
        this.notifyAll();
    }

    /** Starts the worker unless it is already running. */
    public synchronized void start() {
        if (this.worker == null || !this.worker.isAlive()) {
            this.worker = this.tag == null ? new Thread(this) : new Thread(this, this.tag);
            this.worker.start();
        }
    }

    /** Marks request as processed; may be called several times per request. */
    public void process(Properties request) {
        request.put("xq.state", "done");
    }

    public void run() {
        while (true) {
            Properties request;
            CommandListener target;
            synchronized (this) {
                while (this.queue.isEmpty()) {
                    try {
                        this.wait();
                    } catch (InterruptedException e) {
                    }
                }
                request = (Properties) this.queue.elementAt(0);
                this.queue.removeElementAt(0);
                target = this.listener;
            }
            try {
                target.dispatchCommand(request);
            } catch (Throwable t) {
                if (target instanceof ResultListener) {
                    Exception e = t instanceof Exception ? (Exception) t : new Exception(t.toString());
                    try {
                        ((ResultListener) target).handleEvent(7, request, e);
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
    }
}
