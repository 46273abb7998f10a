/*
 * Holds one account detail record as eight text values (amount, combo name, days, pay type and its
 * id, status, subject count and subject creation date), each behind a getter and setter that store
 * and return it unchanged.
 */
package cn.ixsarex.bean;

public class AccountDetailBean {
    /**
     * Kept as text, so any sum or comparison needs parsing first; nothing here checks the format.
     */
    private String amount;
    private String comboName;
    private String days;
    private String payType;
    private String payTypeId;
    private String status;
    private String subjectCount;
    /**
     * Stored as given; no date parsing or validation happens in this class.
     */
    private String subjectCreatedDate;

    public String getAmount() {
        return amount;
    }

    public String getComboName() {
        return comboName;
    }

    public String getDays() {
        return days;
    }

    public String getPayType() {
        return payType;
    }

    public String getPayTypeId() {
        return payTypeId;
    }

    public String getStatus() {
        return status;
    }

    public String getSubjectCount() {
        return subjectCount;
    }

    public String getSubjectCreatedDate() {
        return subjectCreatedDate;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setComboName(String comboName) {
        this.comboName = comboName;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPayTypeId(String payTypeId) {
        this.payTypeId = payTypeId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubjectCount(String subjectCount) {
        this.subjectCount = subjectCount;
    }

    public void setSubjectCreatedDate(String subjectCreatedDate) {
        this.subjectCreatedDate = subjectCreatedDate;
    }
}
