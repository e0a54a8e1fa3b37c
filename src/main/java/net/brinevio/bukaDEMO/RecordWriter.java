package net.brinevio.bukaDEMO;

import java.nio.charset.StandardCharsets;

/**
 * Builds one save record in the text layout that mojo.DataReader reads back: one value per line,
 * UTF-8. The buffer grows when a record outgrows the capacity it was made with.
 */
public final class RecordWriter {

    private byte[] data;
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
        writeLine(Integer.toString(value));
    }

    /**
     * Appends the text and '\n'; DataReader.readString reads it back. Null is written as an
     * empty line. The text must not hold '\n' itself, as that would split it into two lines.
     */
    public final void writeString(String value) {
        writeLine(value == null ? "" : value);
    }

    private void writeLine(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int needed = length + bytes.length + 1;
        if (needed > data.length) {
            byte[] grown = new byte[Math.max(needed, data.length * 2)];
            System.arraycopy(data, 0, grown, 0, length);
            data = grown;
        }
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
