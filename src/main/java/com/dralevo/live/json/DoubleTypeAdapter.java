package com.dralevo.live.json;

/**
 * Lenient Double: "" is 0 and a decimal such as "2.0" is accepted.
 */
public class DoubleTypeAdapter extends LenientTypeAdapter<Double> {

    @Override
    protected Double parse(String text) {
        // Text that isn't a number, such as "abc", throws NumberFormatException.
        return text.isEmpty() ? 0 : Double.valueOf(text).doubleValue();
    }
}
