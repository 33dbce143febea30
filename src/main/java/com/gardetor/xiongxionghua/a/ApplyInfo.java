/*
 * Plain bean for an applicant's company, name, phone number, ID card number and contact address,
 * moved around as one unit through its getters and setters.
 */
package com.gardetor.xiongxionghua.a;

public class ApplyInfo {
    /**
     * 公司
     */
    private String company;
    private String name;

    /**
     * 手机号码
     */
    private String phone;

    /**
     * 身份证
     */
    private String idCard;

    /**
     * 联系地址
     */
    private String address;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getIdCard() {
        return idCard;
    }

    /**
     * No format or length check is made on the ID card value, so any String, including null, is
     * stored as given.
     */
    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
