/*
 * Encrypts text with AES/CBC under a fixed key and IV, and writes bytes as lowercase hex.
 */
package teltenia.tvschedule;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES encryption of the account name sent to the server, and its hex form. */
public class MCrypt {

    private static final String iv = "tv5chedule1v2021";
    private static final String SecretKey = "teltenia4tvguide";

    public byte[] encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(SecretKey.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        // PKCS5 padding fills to the next 16-byte block and adds a whole block when the text fills
        // one exactly: 18 bytes become 32.
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    public String bytesToHex(byte[] data) {
        StringBuilder str = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // & 0xff maps a byte to 0..255, so -1 prints as ff; %02x pads 10 to 0a.
            str.append(String.format("%02x", b & 0xff));
        }
        return str.toString();
    }
}
