/*
 * Converts between Java values and big-endian byte arrays or ByteBuffer contents, and turns
 * failures into null results instead of thrown exceptions. Strings travel with a two-byte length
 * prefix. stringToBytes builds that form, and readShortString and readString read it back.
 * readString reads through BufferReader, so a failed read is also recorded on the given
 * SeriesRemarkPresenter. The charset name and the log texts all come from the strings table, which
 * the static block fills when the class loads.
 */
package cn.jiguang.protocol.codec;

import cn.jiguang.protocol.SeriesRemarkPresenter;
import cn.jiguang.log.Logger;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BufferCodec {
    /**
     * Charset name and log texts, indexed by position and filled once by the static block.
     */
    private static final String[] strings;

    /**
     * Copies every byte from position to limit and leaves position at limit. An empty buffer gives
     * an empty array, and any failure gives null.
     */
    public static byte[] readRemaining(ByteBuffer byteBuffer) {
        byte[] bytes;
        try {
            bytes = new byte[byteBuffer.remaining()];
            byteBuffer.get(bytes);
            return bytes;
        } catch (NegativeArraySizeException e) {
            Logger.warn(strings[1], strings[4]);
            bytes = null;
        } catch (Exception e2) {
            bytes = null;
        }
        return bytes;
    }

    public static byte[] readRemainingFlip(ByteBuffer byteBuffer) {
        byte[] bytes;
        // Flip sets limit to the current position and position to zero, so the result is what was
        // written so far: five bytes put into a 16-byte buffer give a 5-byte array. Calling flip
        // through Buffer binds to the method declared there.
        try {
            ((Buffer) byteBuffer).flip();
            bytes = new byte[byteBuffer.remaining()];
            byteBuffer.get(bytes);
            return bytes;
        } catch (NegativeArraySizeException e) {
            Logger.warn(strings[1], strings[0]);
            bytes = null;
        } catch (Exception e2) {
            bytes = null;
        }
        return bytes;
    }

    public static byte[] shortToBytes(short num) {
        // The shift promotes num to a sign-extended int, but each byte cast keeps only the low
        // eight bits, so -2 (0xFFFE) still gives {0xFF, 0xFE}.
        return new byte[]{(byte) (num >>> 8), (byte) num};
    }

    public static String readShortString(ByteBuffer byteBuffer) {
        try {
            // A negative length prefix makes the array allocation throw, and the catch below turns
            // that into null.
            byte[] bytes = new byte[byteBuffer.getShort()];
            byteBuffer.get(bytes);
            return new String(bytes, strings[2]);
        } catch (UnsupportedEncodingException e) {
        } catch (Exception e2) {
        }
        return null;
    }

    public static String readString(ByteBuffer byteBuffer, SeriesRemarkPresenter remarkPresenter) {
        // When fewer than two bytes remain, BufferReader returns -1 and marks the presenter, and
        // the check below turns that into null.
        int length = BufferReader.readShort(byteBuffer, remarkPresenter);
        if (length < 0) {
            Logger.warn(strings[1], strings[3]);
            return null;
        }
        byte[] bytes = new byte[length];
        BufferReader.readBytes(byteBuffer, bytes, remarkPresenter);
        try {
            return new String(bytes, strings[2]);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static byte[] intToBytes(int num) {
        return new byte[]{(byte) (num >>> 24), (byte) (num >>> 16), (byte) (num >>> 8), (byte) num};
    }

    public static byte[] stringToBytes(String str) {
        if (str == null || "".equals(str)) {
            return new byte[0];
        }
        byte[] bytes = null;
        try {
            bytes = str.getBytes(strings[2]);
        } catch (UnsupportedEncodingException e) {
        }
        if (bytes == null) {
            return new byte[0];
        }
        // The prefix holds the low 16 bits of the byte count, in the same big-endian order that
        // readShortString reads.
        short length = (short) bytes.length;
        byte[] result = new byte[(length + 2)];
        System.arraycopy(shortToBytes(length), 0, result, 0, 2);
        System.arraycopy(bytes, 0, result, 2, length);
        return result;
    }

    public static void writeStringTo(byte[] target, String str, int offset) {
        // Unlike stringToBytes, this uses the platform default charset and writes no length
        // prefix, and target must have room from offset onward.
        byte[] bytes = str.getBytes();
        System.arraycopy(bytes, 0, target, offset, bytes.length);
    }

    public static void writeIntTo(byte[] target, int value, int offset) {
        System.arraycopy(intToBytes(value), 0, target, offset, 4);
    }

    static {
        // each entry is restored by XOR with a key that repeats every five characters
        final String[] encoded = {"", "", "", "", "", ""};
        final String[] data = new String[encoded.length];
        for (int gap = 0; gap < encoded.length; gap++) {
            char[] group = encoded[gap].toCharArray();
            int index = 0;
            do {
                int value;
                // index % 5 selects the key value for each position, so position 7 takes the
                // case-2 value.
                switch (index % 5) {
                case 0:
                    value = 100;
                    break;
                case 1:
                    value = 127;
                    break;
                case 2:
                    value = 32;
                    break;
                case 3:
                    value = 1;
                    break;
                default:
                    value = 44;
                    break;
                }
                group[index] = (char) (value ^ group[index]);
                index++;
            } while (index < group.length);
            data[gap] = new String(group).intern();
        }
        strings = data;
    }
}
