// Stand-in for the WeBank cloud face-verification SDK (com.webank.facelight; "e" is the SDK's own obfuscated
// name), a vendor download that Maven Central does not serve. a() makes a compare request's message id: the MD5
// of the photo, the video (when there is one) and the test message.
package com.webank.facelight.tools;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class e {

    private e() {
    }

    public static String a(File photo, File video, String message) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(Files.readAllBytes(photo.toPath()));
        if (video != null) {
            md5.update(Files.readAllBytes(video.toPath()));
        }
        if (message != null) {
            md5.update(message.getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : md5.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
