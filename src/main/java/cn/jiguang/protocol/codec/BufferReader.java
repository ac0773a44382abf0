/*
 * Wraps single reads from a ByteBuffer so that underflow or any other exception never escapes: the
 * failure is logged with context and a fixed fallback value is returned. On failure each reader
 * also sets the given SeriesRemarkPresenter's code to 10000. Callers such as
 * BufferCodec.readString can use that code to tell a failure from a real value. logError is the
 * shared reporting path. It writes the presenter, the buffer's state and the stack trace through
 * Logger, using texts from the strings table.
 */
package cn.jiguang.protocol.codec;

import cn.jiguang.protocol.SeriesRemarkPresenter;
import cn.jiguang.log.Logger;


import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class BufferReader {
    /**
     * Log prefixes and placeholders used by logError, filled by the static block.
     */
    private static final String[] strings;

    public static int readInt(ByteBuffer byteBuffer, SeriesRemarkPresenter remarkPresenter) {
        try {
            // getInt reads four bytes in the buffer's byte order and advances position by four,
            // and throws BufferUnderflowException when fewer remain. Each catch calls
            // fillInStackTrace, which resets the trace to the catch site before it is logged.
            return byteBuffer.getInt();
        } catch (BufferUnderflowException e) {
            logError(e.fillInStackTrace(), remarkPresenter, byteBuffer);
        } catch (BufferOverflowException e2) {
            logError(e2.fillInStackTrace(), remarkPresenter, byteBuffer);
        } catch (Exception e3) {
            logError(e3.fillInStackTrace(), remarkPresenter, byteBuffer);
        }
        if (remarkPresenter != null) {
            remarkPresenter.code = 10000;
        }
        // -1 is also a valid int, so only the presenter's code tells a failure apart from real
        // data.
        return Integer.valueOf(-1).intValue();
    }

    public static ByteBuffer readBytes(ByteBuffer buffer, byte[] bytes, SeriesRemarkPresenter remarkPresenter) {
        try {
            // The bulk get fills the whole array or nothing: on underflow no bytes are transferred
            // and position stays where it was.
            return buffer.get(bytes);
        } catch (BufferUnderflowException e) {
            logError(e.fillInStackTrace(), remarkPresenter, buffer);
        } catch (BufferOverflowException e2) {
            logError(e2.fillInStackTrace(), remarkPresenter, buffer);
        } catch (Exception e3) {
            logError(e3.fillInStackTrace(), remarkPresenter, buffer);
        }
        if (remarkPresenter != null) {
            remarkPresenter.code = 10000;
        }
        // On success the buffer itself is returned, so null is what marks a failure.
        return null;
    }

    public static short readShort(ByteBuffer buffer, SeriesRemarkPresenter remarkPresenter) {
        try {
            return buffer.getShort();
        } catch (BufferUnderflowException e) {
            logError(e.fillInStackTrace(), remarkPresenter, buffer);
        } catch (BufferOverflowException e2) {
            logError(e2.fillInStackTrace(), remarkPresenter, buffer);
        } catch (Exception e3) {
            logError(e3.fillInStackTrace(), remarkPresenter, buffer);
        }
        if (remarkPresenter != null) {
            remarkPresenter.code = 10000;
        }
        // Same -1 fallback as readInt. A caller reading a length, as readString does, treats any
        // negative value as failure.
        return Short.valueOf((short) -1).shortValue();
    }

    public static Byte readByte(ByteBuffer buffer, SeriesRemarkPresenter remarkPresenter) {
        try {
            return Byte.valueOf(buffer.get());
        } catch (BufferUnderflowException e) {
            logError(e.fillInStackTrace(), remarkPresenter, buffer);
        } catch (BufferOverflowException e2) {
            logError(e2.fillInStackTrace(), remarkPresenter, buffer);
        } catch (Exception e3) {
            logError(e3.fillInStackTrace(), remarkPresenter, buffer);
        }
        if (remarkPresenter != null) {
            remarkPresenter.code = 10000;
        }
        // The result is boxed so that null can mark failure without colliding with any byte value.
        return null;
    }

    public static long readLong(ByteBuffer buffer, SeriesRemarkPresenter remarkPresenter) {
        try {
            return buffer.getLong();
        } catch (BufferUnderflowException e) {
            logError(e.fillInStackTrace(), remarkPresenter, buffer);
        } catch (BufferOverflowException e2) {
            logError(e2.fillInStackTrace(), remarkPresenter, buffer);
        } catch (Exception e3) {
            logError(e3.fillInStackTrace(), remarkPresenter, buffer);
        }
        if (remarkPresenter != null) {
            remarkPresenter.code = 10000;
        }
        // Unlike the other readers, readLong falls back to 0 rather than -1.
        return 0;
    }

    private static String logError(Throwable e, SeriesRemarkPresenter remarkPresenter, ByteBuffer byteBuffer) {
        StringBuilder stringBuilder = new StringBuilder();
        if (remarkPresenter != null) {
            // Context is gathered only when a presenter is given. Without one, only the prefixes
            // and the stack trace are logged.
            stringBuilder.append(remarkPresenter.toString());
            // ByteBuffer.toString reports position, limit and capacity, which shows how far the
            // read got. A null buffer gets a placeholder text instead.
            stringBuilder.append(new StringBuilder(strings[2]).append(byteBuffer == null ? strings[4] : byteBuffer.toString()).toString());
        }
        Logger.error(strings[3], new StringBuilder(strings[0]).append(stringBuilder.toString()).toString());
        // Any failure while rendering the trace is ignored, so logging never throws out of a
        // reader.
        try {
            StringWriter writer = new StringWriter();
            e.printStackTrace(new PrintWriter(writer));
            Logger.error(strings[3], new StringBuilder(strings[1]).append(writer.toString()).toString());
        } catch (Exception e2) {
        }
        // Every reader above ignores this return value.
        return stringBuilder.toString();
    }

    static {
        // each entry is restored by XOR with a key that repeats every five characters
        final String[] encoded = {"", "", "", "", ""};
        final String[] data = new String[encoded.length];
        for (int gap = 0; gap < encoded.length; gap++) {
            char[] group = encoded[gap].toCharArray();
            int index = 0;
            do {
                int value;
                // The key value is chosen by position, so positions 0, 5 and 10 take the case-0
                // value.
                switch (index % 5) {
                case 0:
                    value = 23;
                    break;
                case 1:
                    value = 52;
                    break;
                case 2:
                    value = 4;
                    break;
                case 3:
                    value = 70;
                    break;
                default:
                    value = 126;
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
