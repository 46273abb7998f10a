/*
 * Adds two text fields, time and timestamp, both starting empty, to GeneralInfo's status and
 * message.
 */
package cn.ixsarex.bean;

import java.io.Serializable;

public class GetTsaInfo extends GeneralInfo implements Serializable{
    public String time = ""; // 时间字符型
    public String timestamp = ""; // 获取的时间戳
    public GetTsaInfo() {

    }

}
