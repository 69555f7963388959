/*
 * Holds one transaction as four strings (userPhone, payBy, trxId and amount), set by the
 * constructor and changeable through setters.
 */
package com.talrerio.bd;

public class Transaction {
    private String userPhone;
    private String payBy;
    private String trxId;
    /**
     * Kept as text, so any numeric parsing or arithmetic is up to callers.
     */
    private String amount;

    public Transaction(String userPhone, String payBy, String trxId, String amount) {
        this.userPhone = userPhone;
        this.payBy = payBy;
        this.trxId = trxId;
        this.amount = amount;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getPayBy() {
        return payBy;
    }

    public void setPayBy(String payBy) {
        this.payBy = payBy;
    }

    public String getTrxId() {
        return trxId;
    }

    public void setTrxId(String trxId) {
        this.trxId = trxId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
