package cn.ixsarex.bean;

public class LoginSuccessdEvent {
    private String msg ;
    private int Code ;
    /**
     * Code is a primitive int, so this constructor leaves it at 0.
     */
    public LoginSuccessdEvent(String msg) {
        super();
        this.msg = msg;
    }
    public LoginSuccessdEvent(String msg, int code) {
        super();
        this.msg = msg;
        Code = code;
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
