/*
 * Encrypts a string with AES/CBC/PKCS5 and returns it as Base64 text, with null on any failure.
 */
package flyp.android.util.text;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Encryptor {

    public static String encrypt(String key, String initVector, String value) {
        try {
            IvParameterSpec iv = new IvParameterSpec(initVector.getBytes("UTF-8"));
            // The key must be 16, 24 or 32 UTF-8 bytes and the IV 16 bytes, otherwise init throws
            // and the method returns null.
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            byte[] encrypted = cipher.doFinal(value.getBytes());
            return Base64.encodeToString(encrypted, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }
}
