/*
 * Carries order data (amount, package name, count, days, message, order id, paid mode, pay type id
 * and a success flag), all text except the flag.
 */
package cn.ixsarex.bean;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so the stream id is computed from the class
 * shape and changes whenever fields are added or removed, leaving older serialized copies
 * unreadable.
 */
public class CreateOderBean implements Serializable {
    private String amount;
    private String comboName;
    private String count;
    private String days;
    /**
     * Free text as set; not parsed here.
     */
    private String msg;
    private String orderId;
    private String paidMode;
    private String payTypeId;
    /**
     * Primitive, so it reads false until setSuccess(true) is called.
     */
    private boolean success;

    public String getAmount() {
        return amount;
    }

    public String getComboName() {
        return comboName;
    }

    public String getCount() {
        return count;
    }

    public String getDays() {
        return days;
    }

    public String getMsg() {
        return msg;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPaidMode() {
        return paidMode;
    }

    public String getPayTypeId() {
        return payTypeId;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setComboName(String comboName) {
        this.comboName = comboName;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPaidMode(String paidMode) {
        this.paidMode = paidMode;
    }

    public void setPayTypeId(String payTypeId) {
        this.payTypeId = payTypeId;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
