package com.dralevo.live.json;

/**
 * Lenient Boolean: "true" and "1" are true; anything else, including "", is false.
 */
public class BooleanTypeAdapter extends LenientTypeAdapter<Boolean> {

    @Override
    protected Boolean parse(String text) {
        // "true" is matched in any case. "yes" and "2" are false.
        return "true".equalsIgnoreCase(text) || "1".equals(text);
    }
}
