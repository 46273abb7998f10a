package cn.ixsarex.bean;

/**
 * One row of the consumption history (order/consumptionHistory), parsed with fastjson.
 * content is the evidence kind: "1" photo, "2" video, "3" audio, "4" web page, "5" screen
 * recording. All values are text.
 * The account service's transaction log (api/orderTransactionLog) fills the other fields: id, businessType,
 * suiteName, sourceType, username, tsCount, createdAt (Unix time), oweId, referId and extra (JSON text).
 */
public class RecordsConsumptionBean {
    private String content;
    private String timeLength;
    private String count;
    private String date;
    private String id;
    private String businessType;
    private String suiteName;
    private String sourceType;
    private String username;
    private String tsCount;
    private String createdAt;
    private String oweId;
    private String referId;
    private String extra;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTimeLength() {
        return timeLength;
    }

    public void setTimeLength(String timeLength) {
        this.timeLength = timeLength;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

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

    public String getSuiteName() {
        return suiteName;
    }

    public void setSuiteName(String suiteName) {
        this.suiteName = suiteName;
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

    public String getTsCount() {
        return tsCount;
    }

    public void setTsCount(String tsCount) {
        this.tsCount = tsCount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getOweId() {
        return oweId;
    }

    public void setOweId(String oweId) {
        this.oweId = oweId;
    }

    public String getReferId() {
        return referId;
    }

    public void setReferId(String referId) {
        this.referId = referId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
