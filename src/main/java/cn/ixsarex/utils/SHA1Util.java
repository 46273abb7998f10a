package cn.ixsarex.utils;

public class SHA1Util {

    /**
     * SHA-1 of the file's content as lower-case hex, or "" when the file cannot be read.
     */
    public static String SHA1EncodeFileHex(String filePath) {
        return Tools.fileDigestHex("SHA-1", filePath);
    }
}
