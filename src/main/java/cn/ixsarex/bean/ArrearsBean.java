package cn.ixsarex.bean;

/**
 * One arrears record of the account service (api/owe/search), parsed with fastjson. status "0" means still owing;
 * createdAt is shown as given. All values are text.
 */
public class ArrearsBean {
    private String id;
    private String businessType;
    private String status;
    private String oweTsCount;
    private String sourceType;
    private String username;
    private String createdAt;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBusinessType() {
        return businessType;
    }

    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOweTsCount() {
        return oweTsCount;
    }

    public void setOweTsCount(String oweTsCount) {
        this.oweTsCount = oweTsCount;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
