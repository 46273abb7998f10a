/*
 * An event object carrying a message plus, depending on the constructor used, a code, a text value
 * and an EvidenceItem. Each of the four constructors sets msg; values it omits keep their
 * defaults, Code 0 and null references. HASH and evidenceItem have no setters, so they are fixed
 * once the event is built.
 */
package cn.ixsarex.bean;

import cn.ixsarex.rights.sdk.models.EvidenceItem;

public class LoginSuccessdEvent {
    private String msg ;
    private int Code ;
    // Text sent with the event; what it holds depends on msg (e.g. a share result as JSON).
    private String HASH ;
    private EvidenceItem evidenceItem ;
    public LoginSuccessdEvent(String msg) {
        super();
        this.msg = msg;
    }
    public LoginSuccessdEvent(String msg, int code) {
        super();
        this.msg = msg;
        Code = code;
    }
    public LoginSuccessdEvent(String msg, String hash) {
        super();
        this.msg = msg;
        this.HASH = hash;
    }

    public LoginSuccessdEvent(String msg, String hash, EvidenceItem evidenceItem) {
        super();
        this.msg = msg;
        this.HASH = hash;
        this.evidenceItem = evidenceItem;
    }
    public String getHASH() {
        return HASH;
    }
    public EvidenceItem getEvidenceItem() {
        return evidenceItem;
    }
    public int getCode() {
        return Code;
    }
    public String getMsg() {
        return msg;
    }
    public void setCode(int code) {
        Code = code;
    }
    public void setMsg(String msg) {
        this.msg = msg;
    }
}
