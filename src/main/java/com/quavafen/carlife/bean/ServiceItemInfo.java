/*
 * Serializable bean for one service entry whose identity is its value text: equals and hashCode
 * use only value, so the other fields can differ between equal items.
 */
package com.quavafen.carlife.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 服务入口（首页tab、我的页列表项）。value 是跳转用的JSON文本（launch / launchParams）
 */
public class ServiceItemInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private int action;
    private String value;
    private String icon;
    private String af_icon;
    private String name;
    private String summary;
    private boolean mustLogin;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    /**
     * The jump JSON text; ServiceLauncher passes it unchanged to JumpLauncher.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAf_icon() {
        return af_icon;
    }

    public void setAf_icon(String af_icon) {
        this.af_icon = af_icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public boolean getMustLogin() {
        return mustLogin;
    }

    public void setMustLogin(boolean mustLogin) {
        this.mustLogin = mustLogin;
    }

    /**
     * 同一个跳转目标（value相同）即视为同一个服务
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Two items with ids 1 and 2 but the same value are equal, so a HashSet keeps only one of
        // them; two null values are also equal.
        return o instanceof ServiceItemInfo && TextUtils.equals(value, ((ServiceItemInfo) o).value);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal values give equal hashes, and a null value hashes to 0.
        return value == null ? 0 : value.hashCode();
    }
}
