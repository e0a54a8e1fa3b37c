package net.brinevio.bukaDEMO;

/**
 * A piece of text made ready for drawing (mojo.TextRendererImpl). Lines are separated by '\n'.
 */
public interface TextRenderer
{
    /**
     * align: 16 centres the lines on each other, 8 right-aligns them, otherwise left.
     */
    void setText(String text, int align);

    /**
     * Draws in the Renderer's current color at x, y in logical units, which the Renderer's
     * translation is not added to (as with Image.draw); anchor bits as in Renderer.drawTexture.
     */
    void draw(int x, int y, int anchor);

    int getWidth();

    int getHeight();

    void dispose();
}
