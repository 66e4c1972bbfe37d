// Stands in for the phone's sound device: a silent mixer whose lines take any PCM audio and
// consume it at the format's real rate.
package stubs.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

/** A mixer with any number of SourceDataLines and Clips, no target lines and no controls. */
public class SoundMixer implements Mixer {
    /** The name a -Djavax.sound.sampled.SourceDataLine=...#name property may give. */
    public static final String NAME = "Stub Sound Device";

    private static final int ANY = AudioSystem.NOT_SPECIFIED;
    private static final Mixer.Info INFO = new Mixer.Info(NAME, "stubs", "Silent stand-in for the phone's sound device", "1.0") { };
    private static final AudioFormat[] FORMATS = formats();
    private static final Line.Info[] SOURCES = {
        new DataLine.Info(SourceDataLine.class, FORMATS, ANY, ANY),
        new DataLine.Info(Clip.class, FORMATS, ANY, ANY)
    };

    /** Every PCM encoding, any rate, size and channel count, both byte orders. */
    private static AudioFormat[] formats() {
        AudioFormat.Encoding[] encodings = {AudioFormat.Encoding.PCM_SIGNED,
            AudioFormat.Encoding.PCM_UNSIGNED, AudioFormat.Encoding.PCM_FLOAT};
        AudioFormat[] all = new AudioFormat[encodings.length * 2];
        for (int i = 0; i < all.length; i++) {
            all[i] = new AudioFormat(encodings[i / 2], ANY, ANY, ANY, ANY, ANY, i % 2 == 1);
        }
        return all;
    }

    /** True for a PCM format (fields left unspecified match anything). */
    static boolean isSupported(AudioFormat format) {
        for (AudioFormat f : FORMATS) {
            if (format.matches(f)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Mixer.Info getMixerInfo() {
        return INFO;
    }

    @Override
    public Line.Info[] getSourceLineInfo() {
        return SOURCES.clone();
    }

    @Override
    public Line.Info[] getTargetLineInfo() {
        return new Line.Info[0];
    }

    @Override
    public Line.Info[] getSourceLineInfo(Line.Info info) {
        return isLineSupported(info) ? new Line.Info[] {info} : new Line.Info[0];
    }

    @Override
    public Line.Info[] getTargetLineInfo(Line.Info info) {
        return new Line.Info[0];
    }

    @Override
    public boolean isLineSupported(Line.Info info) {
        Class<?> c = info.getLineClass();
        if (c != SourceDataLine.class && c != Clip.class) {
            return false;
        }
        if (info instanceof DataLine.Info) {
            for (AudioFormat f : ((DataLine.Info) info).getFormats()) {
                if (!isSupported(f)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public Line getLine(Line.Info info) throws LineUnavailableException {
        if (!isLineSupported(info)) {
            throw new IllegalArgumentException("Line not supported: " + info);
        }
        AudioFormat format = null;
        int bufferSize = ANY;
        if (info instanceof DataLine.Info) {
            DataLine.Info d = (DataLine.Info) info;
            if (d.getFormats().length > 0) {
                format = d.getFormats()[0];
            }
            bufferSize = d.getMaxBufferSize();
        }
        if (info.getLineClass() == Clip.class) {
            return new SoundClip(format);
        }
        return new SoundSourceLine(format, bufferSize);
    }

    @Override
    public int getMaxLines(Line.Info info) {
        return isLineSupported(info) ? ANY : 0;
    }

    @Override
    public Line[] getSourceLines() {
        // Always empty, even while lines this mixer handed out are open, whereas a Java Sound
        // mixer lists the source lines currently open on it.
        return new Line[0];
    }

    @Override
    public Line[] getTargetLines() {
        return new Line[0];
    }

    @Override
    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("Synchronization not supported");
    }

    @Override
    public void unsynchronize(Line[] lines) {
        throw new IllegalArgumentException("Synchronization not supported");
    }

    @Override
    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    @Override
    public Line.Info getLineInfo() {
        return new Line.Info(Mixer.class);
    }

    @Override
    public void open() {
    }

    @Override
    public void close() {
    }

    @Override
    public boolean isOpen() {
        // The mixer counts as open at all times, and its open() and close() do nothing, whereas a
        // Java Sound mixer is open only between open() and close().
        return true;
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

    /**
     * Listeners are dropped, so the mixer itself never sends OPEN or CLOSE events as a Java Sound
     * mixer does; only the lines it makes fire their own events.
     */
    @Override
    public void addLineListener(LineListener listener) {
    }

    @Override
    public void removeLineListener(LineListener listener) {
    }
}
