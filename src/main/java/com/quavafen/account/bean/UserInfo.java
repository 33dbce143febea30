/*
 * Serializable holder for the signed-in user's id, nickname, avatar URL and phone, filled and read
 * by UserInfoParser.
 */
package com.quavafen.account.bean;

import java.io.Serializable;

/**
 * 登录用户信息（服务器userinfo字段）
 */
public class UserInfo implements Serializable {

    private String userId; // 用户id
    private String nickName; // 昵称
    private String avatarUrl; // 头像地址
    private String phone; // 手机号码

    public UserInfo() {
    }

    /**
     * 复制一份，修改副本不影响原对象
     */
    public UserInfo(UserInfo other) {
        // A null source leaves every field null; since all fields are Strings, copying the
        // references is enough to keep the copy and the original independent.
        if (other != null) {
            userId = other.userId;
            nickName = other.nickName;
            avatarUrl = other.avatarUrl;
            phone = other.phone;
        }
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * The setter is named setAvatar while the getter is getAvatarUrl; both use the avatarUrl
     * field.
     */
    public void setAvatar(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
