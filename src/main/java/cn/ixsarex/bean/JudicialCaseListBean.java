/*
 * One judicial case entry: case number, city, court, label and url as public text fields with
 * getters but no setters, so writers assign the fields directly.
 */
package cn.ixsarex.bean;

public class JudicialCaseListBean {
    public String caseNo;
    public String city;
    public String court;
    public String label;
    public String url;

    public String getCaseNo() {
        return caseNo;
    }

    public String getCity() {
        return city;
    }

    public String getCourt() {
        return court;
    }

    public String getLabel() {
        return label;
    }

    public String getUrl() {
        return url;
    }
}
