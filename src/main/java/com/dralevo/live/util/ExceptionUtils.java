/*
 * Gives callers a named place to drop an exception without handling it.
 */
package com.dralevo.live.util;

public class ExceptionUtils {
    public static void ignore(Exception e) {
    }
}
