/*
 * Public-field holder for a key pair, token, bucket, object key, endpoint and filename.
 */
package cn.ixsarex.rights.sdk.upload;

public class STSDecryptDTO {
    public String accessKey;
    public String secretKey;
    public String secretToken;
    public String bucket;
    public String key;
    public String endpoint;
    public String filename;
}
