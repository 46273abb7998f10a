/*
 * Wraps an STSDecryptDTO payload together with sign, code and message strings.
 */
package cn.ixsarex.rights.sdk.upload;

public class STSResponseDTO {
    public STSDecryptDTO data;
    public String sign;
    public String code;
    public String message;
}
