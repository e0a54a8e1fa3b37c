package mojo;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

import net.brinevio.bukaDEMO.BitUtil;
import net.brinevio.bukaDEMO.TextRenderer;

/**
 * Text drawn with the font's Paint into a Bitmap, uploaded as a white texture whose alpha holds
 * the glyphs, and drawn through the Renderer in its current color (but, like Image.draw, without
 * its translation). The texture is made on the first draw after setText, on the GL thread.
 */
public final class TextRendererImpl implements TextRenderer {

  private final Font font;
  private String text = "";
  private int align;
  private int width;
  private int height;
  private Texture texture;
  private boolean dirty;

  public TextRendererImpl(final Font font) {
    this.font = font;
  }

  /**
   * Uses font 0.
   */
  public TextRendererImpl(final String text) {
    this(Fonts.get(0));
    setText(text, 0);
  }

  @Override
  public final void setText(String text, final int align) {
    if (text == null) {
      text = "";
    }
    if (text.equals(this.text) && align == this.align) {
      return;
    }
    this.text = text;
    this.align = align;
    final String[] lines = text.split("\n", -1);
    int widest = 0;
    for (int i = 0; i < lines.length; i++) {
      widest = Math.max(widest, font.stringWidth(lines[i]));
    }
    width = widest;
    height = text.length() == 0 ? 0 : lines.length * font.getHeight();
    dirty = true;
  }

  /**
   * The text as last set, for whoever reports what is on the screen.
   */
  public final String getText() {
    return text;
  }

  @Override
  public final int getWidth() {
    return width;
  }

  @Override
  public final int getHeight() {
    return height;
  }

  @Override
  public final void draw(final int x, final int y, final int anchor) {
    if (width == 0 || height == 0) {
      return;
    }
    if (dirty) {
      upload();
    }
    final Renderer renderer = Platform.getRenderer();
    renderer.drawTexture(texture, 0, 0, width, height, 0, x, y, anchor, renderer.color);
  }

  @Override
  public final void dispose() {
    if (texture != null) {
      texture.delete();
      texture = null;
    }
    dirty = true;
  }

  /**
   * Renders the whole power-of-two texture area, so filtering at the text's edges reads clear
   * pixels rather than uninitialised ones.
   */
  private void upload() {
    dispose();
    dirty = false;
    final int textureWidth = BitUtil.nextPowerOfTwo(width);
    final int textureHeight = BitUtil.nextPowerOfTwo(height);
    final Bitmap bitmap = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
    final Canvas canvas = new Canvas(bitmap);
    final String[] lines = text.split("\n", -1);
    final int lineHeight = font.getHeight();
    for (int i = 0; i < lines.length; i++) {
      final String line = lines[i];
      int left = 0;
      if ((align & 16) != 0) {
        left = (width - font.stringWidth(line)) / 2;
      } else if ((align & 8) != 0) {
        left = width - font.stringWidth(line);
      }
      canvas.drawText(line, left, i * lineHeight + font.ascent, font.getPaint());
    }
    final int[] argb = new int[textureWidth * textureHeight];
    bitmap.getPixels(argb, 0, textureWidth, 0, 0, textureWidth, textureHeight);
    bitmap.recycle();
    final ByteBuffer pixels = ByteBuffer.allocateDirect(argb.length * 4);
    for (int i = 0; i < argb.length; i++) {
      pixels.put((byte)-1).put((byte)-1).put((byte)-1).put((byte)(argb[i] >>> 24));
    }
    pixels.flip();
    // createTexture leaves the new texture bound on unit 1.
    texture = RenderState.createTexture(textureWidth, textureHeight, 0);
    RenderState.gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, textureWidth, textureHeight, GL10.GL_RGBA,
        GL10.GL_UNSIGNED_BYTE, pixels);
  }

}
