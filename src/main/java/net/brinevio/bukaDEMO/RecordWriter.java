package net.brinevio.bukaDEMO;

import java.nio.charset.StandardCharsets;

/**
 * Builds one save record in the text layout that mojo.DataReader reads back: one value per line,
 * UTF-8, in a buffer of the capacity it was made with.
 */
public final class RecordWriter {

    private final byte[] data;
    private int length;

    public RecordWriter(int capacity) {
        data = new byte[capacity];
    }

    /**
     * Empties the record so that it can be written again.
     */
    final void reset() {
        length = 0;
    }

    /**
     * Appends the decimal value and '\n'; DataReader.readInt reads it back.
     */
    public final void writeInt(int value) {
        writeString(Integer.toString(value));
    }

    /**
     * Appends the text and '\n'; DataReader.readString reads it back. The text must not hold
     * '\n' itself, as that would split it into two lines.
     */
    public final void writeString(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, data, length, bytes.length);
        length += bytes.length;
        data[length++] = '\n';
    }

    /**
     * A copy of the bytes written since the last reset.
     */
    final byte[] toByteArray() {
        byte[] result = new byte[length];
        System.arraycopy(data, 0, result, 0, length);
        return result;
    }
}
