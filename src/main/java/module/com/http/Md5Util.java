/*
 * Computes the MD5 digest of a string, encoded with the platform default charset, as 32 lowercase
 * hex characters. The three methods differ only in how bytes become hex and what they return when
 * MD5 is unavailable. getMD5Encoding returns null in that case, encryptForMD5 returns null (and
 * also for null or empty input), and md5sum returns an empty string.
 */
package module.com.http;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    /**
     * Lookup table from a 4-bit value to its lowercase hex digit.
     */
    static char[] HEX_CHAR = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
            '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String getMD5Encoding(String param) {

        MessageDigest messageDigest;
        byte[] bytes = param.getBytes();
        String paramEncoded = null;
        try {

            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            byte[] bytes2 = messageDigest.digest();

            // An MD5 digest is always 16 bytes, so the buffer holds exactly two hex digits per
            // byte.
            char str[] = new char[16 * 2];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte byte0 = bytes2[i];
                // The byte is sign-extended when shifted, but the mask keeps only the high nibble.
                // For 0xA7 (-89) this picks 'a', and the next line picks '7'.
                str[k++] = HEX_CHAR[(byte0 >>> 4) & 0xf];
                str[k++] = HEX_CHAR[byte0 & 0xf];
            }

            paramEncoded = new String(str);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return paramEncoded;
    }


    /**
     * MD5 加密
     */
    public static String encryptForMD5(String value) {
        if (value == null || value.length() == 0) {
            return null;
        }

        StringBuffer buffer = new StringBuffer();
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");

            md.update(value.getBytes());

            byte bl[] = md.digest();

            for (int i = 0; i < bl.length; i++) {
                // Integer.toHexString drops leading zeros, so bytes below 0x10 get a '0'
                // prepended: 0x05 becomes 05 rather than 5.
                if ((bl[i] & 0xff) < 0x10) {
                    buffer.append("0" + Integer.toHexString(bl[i] & 0xff));
                } else {
                    buffer.append(Integer.toHexString(bl[i] & 0xff));
                }
            }

        } catch (NoSuchAlgorithmException e) {
            // 当请求特定的加密算法而它在该环境中不可用时抛出此异常
            System.err.println("当请求特定的加密算法<MD5>而它在该环境中不可用时抛出此异常");
            return null;
        }
        return buffer.toString();
    }


    public static String md5sum(String str) {
        MessageDigest md5;
        String result = "";
        try {
            md5 = MessageDigest.getInstance("MD5");

            md5.update(str.getBytes());

            byte[] md5Byte = md5.digest();
            if (md5Byte == null || md5Byte.length == 0) {
                return "";
            }

            StringBuffer sb = new StringBuffer();
            int len = md5Byte.length;
            for (int i = 0; i < len; i++) {
                // %02x pads each masked byte to two lowercase digits, giving the same output as
                // the other two methods.
                sb.append(String.format("%02x", 0xFF & md5Byte[i]));
            }

            result = sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // Stays empty when MD5 is unavailable.
        return result;

    }
}
