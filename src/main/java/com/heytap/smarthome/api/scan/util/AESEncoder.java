package com.heytap.smarthome.api.scan.util;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESEncoder {
    private static final String HEX = "0123456789ABCDEF";

    /**
     * Returns uppercase hex of the IV followed by the ciphertext, or null on any error. Key and
     * message bytes use the platform default charset.
     */
    public static String encrypt(String key, String msg) {
        try {
            byte[] raw = key.getBytes();
            byte[] src = msg.getBytes();
            byte[] encrypted = encrypt(raw, src);

            return toHex(encrypted);
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
        return null;
    }

    private static byte[] getRawKey(byte[] seed) throws Exception {
        // 获取密钥生成器
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        // 设置密钥长度为:128bit
        kgen.init(128, SecureRandom.getInstance("NativePRNG"));
        // 使用密钥生成器生成密钥对象
        SecretKey skey = kgen.generateKey();
        // 获取密钥字节数组
        return skey.getEncoded();
    }

    /**
     * A null input gives an empty string. Otherwise the result is two characters per byte.
     */
    private static String toHex(byte[] buf) {
        if (buf == null) {
            return "";
        }
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            // The byte is sign-extended when shifted, so masking with 0x0f keeps only the high
            // nibble. For example, byte -1 gives "FF".
            char high = HEX.charAt((buf[i]>>4) & 0x0f);
            char low = HEX.charAt(buf[i] & 0x0f);
            result.append(high);
            result.append(low);
        }
        return result.toString();
    }

    private static byte[] encrypt(byte[] raw, byte[] src) throws Exception {
        // 使用密钥字节构造密钥对象
        SecretKeySpec key = new SecretKeySpec(raw, "AES");
        // 初始化加密器
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // 执行加密
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] encrypted = cipher.doFinal(src);
        // The random IV goes in front of the ciphertext, so a reader with the key can decrypt it.
        byte[] iv = cipher.getIV();
        byte[] sealed = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, sealed, iv.length, encrypted.length);
        return sealed;
    }
}
