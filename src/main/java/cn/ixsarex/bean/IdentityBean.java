package cn.ixsarex.bean;

/**
 * An identity (occupation) option of the job list: code sent to the server, name shown.
 */
public class IdentityBean {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
