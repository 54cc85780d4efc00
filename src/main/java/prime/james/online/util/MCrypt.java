package prime.james.online.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the requests to the movie server and decrypts its answers: AES/CBC with the app's fixed
 * key and IV, the cipher text written as hex.
 */
public class MCrypt {

    /**
     * KEY and IV must each be 16 bytes in UTF-8. AES needs a 16, 24 or 32-byte key, and CBC needs
     * a 16-byte IV.
     */
    private static final String KEY = "m0v1eK3yDsk2o23!";
    private static final String IV = "fedcba9876543210";

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(IV.getBytes("UTF-8")));
        return cipher;
    }

    public String encrypt(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"))) {
            // Each byte becomes two lowercase hex digits. Padding always adds 1–16 bytes, so ""
            // encrypts to one block, which is 32 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    public byte[] decrypt(String hex) throws Exception {
        // An odd-length string loses its last character, and a pair that isn't hex throws
        // NumberFormatException.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        // Data whose length isn't a multiple of 16 makes doFinal throw.
        return cipher(Cipher.DECRYPT_MODE).doFinal(data);
    }
}
