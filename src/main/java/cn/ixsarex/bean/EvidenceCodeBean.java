/*
 * Holds the state of one evidence access code and its share: identifiers, file name, login and
 * access codes, access link, counts, status, a QR image as Base64 text and expiry. The
 * package-private fields go through plain getter and setter pairs, while the public share fields
 * have getters only and are filled by direct assignment.
 */
package cn.ixsarex.bean;

/**
 * Package-private fields, so classes in cn.ixsarex.bean can read and write them without the accessors.
 * All values, including currentCount and expiredAt, are text.
 */
public class EvidenceCodeBean {
    String id;
    String fileName;
    String loginCode;
    String accessCode;
    String accessUrl;
    /**
     * A count kept as text; parse it before comparing with previewCountLimit or other numbers.
     */
    String currentCount;
    String status;
    /**
     * Base64 text of the QR image; it must be decoded before it can be shown as a picture.
     */
    String qrCodeBase64;
    String expiredAt;
    String bid;
    /**
     * The share's details the poster share dialog shows (ShowShareGreatPosterPop); public, so JSON fills them
     * without setters. fileType: "0" picture, "1" video, "2" sound; shareType "1" lets visitors download;
     * accessDuration "-1" and previewCountLimit -1 mean unlimited.
     */
    public String fileType, shareType, accessDuration, enableDownLoadCount, downloadCount, pdfThumbnailUrl, originalCoverUrl;
    /**
     * Primitive ints read 0 when never assigned, so an absent limit looks like a limit of 0 rather
     * than unlimited.
     */
    public int previewCountLimit, previewCount;

    /**
     * These getters return the public fields unchanged; since the fields are public, writes bypass
     * any accessor.
     */
    public String getFileType() { return fileType; }
    public String getShareType() { return shareType; }
    public String getAccessDuration() { return accessDuration; }
    public int getPreviewCountLimit() { return previewCountLimit; }
    public int getPreviewCount() { return previewCount; }
    public String getEnableDownLoadCount() { return enableDownLoadCount; }
    public String getDownloadCount() { return downloadCount; }
    public String getPdfThumbnailUrl() { return pdfThumbnailUrl; }
    public String getOriginalCoverUrl() { return originalCoverUrl; }

    public String getAccessCode() {
        return accessCode;
    }

    public String getAccessUrl() {
        return accessUrl;
    }

    public String getBid() {
        return bid;
    }

    public String getCurrentCount() {
        return currentCount;
    }

    /**
     * Returns the expiry text as stored, with no date parsing.
     */
    public String getExpiredAt() {
        return expiredAt;
    }

    public String getFileName() {
        return fileName;
    }

    public String getId() {
        return id;
    }

    public String getLoginCode() {
        return loginCode;
    }

    public String getQrCodeBase64() {
        return qrCodeBase64;
    }

    public String getStatus() {
        return status;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public void setAccessUrl(String accessUrl) {
        this.accessUrl = accessUrl;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setCurrentCount(String currentCount) {
        this.currentCount = currentCount;
    }

    public void setExpiredAt(String expiredAt) {
        this.expiredAt = expiredAt;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLoginCode(String loginCode) {
        this.loginCode = loginCode;
    }

    public void setQrCodeBase64(String qrCodeBase64) {
        this.qrCodeBase64 = qrCodeBase64;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
