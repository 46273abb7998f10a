/*
 * Pairs an integer function id with an integer status; both read 0 until set, so 0 also means
 * unset.
 */
package cn.ixsarex.bean;

public class FUNCTIONMODEL {
    private int functionId;
    private int status;

    public int getFunctionId() {
        return functionId;
    }

    public int getStatus() {
        return status;
    }

    public void setFunctionId(int functionId) {
        this.functionId = functionId;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
