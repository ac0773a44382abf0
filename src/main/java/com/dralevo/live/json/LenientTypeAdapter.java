package com.dralevo.live.json;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads a number or boolean that the server may send as a number, a string or "": null stays
 * null and an empty string becomes the type's zero.
 */
abstract class LenientTypeAdapter<T> extends TypeAdapter<T> {

    protected abstract T parse(String text);

    @Override
    public T read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        // A JSON boolean becomes "true" or "false". Numeric subclasses then throw, because their
        // parse can't read that text.
        if (in.peek() == JsonToken.BOOLEAN) {
            return parse(String.valueOf(in.nextBoolean()));
        }
        // nextString also reads number tokens, so 2 and "2" parse the same. The trim lets " 2 "
        // through. An object or array throws here.
        return parse(in.nextString().trim());
    }

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else if (value instanceof Boolean) {
            out.value((Boolean) value);
        } else {
            // Writes the native number rather than a string, so output round-trips through read.
            out.value((Number) value);
        }
    }
}
