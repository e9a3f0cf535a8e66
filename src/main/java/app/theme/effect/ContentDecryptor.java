/*
 * Decrypts a payload with a caller-supplied string key. The algorithm and transformation names
 * come from two encoded fields, which are decoded through StringDecoder with argument 34 on every
 * call.
 */
package app.theme.effect;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ContentDecryptor {
    private String keyAlgorithm = "QUVT";
    private String cipherTransform = "QUVTLzNCQx9Oa1BgZGRoalb=";

    // The key bytes are also used as the IV; returns null on any failure.
    public byte[] decrypt(String key, String content) {
        byte[] result = null;

        try {
            byte[] contentBytes = StringDecoder.decode(content, 34);
            Cipher cipher = Cipher.getInstance(new String(StringDecoder.decode(this.cipherTransform, 34)));
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes("utf-8"), new String(StringDecoder.decode(this.keyAlgorithm, 34)));
            IvParameterSpec ivParam = new IvParameterSpec(key.getBytes("utf-8"));
            // Mode 2 is Cipher.DECRYPT_MODE. The key's UTF-8 bytes must be a length that both the
            // key spec and the IV accept, or init throws and the method returns null.
            cipher.init(2, secretKeySpec, ivParam);
            result = cipher.doFinal(contentBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
