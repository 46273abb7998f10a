/*
 * Holds a single string payload in its public data field.
 */
package cn.ixsarex.rights.sdk.upload;

public class STSEncodeDTO {
    public String data;
}
