// Part of the stand-in back end (see StandInServer): an answer to the app.
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

public final class Reply {
    final int status;
    final byte[] body;
    final String contentType;
    /** Headers beside Content-Type, as name and value (the legacy server's status cookies, see Legacy). */
    final java.util.List<String[]> headers = new java.util.ArrayList<>();

    private Reply(int status, String body, String contentType) {
        this(status, body.getBytes(StandardCharsets.UTF_8), contentType);
    }

    private Reply(int status, byte[] body, String contentType) {
        this.status = status;
        this.body = body;
        this.contentType = contentType;
    }

    /** 200 with the object as JSON. */
    public static Reply json(Object body) {
        return new Reply(200, body instanceof String ? (String) body : JSON.toJSONString(body), "application/json; charset=utf-8");
    }

    /** 200 with {"data": encrypted JSON}, the answer BaseActivity.RequestPostUrl decrypts. */
    public static Reply encrypted(Object body) {
        JSONObject wrapper = new JSONObject();
        wrapper.put("data", Call.encrypt(JSON.toJSONString(body)));
        return json(wrapper);
    }

    public static Reply status(int status, String body) {
        return new Reply(status, body, "application/json; charset=utf-8");
    }

    /** 200 with a file's bytes. */
    public static Reply bytes(byte[] body, String contentType) {
        return new Reply(200, body, contentType);
    }

    public Reply header(String name, String value) {
        headers.add(new String[]{name, value});
        return this;
    }

    public static Reply xml(int status, String body) {
        return new Reply(status, body, "application/xml");
    }

    public static Reply html(String page) {
        return new Reply(200, page, "text/html; charset=utf-8");
    }
}
