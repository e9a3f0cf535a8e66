/*
 * Encrypts a report string and uploads it in one request. The data is encrypted with a freshly
 * created secret key, and that key is itself base64-encoded and encrypted with the key parsed from
 * CryptoUtils.REPORT_KEY. Both results are base64-encoded into a JSON object with data and key
 * fields, which is base64-encoded again and sent to the suggestion report URL. Empty or null input
 * is skipped, and any exception is printed and dropped.
 */
package app.suggest.report;

import android.text.TextUtils;

import app.network.NetworkUtils;

import app3.ApiUrls;

import app.util2.CryptoUtils;

import pipeline.Consumer;

import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypt data security and upload .
 */
public class EncryptedReportUploader implements Consumer<String> {

    @Override
    public void upload(String reportRawData) {
        if (!TextUtils.isEmpty(reportRawData)) {
            try {
                // A new key on each call, so every upload carries its own encrypted key.
                SecretKeySpec secretKey = CryptoUtils.createSecretKey();
                // getBytes() without an argument uses the platform default charset.
                byte[] rawBytes = reportRawData.getBytes();
                byte[] encryptBytes = CryptoUtils.encrypt(secretKey, rawBytes);
                byte[] encryptedData = CryptoUtils.base64Encode(encryptBytes);

                // Encrypt the local secret key.
                byte[] secretBytes = secretKey.getEncoded();
                secretBytes = CryptoUtils.base64Encode(secretBytes);
                encryptBytes = CryptoUtils.encryptWithKey(CryptoUtils.parseKey(CryptoUtils.REPORT_KEY), secretBytes);
                byte[] secretKeyBase64 = CryptoUtils.base64Encode(encryptBytes);

                String body = "{\"data\":\"" + new String(encryptedData)
                        + "\",\"key\":\"" + new String(secretKeyBase64) + "\"}";
                byte[] requestBody = CryptoUtils.base64Encode(body.getBytes());

                NetworkUtils.uploadBytes(ApiUrls.SUG_REPORT_URL, requestBody);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
