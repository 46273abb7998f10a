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
    String accessCode ;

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
}
