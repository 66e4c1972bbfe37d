package unnamed;

import java.io.IOException;

/**
 * The "securejms" config protocol. The key is digest(mix(salt, jk)) + jk; the server sends the
 * config as hex text of its UTF-8 bytes XORed with the key's UTF-8 bytes (repeated), and decrypt
 * undoes that. digest is MD5 (written out: CLDC has no MessageDigest) as 32 lowercase hex digits.
 */
public final class Crypto {
    private static final int[] SHIFTS = {7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21};
    private static final String HEX = "0123456789abcdef";

    private Crypto() {
    }

    /** The MD5 of s's UTF-8 bytes in lowercase hex. */
    public static String digest(String s) {
        byte[] msg = utf8(s);
        int blocks = (msg.length + 8) / 64 + 1;
        int[] words = new int[blocks * 16];
        for (int i = 0; i < msg.length; ++i) {
            words[i >> 2] |= (msg[i] & 0xFF) << ((i & 3) * 8);
        }
        words[msg.length >> 2] |= 0x80 << ((msg.length & 3) * 8);
        words[words.length - 2] = msg.length << 3;
        words[words.length - 1] = msg.length >>> 29;
        int[] h = {0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476};
        for (int b = 0; b < words.length; b += 16) {
            int a = h[0], bb = h[1], c = h[2], d = h[3];
            for (int i = 0; i < 64; ++i) {
                int f, g;
                if (i < 16) {
                    f = (bb & c) | (~bb & d);
                    g = i;
                } else if (i < 32) {
                    f = (d & bb) | (~d & c);
                    g = (5 * i + 1) & 15;
                } else if (i < 48) {
                    f = bb ^ c ^ d;
                    g = (3 * i + 5) & 15;
                } else {
                    f = c ^ (bb | ~d);
                    g = (7 * i) & 15;
                }
                int k = (int) (long) Math.floor(Math.abs(Math.sin(i + 1)) * 4294967296.0);
                int x = a + f + k + words[b + g];
                int s2 = SHIFTS[(i >> 4) * 4 + (i & 3)];
                a = d;
                d = c;
                c = bb;
                bb += (x << s2) | (x >>> (32 - s2));
            }
            h[0] += a;
            h[1] += bb;
            h[2] += c;
            h[3] += d;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 16; ++i) {
            int v = (h[i >> 2] >>> ((i & 3) * 8)) & 0xFF;
            sb.append(HEX.charAt(v >> 4)).append(HEX.charAt(v & 15));
        }
        return sb.toString();
    }

    /** a and b interleaved character by character, the rest of the longer one appended; null is "". */
    public static String mix(String a, String b) {
        a = a == null ? "" : a;
        b = b == null ? "" : b;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < a.length() || i < b.length(); ++i) {
            if (i < a.length()) {
                sb.append(a.charAt(i));
            }
            if (i < b.length()) {
                sb.append(b.charAt(i));
            }
        }
        return sb.toString();
    }

    /** Hex text (non-hex characters skipped) XORed with key's UTF-8 bytes, read as UTF-8. */
    public static String decrypt(String data, String key) throws IOException {
        byte[] k = utf8(key);
        byte[] out = new byte[data.length() / 2];
        int n = 0;
        int high = -1;
        for (int i = 0; i < data.length(); ++i) {
            int v = HEX.indexOf(Character.toLowerCase(data.charAt(i)));
            if (v == -1) {
                continue;
            }
            if (high == -1) {
                high = v;
            } else {
                out[n] = (byte) (((high << 4) | v) ^ (k.length == 0 ? 0 : k[n % k.length]));
                ++n;
                high = -1;
            }
        }
        return new String(out, 0, n, "UTF-8");
    }

    private static byte[] utf8(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (IOException e) {
            return s.getBytes();
        }
    }
}
