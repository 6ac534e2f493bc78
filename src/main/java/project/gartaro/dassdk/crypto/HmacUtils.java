/*
 * Computes an HMAC-SHA256 over data, keyed with the UTF-8 bytes of encrKey; if any step throws,
 * the stack trace is printed and an empty array is returned instead of the 32-byte MAC.
 */
package project.gartaro.dassdk.crypto;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtils {
    public static byte[] hmac(String encrKey, byte[] data) {
        byte[] dataFromHMAC = new byte[0];
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret = new SecretKeySpec(encrKey.getBytes("UTF-8"), "HmacSHA256");
            mac.init(secret);
            dataFromHMAC = mac.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataFromHMAC;
    }
}
