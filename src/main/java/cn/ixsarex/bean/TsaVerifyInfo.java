/*
 * Holds a timestamp verification reply: time, location, the right holder's name, identity details
 * and the data's name and hash, on top of whatever com.taldavo.http.model.GeneralInfo provides.
 */
package cn.ixsarex.bean;

import com.taldavo.http.model.GeneralInfo;

import java.io.Serializable;

public class TsaVerifyInfo extends GeneralInfo implements Serializable {
    private static final long serialVersionUID = -9136569485156391181L;
    public String time = ""; // 时间字符型
    /**
     * Coordinates default to 0, so an unset location reads as 0,0 and cannot be told apart from a
     * real point there.
     */
    public double latitude = 0; // 数据纬度
    public double longitude = 0; // 数据经度
    /**
     * String fields start empty rather than null, so readers can call string methods on them
     * without a null check unless a setter stores null.
     */
    public String obligeeRealName = "";
    public String identityCard = "";
    public String identityName = "";
    public String identityType = "";
    public String dataName = "";
    public String dataHash = "";

    public TsaVerifyInfo() {

    }

    /**
     * Static accessor returning the serialization constant above.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getDataHash() {
        return dataHash;
    }

    public String getDataName() {
        return dataName;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public String getIdentityName() {
        return identityName;
    }

    public String getIdentityType() {
        return identityType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getObligeeRealName() {
        return obligeeRealName;
    }

    public String getTime() {
        return time;
    }

    public void setDataHash(String dataHash) {
        this.dataHash = dataHash;
    }

    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    public void setIdentityName(String identityName) {
        this.identityName = identityName;
    }

    public void setIdentityType(String identityType) {
        this.identityType = identityType;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setObligeeRealName(String obligeeRealName) {
        this.obligeeRealName = obligeeRealName;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
