// Stands in for the phone's sound device: the Clip MicroEmulator plays audio/x-wav through. It
// holds the samples and plays them silently in real time, then reports STOP at the end.
package stubs.sound;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineUnavailableException;

/** A timer thread per start() ends (or loops) the clip when its duration has passed. */
class SoundClip extends SoundLine implements Clip {
    private byte[] data = new byte[0];
    private long length;
    private int loopStart;
    private int loopEnd = -1;
    private int loopsLeft;
    /** Bumped on each start/stop/close so an old timer thread quits. */
    private int generation;

    SoundClip(AudioFormat format) {
        super(Clip.class, format);
    }

    @Override
    synchronized long limit() {
        return loopsLeft != 0 && loopEnd >= 0 ? loopEnd : length;
    }

    @Override
    public void open(AudioFormat f, byte[] bytes, int offset, int size) throws LineUnavailableException {
        if (!SoundMixer.isSupported(f) || f.getFrameSize() <= 0 || f.getFrameRate() <= 0) {
            throw new IllegalArgumentException("Unsupported format: " + f);
        }
        synchronized (this) {
            if (open) {
                throw new IllegalStateException("Clip is already open");
            }
            int frames = size / f.getFrameSize();
            data = new byte[frames * f.getFrameSize()];
            // The samples are copied but never sent to any output, so nothing is heard; unlike a
            // Java Sound Clip, which plays them, this clip only keeps time against the wall clock
            // while it runs.
            System.arraycopy(bytes, offset, data, 0, data.length);
            length = frames;
            loopStart = 0;
            loopEnd = -1;
            loopsLeft = 0;
        }
        opened(f);
    }

    @Override
    public void open(AudioInputStream stream) throws LineUnavailableException, IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = stream.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        open(stream.getFormat(), out.toByteArray(), 0, out.size());
    }

    @Override
    public void open() throws LineUnavailableException {
        open(format, new byte[0], 0, 0);
    }

    @Override
    void started() {
        final int g = ++generation;
        Thread t = new Thread("stub-clip") {
            public void run() {
                watch(g);
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /** Waits out the remaining frames, then loops or stops with a STOP event. */
    private void watch(int g) {
        synchronized (this) {
            try {
                while (g == generation && running) {
                    long left = limit() - clock();
                    if (left > 0) {
                        wait(millis(left));
                    } else if (loopsLeft != 0) {
                        if (loopsLeft > 0) {
                            loopsLeft--;
                        }
                        rebase(loopStart);
                    } else {
                        rebase(length);
                        running = false;
                        break;
                    }
                }
            } catch (InterruptedException e) {
                return;
            }
            if (g != generation || running) {
                return;
            }
        }
        fire(LineEvent.Type.STOP);
    }

    @Override
    public void stop() {
        synchronized (this) {
            generation++;
        }
        super.stop();
    }

    @Override
    public void close() {
        synchronized (this) {
            generation++;
        }
        super.close();
    }

    @Override
    public void loop(int count) {
        synchronized (this) {
            loopsLeft = count;
        }
        start();
    }

    @Override
    public synchronized void setLoopPoints(int start, int end) {
        if (start < 0 || start > length || (end != -1 && (end < start || end > length))) {
            throw new IllegalArgumentException("Bad loop points: " + start + ", " + end);
        }
        loopStart = start;
        loopEnd = end;
    }

    @Override
    public synchronized void setFramePosition(int frames) {
        rebase(Math.max(0, Math.min(frames, length)));
    }

    @Override
    public void setMicrosecondPosition(long microseconds) {
        setFramePosition((int) (microseconds * rate() / 1e6));
    }

    @Override
    public int getFrameLength() {
        return (int) length;
    }

    @Override
    public long getMicrosecondLength() {
        return (long) (length * 1e6 / rate());
    }

    @Override
    public synchronized void drain() {
        try {
            while (open && running) {
                wait(millis(Math.max(1, limit() - clock())));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public synchronized int getBufferSize() {
        return data.length;
    }

    @Override
    public int available() {
        return 0;
    }
}
