/*
 * Holds createTime and mobile as text; the accessors use other names, recordTime for createTime
 * and username for mobile.
 */
package cn.ixsarex.bean;

public class ShareFriendListBean {
    public String createTime;
    public String mobile;

    public String getRecordTime() {
        return createTime;
    }

    public String getUsername() {
        return mobile;
    }

    public void setRecordTime(String recordTime) {
        this.createTime = recordTime;
    }

    public void setUsername(String username) {
        this.mobile = username;
    }
}
