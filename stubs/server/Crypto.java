// Stand-in for the app's own server (not available): how that server reads what the app encrypts.
package server;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Decryption of the app's request parameters: XXTEA + Base64 for the JSON in "i", DES for the phone
 * the food pages send. The keys are the app's own.
 */
final class Crypto {

    /** The app's XXTEA key (the one every XXTEA.encryptToBase64String call passes). */
    static final String XXTEA_KEY = "XXTEA_KEY_PLACEHOLDER";

    /** The app's DES key (Constants.DES_SALT). */
    static final String DES_KEY = "CHANGEME";

    private Crypto() {
    }

    /** The JSON text in an "i" parameter, or null when it cannot be read. */
    static String decryptParam(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        try {
            return org.xxtea.XXTEA.decryptBase64StringToString(base64, XXTEA_KEY);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Reverses DES.encryptDES of the app: DES/CBC/PKCS5Padding, the key's first 8 bytes as key and
     * IV, Base64 text. Null when the text cannot be read.
     */
    static String decryptDes(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }
        try {
            byte[] keyBytes = DES_KEY.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(Arrays.copyOf(keyBytes, 8)));
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(base64));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
