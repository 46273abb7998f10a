/*
 * Static helpers that turn request parameters into strings for the HTTP layer: URL-encoded query
 * text, AES ciphertext, MD5 digests and a secret-suffixed signature. The List-based methods build
 * the same name=value&name=value text from NameValuePair entries. The TreeMap-based methods first
 * serialize the map to JSON with fastjson, so keys come out sorted. getHASHAES and getdecryptStr
 * share key, IV, CBC mode and padding, so one reverses the other.
 */
package cn.ixsarex.utils;

import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.xiaoleilu.hutool.crypto.digest.DigestUtil;
import com.xiaoleilu.hutool.crypto.symmetric.AES;

import java.security.Security;
import java.util.List;
import java.util.TreeMap;

import javax.crypto.spec.IvParameterSpec;

import org.apache.http.NameValuePair;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class HttpShotConnector {

    //连接超时时间
    final int connectTimeout = 15000;

    //读取超时时间
    final int readTimeout = 30000;

    /**
     * 参数用AES加密
     */
    public static String getAES(List<NameValuePair> params) {
        try {
            StringBuilder params1 = new StringBuilder();
            if (params != null) {
                for (int i = 0; i < params.size(); i++) {
                    NameValuePair p = params.get(i);
                    params1.append(p.getName() + "=" + StringTools.GetURLEncoder(p.getValue(), ""));
                    // The separator is written only between pairs, so the text never ends with
                    // '&', and a null or empty list yields an empty string.
                    if (i < params.size() - 1) {
                        params1.append("&");
                    }
                }
            }
            AES aes = new AES("1234567812345678".getBytes());
            return aes.encryptHex(params1.toString());//参数结果：
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure is printed and swallowed, and the caller gets null instead of ciphertext.
        return null;
    }

    /**
     * hash  aes  方法
     */
    public static String getHASHAES(TreeMap<String, Object> params) {
        try {
            // PKCS7Padding is requested by name, and the added BouncyCastle provider supplies it;
            // adding a provider that is already installed is a no-op, so repeated calls are
            // harmless.
            Security.addProvider(new BouncyCastleProvider());
            AES aes = new AES("CBC", "PKCS7Padding", "1234567812345678".getBytes());
            aes.setIv(new IvParameterSpec("0000000000000000".getBytes()));
            // Base64.DEFAULT wraps lines and ends with a newline, and getdecryptStr decodes with
            // the same flag.
            return Base64.encodeToString(aes.encrypt(JSON.toJSONString(params)), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //解密
    public static String getdecryptStr(String decryStr) {
        String str = null;
        String key = "1234567812345678";        //加密的key必须是十六位
        String initord = "0000000000000000";  //必须要填这个16位的值
        Security.addProvider(new BouncyCastleProvider());
        AES aes = new AES("CBC", "PKCS7Padding", key.getBytes());
        IvParameterSpec iv = new IvParameterSpec(initord.getBytes());
        aes.setIv(iv);
        // There is no try block here, so malformed Base64 or a failed decryption throws straight
        // to the caller.
        byte[] decode = Base64.decode(decryStr, Base64.DEFAULT);
        str = aes.decryptStr(decode);
        return str;
    }

    /**
     * hash  md5 方法
     */
    public static String getHSAHMD5(TreeMap<String, Object> params) {
        Log.e("数据", JSONArray.toJSONString(params));
        // TreeMap keeps keys sorted, so the same entries give the same JSON and the same hex
        // digest whatever their insertion order.
        return DigestUtil.md5Hex(JSONArray.toJSONString(params));
    }

    public static String getMD5(List<NameValuePair> params) {
        StringBuilder params1 = new StringBuilder();
        if (params != null) {
            for (int i = 0; i < params.size(); i++) {
                NameValuePair p = params.get(i);
                params1.append(p.getName() + "=" + StringTools.GetURLEncoder(p.getValue(), ""));
                if (i < params.size() - 1) {
                    params1.append("&");
                }
            }
        }
        // Hashes exactly the text getString would return for the same list.
        return DigestUtil.md5Hex(params1.toString());
    }

    /**
     * 拼接字符串
     */
    public static String getString(List<NameValuePair> params) {
        StringBuilder params1 = new StringBuilder();
        if (params != null) {
            for (int i = 0; i < params.size(); i++) {
                NameValuePair p = params.get(i);
                params1.append(p.getName() + "=" + StringTools.GetURLEncoder(p.getValue(), ""));
                if (i < params.size() - 1) {
                    params1.append("&");
                }
            }
        }
        return params1.toString();
    }

    /**
     * 通过参数值和秘钥获取签名
     *
     * @param params [参数列表]
     * @param secret [秘钥]
     */
    public String getSign(List<NameValuePair> params, final String secret) {
        // Only values are joined, in list order and with no separators; names are ignored. For
        // values "1" and "2" and secret "s", the MD5 input is "12s". A null list throws
        // NullPointerException.
        StringBuilder paramsSort = new StringBuilder();
        for (NameValuePair param : params) {
            paramsSort.append(param.getValue());
        }
        paramsSort.append(secret);
        return MD5Util.getMD5code(paramsSort.toString());
    }
}
