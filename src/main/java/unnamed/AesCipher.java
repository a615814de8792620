/*
 * Turns a password into an AES key with SHA-256 and bundles it with a CBC cipher using PKCS7
 * padding and an IV. Callers pass key and iv to cipher.init themselves.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
    public final Cipher cipher;
    public final SecretKeySpec key;
    public AlgorithmParameterSpec iv;

    public AesCipher(String password) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(password.getBytes("UTF-8"));
        byte[] keyBytes = new byte[32];
        // SHA-256 yields 32 bytes and the array is 32 long, so the whole digest is copied and the
        // key is AES-256.
        System.arraycopy(digest.digest(), 0, keyBytes, 0, keyBytes.length);
        cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        key = new SecretKeySpec(keyBytes, "AES");
        iv = new IvParameterSpec(new byte[16]);
    }
}
