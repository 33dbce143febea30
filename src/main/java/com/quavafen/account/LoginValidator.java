/*
 * Static helpers for the login screen. They check the entered number and code in a fixed order and
 * show a toast for the first failure, recognise a verification SMS by a fixed marker, and pull the
 * first run of digits out of a message.
 */
package com.quavafen.account;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.gardetor.xiongxionghua.R;
import com.quavafen.res.PhoneValidator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginValidator {

    /**
     * 校验登录输入，不通过时提示对应信息。
     *
     * @param context  上下文
     * @return 是否通过校验
     */
    public static boolean validateLogin(Context context, boolean hasPwd, String pwd,
            boolean hasPwdConfirm, boolean hasMsisdn,
            String msisdn, String msisdnConfirm) {
        // The checks run in this order and stop at the first failure: confirmation number blank,
        // confirmation number malformed, number different from confirmation, code blank, then both
        // pwd flags set. The method returns true only when none applies. Example: " 5 " fails the
        // first check because it is blank after trim.
        if (hasMsisdn && (msisdnConfirm == null || TextUtils.isEmpty(msisdnConfirm.trim()))) {
            showEmptyPhoneToast(context);
        } else if (hasMsisdn && !PhoneValidator.isValidPhone(msisdnConfirm)) {
            showInvalidPhoneToast(context);
        } else if (hasMsisdn && !isNonEmptyEqual(msisdn, msisdnConfirm)) {
            showMismatchToast(context);
        } else if (hasPwd && (pwd == null || TextUtils.isEmpty(pwd.trim()))) {
            showEmptyCodeToast(context);
        } else if (hasPwd && hasPwdConfirm) {
            // When both flags are set, the call always fails with this toast, whatever pwd holds.
            showRegisteredToast(context);
        } else {
            return true;
        }
        return false;
    }

    /**
     * 是否有效并相等
     */
    public static boolean isNonEmptyEqual(String first, String second) {
        // Example: ("138", "138") gives true, while ("", "") and (null, null) give false.
        return first != null && !TextUtils.isEmpty(first) && first.equals(second);
    }

    /**
     * 短信中需包含的签名
     */
    private static final String REQUIRED_MARKER = "示例贷";

    /**
     * 检查短信发送者及内容是否有效
     *
     * @param number  发送者号码
     * @param message 消息内容
     * @return 是否有效
     */
    public static boolean hasRequiredMarker(String number, String message) {
        if (number != null && !TextUtils.isEmpty(number.trim())
                && message != null && !TextUtils.isEmpty(message.trim())) {
            // Only the body is searched for the marker; the sender number just has to be
            // non-blank.
            return message.contains(REQUIRED_MARKER);
        }
        return false;
    }

    /**
     * 提取消息中第一段数字
     *
     * @param message 消息内容
     * @return 提取出的数字
     */
    public static String extractDigits(String message) {
        if (message == null || TextUtils.isEmpty(message.trim())) {
            return null;
        }
        // The pattern \\d* also matches the empty string at every non-digit position, so the loop
        // skips empty matches. Example: "code 4821, or 77" yields "4821".
        Pattern p = Pattern.compile("\\d*");
        Matcher m = p.matcher(message);
        String subMessage;
        while (m.find()) {
            subMessage = m.group();
            if (subMessage != null && !TextUtils.isEmpty(subMessage.trim())) {
                return subMessage;
            }
        }
        return null;
    }

    public static void showMismatchToast(Context context) {
        Toast.makeText(context, R.string.a7, Toast.LENGTH_SHORT).show();
    }

    public static void showEmptyCodeToast(Context context) {
        Toast.makeText(context, R.string.a8, Toast.LENGTH_SHORT).show();
    }

    public static void showInvalidPhoneToast(Context context) {
        Toast.makeText(context, R.string.an, Toast.LENGTH_SHORT).show();
    }

    public static void showEmptyPhoneToast(Context context) {
        Toast.makeText(context, R.string.aj, Toast.LENGTH_SHORT).show();
    }

    public static void showRegisteredToast(Context context) {
        Toast.makeText(context, R.string.am, Toast.LENGTH_SHORT).show();
    }
}
