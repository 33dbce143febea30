/*
 * Plain bean for one displayed detail entry, made of a title, a subtitle, a remark and a time.
 */
package com.gardetor.xiongxionghua.a;

public class BankDetail {
    private String title;
    private String subtitle;
    private String remark;
    private String time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTime() {
        return time;
    }

    /**
     * The time is kept as a String exactly as supplied, and nothing here parses or orders it.
     */
    public void setTime(String time) {
        this.time = time;
    }
}
