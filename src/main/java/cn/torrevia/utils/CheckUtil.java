/*
 * Checks that the whole string is an 11-digit mobile number, using a regex.
 */
package cn.torrevia.utils;

/**
 * 输入校验
 */
public class CheckUtil {

    // 手机号：11位，1开头，第二位3-9
    public static boolean isMobileNO(String mobile) {
        return mobile.matches("1[3-9]\\d{9}");
    }
}
