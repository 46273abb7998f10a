package cn.ixsarex.bean;

/**
 * Reply of a state request: code "0001" is success, "0002" already done; message is the
 * server's text.
 */
public class PstateBean {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
