package com.dralevo.live.json;

/**
 * Lenient Long: "" is 0 and a decimal such as "2.0" is accepted.
 */
public class LongTypeAdapter extends LenientTypeAdapter<Long> {

    @Override
    protected Long parse(String text) {
        if (text.isEmpty()) {
            return 0L;
        }
        // Whole numbers go through Long.valueOf to keep values beyond double's 53-bit precision.
        // Only text with a "." is truncated through double.
        return text.contains(".") ? Double.valueOf(text).longValue() : Long.valueOf(text);
    }
}
