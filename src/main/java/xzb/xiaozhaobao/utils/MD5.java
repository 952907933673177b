/*
 * Hashes the string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters; checked
 * exceptions are rethrown as RuntimeException.
 */
package xzb.xiaozhaobao.utils;

import java.security.MessageDigest;

/**
 * 密码在网络上以MD5的十六进制串传输
 */
public class MD5 {

    public static String GetMD5Code(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, which prints as
                // "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
