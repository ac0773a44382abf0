/*
 * handleException takes a caught exception and returns without acting on it.
 */
package com.dralevo.live.util;

public class ErrorUtils {
    public static void handleException(Exception e){
    }
}
