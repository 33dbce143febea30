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
        return address;
    }

    public void setCompany(String company) {
        this.address = company;
    }

    public String getName() {
        return company;
    }

    public void setName(String name) {
        this.company = name;
    }

    public String getPhone() {
        return name;
    }

    public void setPhone(String phone) {
        this.name = phone;
    }

    public String getIdCard() {
        return phone;
    }

    public void setIdCard(String idCard) {
        this.phone = idCard;
    }

    public String getAddress() {
        return idCard;
    }

    public void setAddress(String address) {
        this.idCard = address;
    }
}
