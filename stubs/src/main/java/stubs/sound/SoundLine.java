// Stands in for the phone's sound device: the common part of its lines, a clock that plays
// frames at the format's real rate while the line runs.
package stubs.sound;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

/** A silent data line: the frame position advances with wall-clock time while it runs. */
abstract class SoundLine implements DataLine {
    /** 44.1 kHz 16 bit stereo, for an open() that names no format. */
    static final AudioFormat DEFAULT_FORMAT = new AudioFormat(44100f, 16, 2, true, false);

    private final Class<?> lineClass;
    private final List<LineListener> listeners = new CopyOnWriteArrayList<LineListener>();
    protected AudioFormat format;
    protected boolean open;
    protected boolean running;
    /** Frame position at {@link #since}. */
    private long base;
    /** System.nanoTime() when the clock was last set. */
    private long since;

    SoundLine(Class<?> lineClass, AudioFormat format) {
        this.lineClass = lineClass;
        this.format = format != null && format.getSampleRate() > 0 && format.getFrameSize() > 0 ? format : DEFAULT_FORMAT;
    }

    /** The frame count the position cannot pass (data written, or the clip length). */
    abstract long limit();

    /** Called (synchronized) when the line starts running. */
    void started() {
    }

    final float rate() {
        float r = format.getFrameRate();
        return r > 0 ? r : format.getSampleRate();
    }

    /** The clock's frame position, uncapped. */
    final synchronized long clock() {
        return running ? base + (long) ((System.nanoTime() - since) * (double) rate() / 1e9) : base;
    }

    /** Restarts the clock at the given frame. */
    final synchronized void rebase(long frame) {
        base = frame;
        since = System.nanoTime();
        notifyAll();
    }

    /** Frames played so far. */
    final synchronized long played() {
        return Math.min(clock(), limit());
    }

    /** Milliseconds the given number of frames take, at least 1. */
    final long millis(long frames) {
        return Math.max(1, (long) Math.ceil(frames * 1000.0 / rate()));
    }

    final void fire(LineEvent.Type type) {
        LineEvent event = new LineEvent(this, type, getLongFramePosition());
        for (LineListener l : listeners) {
            l.update(event);
        }
    }

    /** Opens the line with the given format (already checked). */
    final void opened(AudioFormat f) {
        synchronized (this) {
            format = f;
            open = true;
            running = false;
            rebase(0);
        }
        fire(LineEvent.Type.OPEN);
    }

    @Override
    public void start() {
        synchronized (this) {
            if (!open || running) {
                return;
            }
            since = System.nanoTime();
            running = true;
            started();
            notifyAll();
        }
        fire(LineEvent.Type.START);
    }

    @Override
    public void stop() {
        synchronized (this) {
            if (!running) {
                return;
            }
            base = played();
            running = false;
            notifyAll();
        }
        fire(LineEvent.Type.STOP);
    }

    @Override
    public void close() {
        synchronized (this) {
            if (!open) {
                return;
            }
            base = played();
            open = false;
            running = false;
            notifyAll();
        }
        fire(LineEvent.Type.CLOSE);
    }

    @Override
    public synchronized boolean isOpen() {
        return open;
    }

    @Override
    public synchronized boolean isRunning() {
        return running;
    }

    @Override
    public synchronized boolean isActive() {
        return running;
    }

    @Override
    public AudioFormat getFormat() {
        return format;
    }

    @Override
    public int getFramePosition() {
        return (int) getLongFramePosition();
    }

    @Override
    public long getLongFramePosition() {
        return played();
    }

    @Override
    public long getMicrosecondPosition() {
        return (long) (played() * 1e6 / rate());
    }

    @Override
    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    @Override
    public DataLine.Info getLineInfo() {
        return new DataLine.Info(lineClass, format);
    }

    @Override
    public Control[] getControls() {
        return new Control[0];
    }

    @Override
    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    @Override
    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("Unsupported control type: " + control);
    }

    @Override
    public void addLineListener(LineListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeLineListener(LineListener listener) {
        listeners.remove(listener);
    }
}
