/*
 * One package offer with thirteen text fields, among them amount, bonus, combo id and type, count,
 * days, pay details, a checked mark and a recommend mark; RechargeBean.Model keeps three lists of
 * these. Every accessor stores or returns its field unchanged.
 */
package cn.ixsarex.bean;

public class Setmeal {
    /**
     * Amounts and counts are text here, so parse them before arithmetic or sorting.
     */
    private String amount;
    private String bonus;
    private String comboId;
    private String comboType;
    private String content;
    private String count;
    private String days;
    private String offlineTime;
    private String paidMode;
    private String payType;
    private String payTypeId;
    /**
     * A text mark, not a boolean; its getter is isChecked() and its setter setChecked, so neither
     * follows the getIsChecked/setIsChecked pattern.
     */
    private String isChecked ;
    /**
     * Also text, null until set.
     */
    private String recommend ;

    public String getAmount() {
        return amount;
    }

    public String getBonus() {
        return bonus;
    }

    public String getComboId() {
        return comboId;
    }

    public String getComboType() {
        return comboType;
    }

    public String getContent() {
        return content;
    }

    public String getCount() {
        return count;
    }

    public String getDays() {
        return days;
    }

    /**
     * Returns the stored text, which is null until set, so compare it with a string rather than
     * using it as a condition.
     */
    public String isChecked() {
        return isChecked;
    }

    public String getOfflineTime() {
        return offlineTime;
    }

    public String getPaidMode() {
        return paidMode;
    }

    public String getPayType() {
        return payType;
    }

    public String getPayTypeId() {
        return payTypeId;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public void setChecked(String checked) {
        isChecked = checked;
    }

    public void setComboId(String comboId) {
        this.comboId = comboId;
    }

    public void setComboType(String comboType) {
        this.comboType = comboType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public void setOfflineTime(String offlineTime) {
        this.offlineTime = offlineTime;
    }

    public void setPaidMode(String paidMode) {
        this.paidMode = paidMode;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setPayTypeId(String payTypeId) {
        this.payTypeId = payTypeId;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }
}
