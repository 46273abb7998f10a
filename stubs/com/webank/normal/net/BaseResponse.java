// Stand-in for the WeBank SDK's network layer (com.webank.normal), a vendor download that Maven Central does
// not serve: an answer of the face server, its code, message and result.
package com.webank.normal.net;

public class BaseResponse<T> {
    public String code;
    public String msg;
    public T result;
}
