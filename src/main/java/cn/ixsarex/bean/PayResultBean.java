/*
 * Holds a balance and a days value as text in package-private fields, both null until set.
 */
package cn.ixsarex.bean;

public class PayResultBean {
    String balance ;
    String days ;

    public String getBalance() {
        return balance;
    }

    public String getDays() {
        return days;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setDays(String days) {
        this.days = days;
    }
}
