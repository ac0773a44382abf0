/*
 * Appends values to a byte array and grows the array as needed. Each append first checks the
 * value's range and calls ensureCapacity, then stores the bytes at size and advances size. The At
 * variants instead overwrite bytes already written and leave size unchanged, so a value can be
 * replaced after later bytes have been added. toByteArray hands out a copy of only the written
 * part.
 */
package cn.jiguang.protocol.codec;

import java.math.BigInteger;

/**
 * Auto-expanding buffer for writing integer primitives to a byte array.
 * Basically an auto-expanding {@link java.nio.ByteBuffer} that uses a big-endian
 * convention for multibyte integers.
 */
public class BufferWriter {
    /**
     * Exception message texts, filled by the static block.
     */
    private static final String[] strings;
    
    /**
     * Big-endian auto-expanding buffer.
     */
    private byte[] buf;
    /**
     * Number of bytes written, which is also the index of the next append; it never exceeds
     * buf.length.
     */
    private int size;
    private int mark;

    /**
     * Construts buffer with the default initial capacity.
     *
     */
    public BufferWriter() {
        this(32);
    }

    /**
     * Construts buffer with the specified initial capacity.
     *
     * @param initialSize
     *            Buffer size.
     */
    public BufferWriter(int initialSize) {
        buf = new byte[initialSize];
        size = 0;
        mark = -1;
    }

    /**
     * Rejects negatives, so writeByte(-1) throws even though -1 fits in a byte as 0xFF. Callers
     * pass the unsigned value instead, for example 255.
     */
    private static void checkRange(long value, int bits) {
        long max = 1L << bits;
        if (value < 0 || value > max) {
            throw new IllegalArgumentException(value + strings[3] + bits + strings[4] + max);
        }
    }

    private void ensureCapacity(int delta) {
        // The array grows only when free space is too short. It doubles by default, but a larger
        // request wins: with a 32-byte array and size 30, delta 4 grows it to 64, while delta 100
        // grows it to 130.
        if (buf.length - size < delta) {
            int newLength = buf.length * 2;
            if (newLength < size + delta) {
                newLength = size + delta;
            }
            byte[] newBuf = new byte[newLength];
            // Only the first size bytes hold data, so only they are copied.
            System.arraycopy(buf, 0, newBuf, 0, size);
            buf = newBuf;
        }
    }

    /**
     * Returns the number of bytes written.
     *
     * @return Number of bytes.
     */
    public int size() {
        return size;
    }

    public void writeByte(int val) {
        checkRange(val, 8);
        ensureCapacity(1);
        buf[size++] = (byte) (val & 0xff);
    }

    public void writeShortAt(int val, int offset) {
        checkRange(val, 16);
        // Both target bytes must lie inside what has already been written: with size 10, the
        // largest allowed offset is 8.
        if (offset > size - 2) {
            throw new IllegalArgumentException(strings[1]);
        }
        buf[offset] = (byte) ((val >>> 8) & 0xff);
        buf[offset + 1] = (byte) (val & 0xff);
    }

    public void writeInt(long val) {
        // The long parameter lets the whole unsigned 32-bit range through, so 4294967295 is
        // written as FF FF FF FF.
        checkRange(val, 32);
        ensureCapacity(4);
        buf[size++] = (byte) ((val >>> 24) & 0xffL);
        buf[size++] = (byte) ((val >>> 16) & 0xffL);
        buf[size++] = (byte) ((val >>> 8) & 0xffL);
        buf[size++] = (byte) (val & 0xffL);
    }

    public void writeIntAt(long val, int offset) {
        checkRange(val, 32);
        if (offset > size - 4) {
            throw new IllegalArgumentException(strings[1]);
        }
        buf[offset++] = (byte) ((val >>> 24) & 0xffL);
        buf[offset++] = (byte) ((val >>> 16) & 0xffL);
        buf[offset++] = (byte) ((val >>> 8) & 0xffL);
        buf[offset++] = (byte) (val & 0xffL);
    }

    /**
     * Writes a 16-bit length followed by the bytes themselves.
     */
    public void writeCountedBytes(byte[] data) {
        // The prefix goes through writeShort, so its range check runs before any byte of data is
        // appended.
        writeShort(data.length);
        writeBytes(data, 0, data.length);
    }

    public void writeBytes(byte[] data, int offset, int length) {
        // offset and length index into data, not into this buffer; the bytes land at size.
        ensureCapacity(length);
        System.arraycopy(data, offset, buf, size, length);
        size += length;
    }

    public void writeShort(int val) {
        checkRange(val, 16);
        ensureCapacity(2);
        buf[size++] = (byte) ((val >>> 8) & 0xff);
        buf[size++] = (byte) (val & 0xff);
    }

    public void writeLong(long val) {
        // No range check here: every long, negative values included, is stored as its eight
        // two's-complement bytes.
        ensureCapacity(8);
        buf[size++] = (byte) ((val >>> 56) & 0xffL);
        buf[size++] = (byte) ((val >>> 48) & 0xffL);
        buf[size++] = (byte) ((val >>> 40) & 0xffL);
        buf[size++] = (byte) ((val >>> 32) & 0xffL);
        buf[size++] = (byte) ((val >>> 24) & 0xffL);
        buf[size++] = (byte) ((val >>> 16) & 0xffL);
        buf[size++] = (byte) ((val >>> 8) & 0xffL);
        buf[size++] = (byte) ((val & 0xffL));
    }

    public void writeBytes(byte[] data) {
        writeBytes(data, 0, data.length);
    }

    private static final BigInteger TWO_TO_64 = BigInteger.ONE.shiftLeft(64);

    public byte[] toByteArray() {
        // Returns a fresh array of exactly size bytes, so later writes do not change a result
        // already handed out.
        byte[] ba = new byte[size];
        System.arraycopy(buf, 0, ba, 0, size);
        return ba;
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
                // index % 5 picks the key value, so position 6 uses the case-1 value.
                switch (index % 5) {
                case 0:
                    value = 28;
                    break;
                case 1:
                    value = 96;
                    break;
                case 2:
                    value = 7;
                    break;
                case 3:
                    value = 2;
                    break;
                default:
                    value = 112;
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
