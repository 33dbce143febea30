/*
 * Masks an 11-character phone string for display, keeping its first three and last four
 * characters.
 */
package com.quavafen.res;

/**
 * 手机号码显示
 */
public class PhoneUtils {

    /**
     * 个人信息页显示用：11位号码隐去中间4位，如138****5678；其他长度原样返回
     */
    public static CharSequence format(String phone) {
        if (phone == null) {
            return "";
        }
        // The length is checked after trimming, so " 13812345678 " becomes 138****5678, while a
        // 10-character value comes back trimmed but unmasked.
        String number = phone.trim();
        if (number.length() != 11) {
            return number;
        }
        return number.substring(0, 3) + "****" + number.substring(7);
    }
}
