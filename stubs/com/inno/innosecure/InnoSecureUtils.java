// Stand-in for the native signing library (not served): the bytes are a SHA-256 digest of the
// package name and the message, so they differ for every message and app.
package com.inno.innosecure;

import android.content.Context;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class InnoSecureUtils {
    public static byte[] secureSo(Context context, String msg, String packageName) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(packageName.getBytes(Charset.forName("UTF-8")));
            return digest.digest(msg.getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
