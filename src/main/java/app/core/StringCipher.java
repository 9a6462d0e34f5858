/*
 * Encrypts strings into IV-prefixed byte arrays and decrypts hex text back into plain bytes.
 * encrypt returns raw bytes, which callers pass to toText to get the hex form that decrypt
 * expects. decrypt returns bytes rather than a String.
 */
package app.core;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 in CBC mode, keyed by a 16-character text key. encrypt puts a fresh random IV before the
 * cipher text; toText writes bytes as lower-case hex, which survives URLs and trim(); decrypt
 * reads that hex back. The server uses the same class, keyed by the "mz" the app sends.
 */
public class StringCipher {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private final SecretKeySpec key;

    public StringCipher(String key) {
        // The key bytes are its UTF-8 encoding. A key that does not encode to 16, 24 or 32 bytes
        // is accepted here but makes Cipher.init throw later.
        this.key = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
    }

    public byte[] encrypt(String plain) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // The layout is 16 IV bytes followed by the cipher text. For example, a 5-byte plain text
        // pads to one 16-byte block, giving 32 bytes, which toText writes as 64 hex characters.
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return out;
    }

    public byte[] decrypt(String text) throws Exception {
        // 64 hex characters are 32 bytes: the 16-byte IV plus at least one cipher block.
        // Upper-case hex also parses, and any non-hex pair throws NumberFormatException.
        if (text.length() % 2 != 0 || text.length() < 64) {
            throw new IllegalArgumentException("not a cipher text");
        }
        byte[] data = new byte[text.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, 16));
        return cipher.doFinal(data, 16, data.length - 16);
    }

    public static String toText(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
