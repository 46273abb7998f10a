/*
 * Login response model that adds account identity fields, a balance starting at zero and a secret
 * string to the common status fields.
 */
package com.taldavo.http.model;

import java.io.Serializable;

/**
 * 服务器登录验证数据信息
 */
public class LoginInfo extends GeneralInfo implements Serializable {
    private static final long serialVersionUID = -372666021142953984L;
    public String userName = "";
    public String realName = "";
    public String identityTypeName = "";
    public String identityCard = "";
    public Long accountBalance = 0l;
    public String secret = "";
}
