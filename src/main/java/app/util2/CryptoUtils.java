package app.util2;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption and encoding of what the app sends or stores: AES for payloads and local logs, RSA
 * (the report server's public key) for the one-time AES key of a report, Base64 and gzip for
 * transport.
 */
public class CryptoUtils {
    /** The report server's RSA public key (X.509, Base64); the replacement server holds its pair. */
    public static final String REPORT_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDU1BlBTKuq0YaLft2roIgUIXZocc0PyZJcuJtl8pzKK2XeiN4su+gT6MBxY/5hulOJ7RKgw/lRVfEwQD5kM5XVsmZiZC+SbXcFP9tckiCMXxlRdPbBuWBnP7qp+pDyuAG70HEeCl3YTr7o1sRd+Yy/06qXEzUObVKTO7KLM1ZmOQIDAQAB";

    private static final byte[] LOCAL_KEY = "kbd-local-aes-16".getBytes(StandardCharsets.UTF_8);

    public static SecretKeySpec createSecretKey() {
        byte[] key = new byte[16];
        new SecureRandom().nextBytes(key);
        return new SecretKeySpec(key, "AES");
    }

    public static byte[] encrypt(SecretKeySpec key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    /** Encrypts with the app's local key (log files); null when it fails. */
    public static byte[] encrypt(byte[] data) {
        try {
            return encrypt(new SecretKeySpec(LOCAL_KEY, "AES"), data);
        } catch (Exception e) {
            ErrorReporter.report(e);
            return null;
        }
    }

    /** Encrypts text with the app's local key, as URL-safe Base64; "" when it fails. */
    public static String encrypt(String text) {
        byte[] encrypted = text == null ? null : encrypt(text.getBytes(StandardCharsets.UTF_8));
        return encrypted == null ? "" : Base64.encodeToString(encrypted, Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static byte[] encode(String text) {
        return Base64.encode(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
    }

    public static byte[] base64Encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }

    public static PublicKey parseKey(String base64Key) throws Exception {
        X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(base64Key, Base64.DEFAULT));
        return KeyFactory.getInstance("RSA").generatePublic(spec);
    }

    public static byte[] encryptWithKey(PublicKey key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    /** Gzip of the UTF-8 text; null when it fails. */
    public static byte[] gzip(String text) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
            gzip.close();
            return out.toByteArray();
        } catch (Exception e) {
            ErrorReporter.report(e);
            return null;
        }
    }

    public static byte[] encodeToBytes(String text) {
        return gzip(text);
    }
}
