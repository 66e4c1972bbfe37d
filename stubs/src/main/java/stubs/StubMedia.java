/*
 * Stand-in for the server's media files: makes the thumbnails (PNG) and clips (WAV tone) the stub
 * server sends, from the key and the sizes / durations asked.
 */
package stubs;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

/** Generated media for the stub server. */
final class StubMedia {
    private StubMedia() {
    }

    /** A w x h PNG in a colour taken from the key, with a border and the key's initial. */
    static byte[] thumbnail(String key, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        float hue = (key.hashCode() & 0xff) / 256f;
        Color fill = key.isEmpty() ? Color.GRAY : Color.getHSBColor(hue, 0.55f, 0.85f);
        g.setColor(fill);
        g.fillRect(0, 0, w, h);
        g.setColor(fill.darker());
        g.drawRect(0, 0, w - 1, h - 1);
        String name = key.substring(key.lastIndexOf('/') + 1);
        String initial = name.isEmpty() ? "+" : name.substring(0, 1).toUpperCase();
        try {
            // Text needs fonts; without them the plain coloured image is still a good thumbnail.
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(6, Math.min(w, h) * 2 / 3)));
            FontMetrics fm = g.getFontMetrics();
            g.setColor(Color.WHITE);
            g.drawString(initial, (w - fm.stringWidth(initial)) / 2, (h - fm.getHeight()) / 2 + fm.getAscent());
        } catch (Throwable t) {
            // no fonts: leave the plain image
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** 8 kHz mono 8-bit PCM WAV: a tone (pitch from the stream id) beeping once per second. */
    static byte[] wav(String stream, double seconds) {
        final int rate = 8000;
        int n = (int) Math.round(seconds * rate);
        double freq = 330 + (stream.hashCode() & 7) * 55;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + n);
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        le(out, 36 + n, 4);
        out.write('W'); out.write('A'); out.write('V'); out.write('E');
        out.write('f'); out.write('m'); out.write('t'); out.write(' ');
        le(out, 16, 4);     // fmt chunk size
        le(out, 1, 2);      // PCM
        le(out, 1, 2);      // mono
        le(out, rate, 4);   // sample rate
        le(out, rate, 4);   // byte rate
        le(out, 1, 2);      // block align
        le(out, 8, 2);      // bits per sample
        out.write('d'); out.write('a'); out.write('t'); out.write('a');
        le(out, n, 4);
        for (int i = 0; i < n; i++) {
            // 0.8 s of tone, 0.2 s of silence, so progress can be heard
            boolean on = i % rate < rate * 8 / 10;
            double s = on ? 0.4 * Math.sin(2 * Math.PI * freq * i / rate) : 0;
            out.write(128 + (int) Math.round(s * 127));
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((v >> (8 * i)) & 0xff);
        }
    }
}
