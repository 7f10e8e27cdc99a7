/*
 * Encrypts a string with AES in ECB mode with PKCS5 padding and returns the ciphertext as Base64
 * text. The key is built once, in the constructor, from the bytes of the publicKey field.
 */
package net.elbenex.bcy.manager;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESHelper {
    private SecretKeySpec key;

    private static final String ALGORITHM = "AES";
    private static final String ALGORITHM_STR = "AES/ECB/PKCS5Padding";
    private String publicKey = "REPLACE_WITH_KEY";//自定义的秘钥

    public AESHelper() {
        // The key bytes use the platform default charset. AES accepts only 16, 24 or 32 byte keys,
        // so a key of any other length makes cipher.init throw inside encrypt.
        key = new SecretKeySpec(publicKey.getBytes(), ALGORITHM);
    }

    public String encrypt(String content) throws Exception {

        Cipher cipher = Cipher.getInstance(ALGORITHM_STR);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // Base64.DEFAULT wraps long output across lines and ends it with a newline, so the
        // returned string can contain newline characters.
        byte[] result = Base64.encode(cipher.doFinal(content.getBytes()), Base64.DEFAULT);
        return new String(result);
    }

}
