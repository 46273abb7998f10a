// Part of the stand-in back end (see StandInServer): one request as the app sends it. Parameters come from
// the query, a form body, a JSON body, or a body encrypted and signed the way cn.ixsarex.utils.HttpShotConnector
// does (AES/CBC of the JSON map, with an MD5 "sign" of the map without it); param() looks in all of them.
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.Headers;
import com.xiaoleilu.hutool.crypto.digest.DigestUtil;
import com.xiaoleilu.hutool.crypto.symmetric.AES;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.Security;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.spec.IvParameterSpec;

public final class Call {

    /** The key and IV the app's HttpShotConnector uses for request and answer bodies. */
    private static final byte[] KEY = "1234567812345678".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "0000000000000000".getBytes(StandardCharsets.UTF_8);

    public final String method;
    public final String path;
    public final Headers headers;
    public final String rawBody;
    /** The body's bytes as sent (a file put as application/octet-stream is not read for parameters). */
    public final byte[] rawBytes;
    private final Map<String, Object> params = new HashMap<>();
    /** True when the body was an encrypted map whose sign matched. */
    public final boolean signed;

    Call(String method, URI uri, Headers headers, byte[] rawBytes) {
        this.method = method;
        this.path = uri.getPath().replaceFirst("^/+", "");
        this.headers = headers;
        this.rawBytes = rawBytes;
        this.rawBody = new String(rawBytes, StandardCharsets.UTF_8);
        parseForm(uri.getRawQuery());
        boolean signedBody = false;
        String body = "application/octet-stream".equals(headers.getFirst("Content-Type")) ? "" : rawBody.trim();
        if (body.startsWith("{")) {
            params.putAll(JSON.parseObject(body));
        } else if (!body.isEmpty() && body.contains("=") && !body.endsWith("=") || isForm()) {
            parseForm(body);
        } else if (!body.isEmpty() && !body.startsWith("<")) {
            try {
                TreeMap<String, Object> map = decryptMap(body);
                Object sign = map.remove("sign");
                signedBody = sign != null && sign.equals(DigestUtil.md5Hex(JSONArray.toJSONString(map)));
                params.putAll(map);
            } catch (RuntimeException e) {
                // not an encrypted map: raw bytes, such as a part of an OSS object
            }
        }
        this.signed = signedBody;
    }

    private boolean isForm() {
        String type = headers.getFirst("Content-Type");
        return type != null && type.startsWith("application/x-www-form-urlencoded");
    }

    private void parseForm(String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                params.put(key, value);
            }
        }
    }

    static TreeMap<String, Object> decryptMap(String base64) {
        Security.addProvider(new BouncyCastleProvider());
        AES aes = new AES("CBC", "PKCS7Padding", KEY);
        aes.setIv(new IvParameterSpec(IV));
        String json = aes.decryptStr(Base64.getMimeDecoder().decode(base64));
        return new TreeMap<>(JSON.parseObject(json));
    }

    /** Encrypts an answer the way HttpShotConnector.getdecryptStr reads it back. */
    static String encrypt(String text) {
        Security.addProvider(new BouncyCastleProvider());
        AES aes = new AES("CBC", "PKCS7Padding", KEY);
        aes.setIv(new IvParameterSpec(IV));
        return Base64.getEncoder().encodeToString(aes.encrypt(text));
    }

    /** A parameter by name, as text; null when absent. */
    public String param(String name) {
        Object value = params.get(name);
        return value == null ? null : value.toString();
    }

    public JSONObject params() {
        return new JSONObject(params);
    }

    /** The token of an "Authorization: bearer TOKEN" header, or "" when there is none. */
    public String bearer() {
        String auth = headers.getFirst("Authorization");
        if (auth == null) {
            return "";
        }
        return auth.regionMatches(true, 0, "bearer ", 0, 7) ? auth.substring(7).trim() : auth.trim();
    }
}
