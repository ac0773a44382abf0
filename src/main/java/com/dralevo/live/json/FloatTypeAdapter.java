package com.dralevo.live.json;

/**
 * Lenient Float: "" is 0 and a decimal such as "2.0" is accepted.
 */
public class FloatTypeAdapter extends LenientTypeAdapter<Float> {

    @Override
    protected Float parse(String text) {
        // Parsed as a double and then narrowed, so digits beyond float precision are lost.
        return text.isEmpty() ? 0 : Double.valueOf(text).floatValue();
    }
}
