package com.dralevo.live.json;

/**
 * Lenient Integer: "" is 0 and a decimal such as "2.0" is accepted.
 */
public class IntegerTypeAdapter extends LenientTypeAdapter<Integer> {

    @Override
    protected Integer parse(String text) {
        // Truncates toward zero: "2.9" gives 2 and "-2.9" gives -2. Values out of range clamp to
        // the int limits.
        return text.isEmpty() ? 0 : Double.valueOf(text).intValue();
    }
}
