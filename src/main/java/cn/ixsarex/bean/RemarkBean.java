package cn.ixsarex.bean;

/**
 * Fields are package-private, so classes in cn.ixsarex.bean can set them without the setters.
 */
public class RemarkBean {
     String filename ;
     String remark ;
     String userId ;

    public String getFilename() {
        return filename;
    }

    public String getRemark() {
        return remark;
    }

    public String getUserId() {
        return userId;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
