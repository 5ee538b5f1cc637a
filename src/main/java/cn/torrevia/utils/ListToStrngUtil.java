/*
 * Joins strings with commas and no spaces, e.g. [a, b] becomes "a,b".
 */
package cn.torrevia.utils;

import android.text.TextUtils;

import java.util.List;

/**
 * List 转成逗号分隔的字符串
 */
public class ListToStrngUtil {

    public static String listToString(List<String> list) {
        return TextUtils.join(",", list);
    }
}
