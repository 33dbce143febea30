/*
 * Plain bean that holds a bank name and a card number, set and read through its accessors with no
 * checks or defaults.
 */
package com.gardetor.xiongxionghua.a;

public class AccountInfo {
    private String bankName;

    /**
     * 卡号
     */
    private String cardNo;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}
