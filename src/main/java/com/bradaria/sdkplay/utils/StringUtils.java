/*
 * Converts money between yuan and fen as strings, checks and cleans input text, and formats
 * amounts with two decimals. The String overloads parse with Double.parseDouble, return "0.00" for
 * a malformed number, and otherwise delegate to the double overloads.
 */
package com.bradaria.sdkplay.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串处理工具类
 *
 */
@SuppressWarnings("unused")
public class StringUtils {

    /**
     * 将金额元转化成分。因为结果保存到java数据类型double内，小数点后面的位数可能是二位，也可
     * 能是超过二位（比如当金额小数点后面有二位数的时候乘以100，如0.57*100=56.99999999999999，
     * 小数点后面就多了14位），所以进行了四舍五入操作。
     *
     */
    private static String convertToFen(double parsedMoney) {
        Double yuan = parsedMoney;
        // Adding 0.5 before the int cast rounds non-negative amounts half up. For 0.57:
        // 56.99999999999999 + 0.5 = 57.49999999999999, truncated to 57. The cast also caps results
        // at Integer.MAX_VALUE.
        return String.valueOf((int) (yuan * 100 + 0.5));
    }

    /**
     * 将金额元转化成分，解析失败时返回"0.00"。
     *
     */
    public static String convertToFen(String money) {
        double parsedMoney;
        try {
            parsedMoney = Double.parseDouble(money);
        } catch (NumberFormatException e) {
            Log.e("StringUtils", "parseDouble(money) exception!");
            return "0.00";
        }
        return convertToFen(parsedMoney);
    }

    /**
     * 将金额分转化成元，保留两位小数
     */
    public static String convertToYuan(double money) {
        // Example: 1234 fen becomes 12.34 and is formatted as "12.34". The format uses the default
        // locale, so the decimal separator follows the device setting.
        return yuanFormat(money * 0.01);
    }

    /**
     * 将金额分转化成元
     */
    public static String convertToYuan(String money) {
        double parsedMoney;
        try {
            parsedMoney = Double.parseDouble(money);
        } catch (NumberFormatException e) {
            Log.e("StringUtils", "parseDouble(money) exception!");
            return "0.00";
        }
        return convertToYuan(parsedMoney);
    }

    public static boolean isInteger(String s) {
        try {
            // Accepts only an optionally signed value within int range; decimals, blanks and null
            // all give false.
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {

        }
        return false;
    }

    /**
     * 判断字符串是否无效
     *
     * @param input 要判断的字符串
     * @return true表示是空或无效的字符串
     */
    public static boolean isNullOrEmpty(String input) {
        // The literal text "null" also counts as empty, which covers values produced by
        // concatenating or serializing a null.
        return TextUtils.isEmpty(input) || "null".equals(input);
    }

    /**
     * 替换所有空格，回车，换行符
     * @param str
     *            被替换的字符串
     */
    public static String replace(String str) {
        if (str != null) {
            Pattern p = Pattern.compile("[\\s|\t|\r|\n]*");
            Matcher m = p.matcher(str);
            return m.replaceAll("");
        } else {
            return "";
        }
    }

    /**
     * 替换所有空格符，回车符，换行符+86和-符号
     *
     * @param str 被替换的字符串
     */
    public static String replaceSpace(String str) {
        if (str != null) {
            // "+86" is removed before whitespace and hyphens, wherever it occurs and not only at
            // the start. Example: "+86 123-4567" becomes "1234567".
            if(str.contains("+86")){//去除手机号中的+86
                str = str.replace("+86","");
            }
            Pattern p = Pattern.compile("[\\s|\t|\r|\n]*");
            Matcher m = p.matcher(str);
            str = m.replaceAll("");
            str = str.replace("-","");
        } else {
            return "";
        }
        return str;
    }


    /**
     * 功能描述：字符串处理，如果为null,则返回""
     */
    public static String trimNull(String str) {
        if (str == null) {
            return "";
        }
        return str;
    }

    public static String yuanFormat(double yuan) {
        // Always gives two decimal places; for example, 3.0 gives "3.00".
        return String.format(Locale.getDefault(), "%.2f", yuan);
    }
}
