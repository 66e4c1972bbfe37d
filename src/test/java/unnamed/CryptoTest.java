package unnamed;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The "securejms" protocol: MD5 digest, the key mix, and decrypt as handleAppAuth uses them. */
public class CryptoTest {

    /** The server side, from the rule in Crypto's javadoc: hex of UTF-8 bytes XOR the key's bytes. */
    private static String encrypt(String plain, String key) {
        byte[] p = plain.getBytes(StandardCharsets.UTF_8);
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < p.length; i++) {
            sb.append(String.format("%02x", (p[i] ^ (k.length == 0 ? 0 : k[i % k.length])) & 0xFF));
        }
        return sb.toString();
    }

    @Test
    public void digestIsMd5OfTheUtf8Bytes() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Crypto.digest(""));
        assertEquals("9e107d9d372bb6826bd81d3542a419d6", Crypto.digest("The quick brown fox jumps over the lazy dog"));
        // 56 bytes: the length no longer fits the first block
        assertEquals("668a72d5ba17f08e62dabcafad6db14b", Crypto.digest("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx"));
        StringBuilder multi = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            multi.append("Grüße, 世界! ");
        }
        assertEquals("af489376254631682756995d6d0c7558", Crypto.digest(multi.toString()));
    }

    @Test
    public void mixInterleavesAndAppendsTheLongerRest() {
        assertEquals("s1a2l3t45", Crypto.mix("salt", "12345"));
        assertEquals("a1b2cde", Crypto.mix("abcde", "12"));
        assertEquals("jk", Crypto.mix(null, "jk"));
    }

    @Test
    public void decryptInvertsTheSecureJmsCipherWithTheSaltedKey() throws Exception {
        String salt = "8f2c", jk = "k3y";
        String key = Crypto.digest(Crypto.mix(salt, jk)) + jk;
        String config = "<config><avp a=\"city\">Zürich — 東京</avp><avp a=\"mserver\">http://localhost:1/</avp></config>";
        String data = encrypt(config, key);
        assertEquals(config, Crypto.decrypt(data, key));
        // whitespace, line breaks and upper case in the hex text do not matter
        String wrapped = data.substring(0, 20).toUpperCase() + "\r\n " + data.substring(20);
        assertEquals(config, Crypto.decrypt(wrapped, key));
    }

    @Test
    public void decryptWithAnEmptyKeyIsPlainHex() throws Exception {
        assertEquals("<a>é</a>", Crypto.decrypt(encrypt("<a>é</a>", ""), ""));
    }
}
