// Stands in for the phone's sound device: a SourceDataLine (what the JDK's software MIDI
// synthesizer writes to) that consumes written bytes at the format's real rate.
package stubs.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/** write() blocks while more than a buffer of written frames is not yet played. */
class SoundSourceLine extends SoundLine implements SourceDataLine {
    private int bufferSize;
    /** Frames written since open. */
    private long written;

    SoundSourceLine(AudioFormat format, int bufferSize) {
        super(SourceDataLine.class, format);
        this.bufferSize = bufferSize;
    }

    @Override
    synchronized long limit() {
        return written;
    }

    @Override
    public void open(AudioFormat f, int size) throws LineUnavailableException {
        if (!SoundMixer.isSupported(f) || f.getFrameSize() <= 0 || f.getFrameRate() <= 0) {
            throw new IllegalArgumentException("Unsupported format: " + f);
        }
        synchronized (this) {
            if (open) {
                return;
            }
            // Half a second of audio unless a size is asked for.
            bufferSize = size > 0 ? size - size % f.getFrameSize() : f.getFrameSize() * Math.max(1, (int) (f.getFrameRate() / 2));
            written = 0;
        }
        opened(f);
    }

    @Override
    public void open(AudioFormat f) throws LineUnavailableException {
        open(f, bufferSize);
    }

    @Override
    public void open() throws LineUnavailableException {
        open(format, bufferSize);
    }

    @Override
    public int write(byte[] b, int off, int len) {
        int frameSize = format.getFrameSize();
        if (len % frameSize != 0) {
            throw new IllegalArgumentException("Not a whole number of frames: " + len);
        }
        synchronized (this) {
            if (!open) {
                return 0;
            }
            // After an underrun the clock goes on from what was written.
            if (running && clock() > written) {
                rebase(written);
            }
            written += len / frameSize;
            try {
                long excess;
                while (open && (excess = (written - played()) * frameSize - bufferSize) > 0) {
                    if (running) {
                        wait(millis(excess / frameSize));
                    } else {
                        wait();
                    }
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return len;
    }

    @Override
    public synchronized void drain() {
        try {
            while (open && running && played() < written) {
                wait(millis(written - played()));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public synchronized void flush() {
        written = played();
        notifyAll();
    }

    @Override
    public synchronized int getBufferSize() {
        return bufferSize > 0 ? bufferSize : format.getFrameSize() * (int) (rate() / 2);
    }

    @Override
    public synchronized int available() {
        return (int) Math.max(0, getBufferSize() - (written - played()) * format.getFrameSize());
    }
}
