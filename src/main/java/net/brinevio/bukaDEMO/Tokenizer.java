/*
 * Splits text into tokens separated by any run of delimiter chars, returning them one by one
 * through nextToken while countTokens reports how many remain without consuming them. The class
 * also holds static helpers that write four-corner quads into int vertex arrays: positions, 16.16
 * texture coordinates scaled by texture size, and points run through a transform.
 */
package net.brinevio.bukaDEMO;

public class Tokenizer
{
    private int inputLength;
    private int position;
    private String text;
    private String delimiters;

    /**
     * Leaves text unset; with inputLength 0, nextToken returns null and countTokens returns 0
     * without reading it.
     */
    public Tokenizer() {}

    public Tokenizer (String text, String term) {
        inputLength = text.length();
        position = 0;
        this.text = text;
        this.delimiters = term;
    }

    /**
     * Skips leading delimiters, then takes chars up to the next delimiter: "a,,b" with "," gives
     * "a", then "b", then null.
     */
    public String nextToken()
    {
        while (position < inputLength) {
            char c = text.charAt(position);
            if (delimiters.indexOf(c) < 0) break;
            position++;
        }
        if (position >= inputLength) return null;

        int base = position;
        while (position < inputLength) {
            char c = text.charAt(position);
            if (delimiters.indexOf(c) >= 0) break;
            position++;
        }
        return text.substring(base, position);
    }

    public int countTokens()
    {
        // Works on a copy of position, so the count covers only unread tokens and nextToken sees
        // no change; ",a,,b," gives 2.
        int p = position;
        int count = 0;
        while (p < inputLength) {
            while (p < inputLength) {
                char c = text.charAt(p);
                if (delimiters.indexOf(c) < 0) break;
                p++;
            }
            if (p >= inputLength) break;
            while (p < inputLength) {
                char c = text.charAt(p);
                if (delimiters.indexOf(c) >= 0) break;
                p++;
            }
            count++;
        }
        return count;
    }
    /**
     * Writes the corners in the order (x0,y0), (x1,y0), (x0,y1), (x1,y1), each pair at base plus a
     * multiple of stride, so the array needs base + 3 * stride + 2 entries.
     */
    static public void putRectVertices(int[] vertices, int base, int stride, int x0, int y0, int x1, int y1) {
        vertices[base + 0] = x0;
        vertices[base + 1] = y0;
        base += stride;
        vertices[base + 0] = x1;
        vertices[base + 1] = y0;
        base += stride;
        vertices[base + 0] = x0;
        vertices[base + 1] = y1;
        base += stride;
        vertices[base + 0] = x1;
        vertices[base + 1] = y1;
    }
    /**
     * Corners follow the same order as putRectVertices; with 16.16 division, x0 of 32 on a
     * 128-wide texture gives 0x4000, a quarter.
     */
    static public void putTexCoordQuad(int[] vertices, int base, int stride, int textureWidth, int textureHeight, int x0, int y0, int w, int h) {
        // Texture coordinates in 16.16 fixed point
        int textureX0 = mojo.FixedMath.div(x0 << 16, textureWidth << 16);
        int textureY0 = mojo.FixedMath.div(y0 << 16, textureHeight << 16);
        int textureX1 = mojo.FixedMath.div((x0 + w) << 16, textureWidth << 16);
        int textureY1 = mojo.FixedMath.div((y0 + h) << 16, textureHeight << 16);

        vertices[base + 0] = textureX0;
        vertices[base + 1] = textureY0;
        base += stride;
        vertices[base + 0] = textureX1;
        vertices[base + 1] = textureY0;
        base += stride;
        vertices[base + 0] = textureX0;
        vertices[base + 1] = textureY1;
        base += stride;
        vertices[base + 0] = textureX1;
        vertices[base + 1] = textureY1;
    }
    /**
     * Applies the transform rows (m00, m01, m03) and (m10, m11, m13) to one point, then adds the
     * origin.
     */
    static public void putMatrixVertex(int[] vertices, int base, int x, int y, int originX, int originY, mojo.Transform matrix) {
        int transformedX = mojo.FixedMath.mul(matrix.m00, x) + mojo.FixedMath.mul(matrix.m01, y) + matrix.m03;
        int transformedY = mojo.FixedMath.mul(matrix.m10, x) + mojo.FixedMath.mul(matrix.m11, y) + matrix.m13;

        vertices[base + 0] = transformedX + originX;
        vertices[base + 1] = transformedY + originY;
    }
    static public void putImageQuad(int[] vertices, int base, int stride, mojo.Image image, int x0, int y0, int w, int h)
    {
        mojo.Texture texture = image.getTexture();
        // Adds the image's offsets, so x0 and y0 are relative to the image's own area within its
        // texture.
        putTexCoordQuad(vertices, base, stride, texture.getWidth(), texture.getHeight(), image.getOffsetX() + x0, image.getOffsetY() + y0, w, h);
    }

    static public void putRegionQuad(int[] vertices, int base, int stride, mojo.Texture texture, int x0, int y0, int w, int h) {
        // Same as putImageQuad, but the coordinates are taken directly in the texture.
        putTexCoordQuad(vertices, base, stride, texture.getWidth(), texture.getHeight(), x0, y0, w, h);
    }

    static public void putFixedRect(int[] vertices, int base, int stride, int x0, int y0, int x1, int y1) {
        // Shifts integer coordinates to 16.16; values outside -32768 to 32767 overflow the shift.
        putRectVertices(vertices, base, stride, x0 << 16, y0 << 16, x1 << 16, y1 << 16);
    }
}
