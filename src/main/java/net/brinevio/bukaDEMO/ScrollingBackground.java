package net.brinevio.bukaDEMO;

import javax.microedition.khronos.opengles.GL11;

import mojo.Display;
import mojo.Image;
import mojo.Platform;
import mojo.RenderState;
import mojo.Texture;
import mojo.VertexBuffer;
import mojo.VertexLayout;

/**
 * Scrolling background image.
 */
public final class ScrollingBackground extends Entity
{
    /**
     * Background texture.
     */
    private Texture texture;

    /**
     * Vertices of the background quad.
     */
    private VertexBuffer vertexBuffer;

    /**
     * Current scrolling texture offset.
     */
    private int offset;

    /**
     * Scrolling speed.
     */
    private int speed;

    /**
     * Scrolling step per tick in texture space.
     */
    private int scrollStep;

    @Override
    public final void step()
    {
        // Java's % keeps the dividend's sign, so offset stays within (-65536, 0] and wraps once
        // per texture repeat.
        offset = (offset - scrollStep) % 65536;
    }

    /**
     * Sets the scrolling speed in pixels.
     */
    public final void setSpeed(int speed)
    {
        this.speed = speed;

        // Convert pixels into texture space
        scrollStep = (speed << 16) / texture.getWidth();
    }

    /**
     * Loads the background texture and creates the screen-sized quad.
     */
    public final void createBuffers()
    {
        Image image = ModelLoader.load(7);
        Texture tex = image.getTexture();
        // Repeat wrapping lets the translated texture coordinates wrap instead of clamping.
        tex.setWrapS(GL11.GL_REPEAT);
        tex.setWrapT(GL11.GL_REPEAT);
        texture = tex;

        // Quad covering the whole screen
        int[] vertices = new int[4 * 4];
        int width = Display.width;
        int height = Display.height;
        Tokenizer.putRectVertices(vertices, 0, 4, 0, 0, width << 16, height << 16);
        Tokenizer.putRegionQuad(vertices, 2, 4, texture, 0, 0, width, height);

        // Buffer size depends on array size and primitive component count
        VertexBuffer buffer = Platform.getGlState().createVertexBuffer(vertices.length * 4, GL11.GL_STATIC_DRAW);
        // The capacity passed above is 16 ints * 4 bytes = 64 bytes.
        buffer.upload(vertices, 0, 0, vertices.length);
        vertexBuffer = buffer;
    }

    @Override
    public final void draw()
    {
        RenderState renderState = Platform.getGlState();
        renderState.resetModelView();
        renderState.setVertexSource(vertexBuffer, 0, VertexLayout.TEXTURED);
        renderState.setColor(0xFFFFFFFF);

        renderState.bindTexture(0, texture);
        // The scroll offset is applied through the texture matrix; the vertices themselves never
        // change.
        RenderState.translateTexture(0, 0, offset);

        // Background sprite is a simple quad
        renderState.drawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);

        // The reset ensures textures drawn afterwards on unit 0 are not shifted.
        RenderState.resetTextureMatrix(0);
    }

    public final int getSpeed()
    {
        return speed;
    }
}
