/*
 * Response model that adds time and timestamp strings to the common status fields.
 */
package com.taldavo.http.model;

import java.io.Serializable;

/**
 * 获得时间戳信息
 */

public class GetTsaInfo extends GeneralInfo implements Serializable {
    public String time="";
    public String timestamp="";
}
