/*
 * Plain data holder for one plan option. Every value, counts and amounts included, is kept as a
 * String, with no parsing or checks, so callers convert numbers themselves and a null means the
 * field was never set.
 */
package cn.ixsarex.bean;

public class SetmealName {

    /**
     *     comboId（套餐id）、
     *     offlineTime（套餐失效时间）、
     *     days（套餐使用天数）、
     *     count（套餐对应时间戳个数）、
     *     amount（套餐金额）、
     *     bonus（赠送戳数）、
     *     recommend（活动描述）、
     *     paidMode（支付方式）、
     *     isChecked(是否选中)
     */

    private String comboId;
    private String offlineTime;
    private String days;
    private String count;
    private String amount;
    private String bonus;
    /**
     * content, payType, payTypeId and comboType are not described in the list above; nothing in
     * this class gives them a meaning beyond being stored strings.
     */
    private String content;
    private String recommend;
    private String paidMode;
    /**
     * Holds a String, not a boolean, so callers compare its text rather than test it directly.
     */
    private String isChecked;
    private String payType;
    private String payTypeId;
    private String comboType;

    public String getAmount() {
        return this.amount;
    }

    public String getBonus() {
        return this.bonus;
    }

    /**
     * This accessor is named isChecked() and its setter setChecked(), unlike the getX/setX pairs
     * used for every other field here.
     */
    public String isChecked() {
        return this.isChecked;
    }

    public String getComboId() {
        return this.comboId;
    }

    public String getComboType() {
        return comboType;
    }

    public String getContent() {
        return this.content;
    }

    public String getCount() {
        return this.count;
    }

    public String getDays() {
        return this.days;
    }

    public String getOfflineTime() {
        return this.offlineTime;
    }

    public String getPaidMode() {
        return this.paidMode;
    }

    public String getPayType() {
        return this.payType;
    }

    public String getPayTypeId() {
        return this.payTypeId;
    }

    public String getRecommend() {
        return this.recommend;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public void setChecked(String checked) {
        this.isChecked = checked;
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
