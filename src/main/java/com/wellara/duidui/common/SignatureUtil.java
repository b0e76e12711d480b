/*
 * Computes an HMAC-SHA1 signature of str and returns it Base64-encoded without line breaks. The
 * key is URL-encoded and suffixed with &, so a key "ab" signs with "ab&". A null or empty str or
 * key returns "" unsigned.
 */
package com.wellara.duidui.common;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignatureUtil {

    public static String generateSignature(String str,String key) throws InvalidKeyException, NoSuchAlgorithmException {
        String result = "";
        if (!TextUtils.isEmpty(str) && !TextUtils.isEmpty(key)) {
            try{
                key=URLEncoder.encode(key, "UTF-8")+"&";
                }catch(Exception e){
                    e.printStackTrace();
                }
            // Key and message both pass through String.getBytes with the platform default charset.
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(str.getBytes());
            result = Base64.encodeToString(rawHmac,Base64.NO_WRAP);
            Log.e("SUN",result);
        }
        return result;
    }
}
