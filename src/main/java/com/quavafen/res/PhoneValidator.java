/*
 * Accepts only a string that is exactly an 11-digit number starting with 1 and then a digit from 3
 * to 9.
 */
package com.quavafen.res;

import java.util.regex.Pattern;

/**
 * 手机号码校验
 */
public class PhoneValidator {

    /** 11位大陆手机号：1开头，第二位3-9 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 是否为有效手机号（不去空格，带空格视为无效）
     */
    public static boolean isValidPhone(String phone) {
        // A null value returns false without touching the pattern.
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
