/*
 * Hex and MD5 helpers: getMD5code yields lowercase hex of the default-charset bytes, and
 * md5Hexdigest yields uppercase hex of the GBK bytes via encodeHex.
 */
package cn.ixsarex.utils;

import java.security.MessageDigest;

/**
 *MD5
 */

public class MD5Util {

    private static final char[] DIGITS_DATA = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static char[] encodeHex(byte[] data) {

        int l = data.length;

        // Writes two characters per byte, high nibble first; byte 0xA5 (-91) gives 'a' then '5',
        // because the masks drop the sign extension.
        char[] out = new char[l << 1];

        // two characters form the hex value.
        for (int i = 0, j = 0; i < l; i++) {
            out[j++] = DIGITS_DATA[(0xF0 & data[i]) >>> 4];
            out[j++] = DIGITS_DATA[0x0F & data[i]];
        }

        return out;
    }

    public static String getMD5code(String passwd) {
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(passwd.getBytes());

            byte b[] = md5.digest();

            int i;

            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                i = b[offset];
                // Adding 256 maps a signed byte into 0–255, and the leading zero keeps each byte
                // two digits wide: -1 becomes "ff" and 10 becomes "0a", so a successful result is
                // 32 characters.
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            return buf.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String md5Hexdigest(String data) {

        MessageDigest msgDigest = null;

        try {
            msgDigest = MessageDigest.getInstance("MD5");
            msgDigest.update(data.getBytes("GBK"));

        } catch (Exception e) {
            System.out.println(e);
        }
        return new String(encodeHex(msgDigest.digest())).toUpperCase();
    }
}
