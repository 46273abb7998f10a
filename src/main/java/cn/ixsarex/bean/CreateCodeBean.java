/*
 * Gathers the values for creating an access code on a file and the share settings that go with it.
 * Every accessor stores or returns its field unchanged, with no checks or conversion. The four
 * Integer fields are boxed and begin as null, so a caller that unboxes one to int before it was
 * set gets a NullPointerException.
 */
package cn.ixsarex.bean;

/**
 * Fields are package-private, so classes in cn.ixsarex.bean can skip the setters. totalCount and
 * codeValidityPeriod are text and need parsing before numeric use.
 */
public class CreateCodeBean {
    String id ;
    String fileName ;
    String totalCount ;
    String codeValidityPeriod ;
    /**
     * Held as given; nothing here generates or validates the code.
     */
    String accessCode ;
    // Set by the poster share screen (EvidencePosterShareActivity) instead of id, totalCount and
    // codeValidityPeriod. Fields it leaves unset stay null.
    String bid ;
    /**
     * Text, not a number; any duration arithmetic needs parsing first.
     */
    String accessDuration ;
    /**
     * Text as set by the caller; no date parsing takes place here.
     */
    String expiredAt ;
    /**
     * Boxed so that an unset value is null, distinct from 0; the same holds for the three Integer
     * fields below.
     */
    Integer accessStatus ;
    Integer previewCountLimit ;
    Integer shareType ;
    Integer downloadCountLimit ;

    public String getAccessCode() {
        return accessCode;
    }

    public String getCodeValidityPeriod() {
        return codeValidityPeriod;
    }

    public String getFileName() {
        return fileName;
    }

    public String getId() {
        return id;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public void setCodeValidityPeriod(String codeValidityPeriod) {
        this.codeValidityPeriod = codeValidityPeriod;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getAccessDuration() {
        return accessDuration;
    }

    public void setAccessDuration(String accessDuration) {
        this.accessDuration = accessDuration;
    }

    public String getExpiredAt() {
        return expiredAt;
    }

    public void setExpiredAt(String expiredAt) {
        this.expiredAt = expiredAt;
    }

    /**
     * Returns null when setAccessStatus was never called; compare with null before unboxing.
     */
    public Integer getAccessStatus() {
        return accessStatus;
    }

    public void setAccessStatus(Integer accessStatus) {
        this.accessStatus = accessStatus;
    }

    public Integer getPreviewCountLimit() {
        return previewCountLimit;
    }

    public void setPreviewCountLimit(Integer previewCountLimit) {
        this.previewCountLimit = previewCountLimit;
    }

    public Integer getShareType() {
        return shareType;
    }

    public void setShareType(Integer shareType) {
        this.shareType = shareType;
    }

    public Integer getDownloadCountLimit() {
        return downloadCountLimit;
    }

    public void setDownloadCountLimit(Integer downloadCountLimit) {
        this.downloadCountLimit = downloadCountLimit;
    }
}
