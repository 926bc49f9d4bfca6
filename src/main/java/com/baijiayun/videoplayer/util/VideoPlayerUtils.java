package com.baijiayun.videoplayer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class VideoPlayerUtils {

    public static boolean isEmptyList(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * A random id made on first use and kept in the app's preferences, so it stays the same for
     * this install.
     */
    public static String getUUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("bjy_video_player", Context.MODE_PRIVATE);
        String uuid = prefs.getString("uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The network as a word for logs: "none", "wifi", "ethernet", "2G", "3G", "4G" or "unknown".
     */
    public static String getAPNType(Context context) {
        switch (NetUtils.getNetworkType(context)) {
            case NetUtils.NETWORK_NONE:
                return "none";
            case NetUtils.NETWORK_WIFI:
                return "wifi";
            case NetUtils.NETWORK_ETHERNET:
                return "ethernet";
            case NetUtils.NETWORK_2G:
                return "2G";
            case NetUtils.NETWORK_3G:
                return "3G";
            case NetUtils.NETWORK_4G:
                return "4G";
            default:
                return "unknown";
        }
    }

    /**
     * Header values must be printable ASCII, so other characters are written as \\uXXXX.
     */
    public static String encodeHeadInfo(String value) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch <= 31 || ch >= 127) {
                builder.append(String.format("\\u%04x", (int) ch));
            } else {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    /**
     * The last path segment of a url, without its query: "https://h/a/b.srt?x=1" gives "b.srt".
     */
    public static String getUrlFileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = md5(url);
        }
        return name;
    }

    /**
     * enc_url values are the address in URL-safe Base64. Text that is not Base64 is returned as it
     * is.
     */
    public static String decodeUrl(String encUrl) {
        if (TextUtils.isEmpty(encUrl)) {
            return encUrl;
        }
        try {
            return new String(Base64.decode(encUrl, Base64.URL_SAFE | Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return encUrl;
        }
    }

    public static byte[] md5WithByte(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }

    public static String md5(String text) {
        StringBuilder builder = new StringBuilder();
        for (byte b : md5WithByte(text)) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    /**
     * Reverses the array in place.
     */
    public static void reverse(byte[] bytes) {
        if (bytes == null) {
            return;
        }
        for (int i = 0, j = bytes.length - 1; i < j; i++, j--) {
            byte tmp = bytes[i];
            bytes[i] = bytes[j];
            bytes[j] = tmp;
        }
    }

    /**
     * AES in ECB mode with PKCS5 padding; the key length picks AES-128, -192 or -256. Null when
     * the key or data is missing or the data doesn't decrypt.
     */
    public static byte[] aesDecrypt(byte[] key, byte[] data) {
        if (key == null || data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static char[] getChars(byte[] bytes, Charset charset) {
        CharBuffer buffer = charset.decode(ByteBuffer.wrap(bytes));
        return Arrays.copyOf(buffer.array(), buffer.limit());
    }
}
