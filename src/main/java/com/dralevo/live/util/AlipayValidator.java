package com.dralevo.live.util;

import java.util.regex.Pattern;

/**
 * Checks of what the user types for withdrawals: Alipay accounts, phone numbers and amounts.
 */
public class AlipayValidator {

    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    /**
     * The domain needs at least one dot, so "a@b" is rejected.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * A leading dot or more than two decimals fails: ".5" and "1.234" are rejected.
     */
    private static final Pattern MONEY = Pattern.compile("^\\d+(\\.\\d{1,2})?$");

    /**
     * An 11-digit mainland mobile number starting with 1.
     */
    public static boolean isMobile(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    /**
     * Same rule as isMobile.
     */
    public static boolean isValid(String phone) {
        return isMobile(phone);
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /**
     * Digits with at most two decimals, such as "5" or "12.50".
     */
    public static boolean isMoneyFormat(String text) {
        return text != null && MONEY.matcher(text).matches();
    }
}
