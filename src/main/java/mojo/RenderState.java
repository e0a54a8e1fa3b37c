/*
 * Keeps the drawing state of one OpenGL ES 1.1 context in one place. init stores the GL11 handle,
 * picks the vertex buffer kind for the device, and sets blending, viewport and fixed-function
 * defaults; the static and instance methods then issue GL calls through that handle. Instance
 * methods cache the last blend factors, clear colour, vertex colour, unit-0 texture and
 * environment, scissor test and identity model-view, and skip the GL call when nothing changed.
 * Vertex source and index buffer changes only set dirty flags, which drawArrays and drawElements
 * apply just before drawing. The matrix helpers switch the matrix mode, load a 16.16 fixed-point
 * or float matrix, and return to GL_MODELVIEW, which the model-view methods expect to be current.
 */
package mojo;

import android.os.Build;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Global interface for settings affecting rendering.
 */
public final class RenderState
{
    // Selects which vertex buffer implementation newVertexBuffer creates
    private static boolean useFallbackBuffers;

    private static boolean initFlag = false;

    // Global instance reference
    public static RenderState instance;

    /**
     * Running total of the bytes that createTexture counts for each texture it allocates.
     */
    static int textureMemory;
    /**
     * Set by init. Every GL call in the class goes through this field, so nothing may draw or
     * allocate before init runs.
     */
    static GL11 gl;

    // Scratch matrices used when loading matrices into OpenGL
    private static final int[] transformMatrix = new int[16];
    /**
     * A 16.16 fixed-point, column-major matrix for glLoadMatrixx. setTransform rewrites only the
     * x/y entries, so the z row and column keep the identity values set by the constructor.
     */
    private static final int[] modelMatrix = new int[16];
    /**
     * An identity matrix with a translation column. setTranslationVector rewrites entries 12 to 14
     * and loads it, and both translate and translateTexture share it.
     */
    private static final int[] translationMatrix = new int[16];
    private static final float[] identityFloatMatrix = new float[16];
    private static final float[] identityMatrixF = new float[16];
    /**
     * Float output of GlHelper.setOrtho, reused by every setOrtho call.
     */
    private static final float[] orthoMatrix = new float[16];
    
    /**
     * One-slot scratch array shared by createTexture and deleteTexture for glGenTextures and
     * glDeleteTextures.
     */
    static int[] textureNameBuffer = new int[1];

    /**
     * A bit set with 1 << kind for each attribute of the layout that applyVertexArrays last
     * applied. Bit 4 (kind 2) marks a colour array.
     */
    private int enabledAttributes;

    //
    // OpenGL ES codes for data types needed for vertices,
    // indexed by VertexAttribute.typeIndex
    //

    private static int[] glComponentTypes =
    {
        GL11.GL_BYTE,
        GL11.GL_UNSIGNED_BYTE,
        GL11.GL_SHORT,
        GL11.GL_UNSIGNED_SHORT,
        GL11.GL_FIXED,
        GL11.GL_FLOAT
    };

    /**
     * Constructs a default render state for this platform.
     */
    public RenderState()
    {
        // Publishes this object as the shared instance. The static matrix arrays get their
        // identity diagonals only here, so the matrix helpers need a constructed RenderState
        // before use.
        instance = this;

        // init consumes these values: the pending depth mask makes it turn depth writes off, and
        // blendEnabled false makes it enable GL_BLEND. ONE/ZERO is GL's default blend function, so
        // the blend cache starts in step with the context.
        depthMaskPending = true;
        scissorEnabled = false;
        scissorRect = new Rect();
        blendEnabled = false;
        blendSrc = GL11.GL_ONE;
        blendDst = GL11.GL_ZERO;

        // 1 << 16 is 1.0 in 16.16 fixed point (65536), which gives a fixed-point identity
        // diagonal.
        modelMatrix[0] = 1 << 16;
        modelMatrix[5] = 1 << 16;
        modelMatrix[10] = 1 << 16;
        modelMatrix[15] = 1 << 16;

        translationMatrix[0] = 1 << 16;
        translationMatrix[5] = 1 << 16;
        translationMatrix[10] = 1 << 16;
        translationMatrix[15] = 1 << 16;

        identityFloatMatrix[0] = 1.0f;
        identityFloatMatrix[5] = 1.0f;
        identityFloatMatrix[10] = 1.0f;
        identityFloatMatrix[15] = 1.0f;

        identityMatrixF[0] = 1.0f;
        identityMatrixF[5] = 1.0f;
        identityMatrixF[10] = 1.0f;
        identityMatrixF[15] = 1.0f;
    }

    /**
     * Changes the active projection matrix to an orthographic type.
     * Width and height are given in 16.16 fixed point.
     */
    public static void setOrtho(int x, int width, int height, int y, int zoomX, int zoomY)
    {
        // Only width and height shape the projection. Each is converted to a float; for example, a
        // width of 320 << 16 gives an xscale of 320.0.
        GL10 gl10 = gl;
        gl10.glMatrixMode(GL10.GL_PROJECTION);

        float xscale = width / 65536.0f;
        float yscale = height / 65536.0f;

        GlHelper.setOrtho(orthoMatrix,
             0.0f,
             xscale,
             yscale,
             0.0f,
             -1.0f,
             1.0f);

        gl10.glLoadMatrixf(orthoMatrix, 0);

        // Returns to model-view because setMatrix, setTransform, translate and resetModelView all
        // load into whatever matrix mode is current.
        gl10.glMatrixMode(GL10.GL_MODELVIEW);
    }

    /**
     * Resets the texture coordinate transformation.
     */
    public static void resetTextureMatrix(int unit)
    {
        GL10 gl10 = gl;
        // Works on texture unit 0, the only unit whose binding bindTexture tracks. Loading
        // identity undoes what translateTexture loaded.
        GlHelper.setActiveTexture(GL10.GL_TEXTURE0);
        gl10.glMatrixMode(GL10.GL_TEXTURE);
        gl10.glLoadIdentity();
        gl10.glMatrixMode(GL10.GL_MODELVIEW);
    }

    /**
     * Translates the texture coordinates vertically by given amount.
     */
    public static void translateTexture(int unit, int x, int y)
    {
        GL10 gl10 = gl;
        GlHelper.setActiveTexture(GL10.GL_TEXTURE0);
        gl10.glMatrixMode(GL10.GL_TEXTURE);
        // Replaces the texture matrix with a pure vertical translation by y in 16.16 texture
        // units; for example, a y of 32768 shifts coordinates by half the texture.
        setTranslationVector(0, y, 0);
        gl10.glMatrixMode(GL10.GL_MODELVIEW);
    }

    /**
     * Loads the given matrix as is into the projection matrix.
     */
    public static void setProjectionMatrix(Matrix matrix)
    {
        GL10 gl10 = gl;
        gl10.glMatrixMode(GL10.GL_PROJECTION);
        // Loads while GL_PROJECTION is current, because uploadModelMatrix targets the current
        // matrix mode.
        uploadModelMatrix(matrix);
        gl10.glMatrixMode(GL10.GL_MODELVIEW);
    }

    /**
     * Creates a new texture that can be used for rendering.
     *
     * @return  Newly allocated texture instance.
     */
    public static Texture createTexture(int width, int height, int mode)
    {
        GL11 gl11 = gl;
        // The new texture name comes back in the shared scratch array.
        gl11.glGenTextures(1, textureNameBuffer, 0);
        int textureName = textureNameBuffer[0];

        // Setup binds the texture on unit 1 rather than on unit 0, whose binding bindTexture
        // caches.
        GlHelper.setActiveTexture(GL11.GL_TEXTURE1);
        gl11.glBindTexture(GL11.GL_TEXTURE_2D, textureName);
        // Linear filtering without mipmaps and with edge clamping; only level 0 is allocated
        // below.
        gl11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
        gl11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
        gl11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
        gl11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);

        int targetWidth = width;
        int targetHeight = height;

        int type = GlHelper.getPixelType(4);
        int format = GlHelper.getPixelFormat(4);
        int internalFormat = GlHelper.getInternalFormat(4);
        // Null pixels make GL allocate storage of the given size with undefined contents.
        gl11.glTexImage2D(GL11.GL_TEXTURE_2D, // target
            0,                  // level
            internalFormat,     // internalformat
            targetWidth,        // width
            targetHeight,       // height
            0,                  // border
            format,             // format
            type,               // type
            null);              // pixels

        // Counted bytes: for example, a 256 by 256 texture with a bit depth of 32 adds 262144 to
        // textureMemory.
        int memorySize = width * height * GlHelper.getBitDepth(4) / 8;
        textureMemory += memorySize;

        // bindTexture binds through bindTarget; target is stored with the same value.
        Texture texture = new Texture();
        texture.handle.name = textureName;
        texture.handle.sizeBytes = memorySize;
        texture.bindTarget = GL11.GL_TEXTURE_2D;
        texture.width = width;
        texture.height = height;
        texture.target = GL11.GL_TEXTURE_2D;

        return texture;
    }

    /**
     * Drains GL's error flags. glGetError returns one recorded error per call until it returns
     * GL_NO_ERROR, so the loop collects every pending error into one message separated by
     * newlines.
     */
    static void checkGlError()
    {
        int error = gl.glGetError();
        if (error != GL11.GL_NO_ERROR)
        {
            StringBuilder message = new StringBuilder();
            message.append("GLERROR: ");
            for (;;)
            {
                String text;
                switch (error)
                {
                case GL11.GL_NO_ERROR:
                    text = "No error has been recorded.";
                    break;

                case GL11.GL_INVALID_ENUM:
                    text = "An unacceptable value is specified for an enumerated argument.";
                    break;

                case GL11.GL_INVALID_VALUE:
                    text = "A numeric argument is out of range.";
                    break;

                case GL11.GL_INVALID_OPERATION:
                    text = "The specified operation is not allowed in the current state.";
                    break;

                case GL11.GL_STACK_OVERFLOW:
                    text = "This command would cause a stack overflow.";
                    break;

                case GL11.GL_STACK_UNDERFLOW:
                    text = "This command would cause a stack underflow.";
                    break;

                case GL11.GL_OUT_OF_MEMORY:
                    text = "There is not enough memory left to execute the command.";
                    break;

                default:
                    text = "Unknown GL error.";
                    break;
                }

                message.append(text);

                // Collect any further errors on separate lines
                error = gl.glGetError();
                if (error != GL11.GL_NO_ERROR)
                {
                    message.append("\n");
                }
                else
                {
                    break;
                }
            }

            // Logged once per call, and nothing is logged when no error was pending.
            Platform.log(message.toString());
        }
    }

    /**
     * Transposes the fields, where mRC is row R and column C, into GL's column-major order, so the
     * translation m03, m13, m23 lands at indexes 12 to 14. Values are 16.16 fixed point, as
     * glLoadMatrixx expects, and the result replaces whichever matrix mode is current.
     */
    private static void uploadModelMatrix(Matrix matrix)
    {
        transformMatrix[0] = matrix.m00;
        transformMatrix[4] = matrix.m01;
        transformMatrix[8] = matrix.m02;
        transformMatrix[12] = matrix.m03;

        transformMatrix[1] = matrix.m10;
        transformMatrix[5] = matrix.m11;
        transformMatrix[9] = matrix.m12;
        transformMatrix[13] = matrix.m13;

        transformMatrix[2] = matrix.m20;
        transformMatrix[6] = matrix.m21;
        transformMatrix[10] = matrix.m22;
        transformMatrix[14] = matrix.m23;

        transformMatrix[3] = matrix.m30;
        transformMatrix[7] = matrix.m31;
        transformMatrix[11] = matrix.m32;
        transformMatrix[15] = matrix.m33;

        gl.glLoadMatrixx(transformMatrix, 0);
    }

    /**
     * Replaces the current matrix rather than multiplying it, loading identity plus this
     * translation. The diagonal comes from the constructor.
     */
    private static void setTranslationVector(int x, int y, int z)
    {
        translationMatrix[12] = x;
        translationMatrix[13] = y;
        translationMatrix[14] = z;
        gl.glLoadMatrixx(translationMatrix, 0);
    }

    /**
     * The buffer kind follows the flag that init sets; before init the flag is false, which gives
     * a BufferObject. allocate receives the shared gl handle.
     */
    private static VertexBuffer newVertexBuffer(int type, int capacity, int updateFrequency)
    {
        VertexBuffer buffer;
        if (useFallbackBuffers)
        {
            buffer = new FallbackBuffer();
        }
        else
        {
            buffer = new BufferObject();
        }

        buffer.allocate(gl, type, capacity, updateFrequency);
        return buffer;
    }

    /**
     * Texture currently bound to the first texture unit.
     */
    private Texture[] boundTextures = new Texture[2];

    /**
     * Current texture environment mode of the first texture unit.
     */
    private TexEnv[] texEnvs = new TexEnv[2];

    /**
     * Currently set clear color, initially uninitialized.
     */
    private int clearColor;

    /**
     * Viewport rectangle.
     */
    private Rect viewport = new Rect();

    /**
     * Currently active vertex array data source, if one set.
     */
    private VertexBuffer vertexSource;

    /**
     * Byte offset added to every attribute offset from the layout when the arrays are applied.
     */
    private int vertexBase;
    private VertexLayout vertexLayout;

    /**
     * Currently active index type.
     */
    private int indexType;

    /**
     * Currently active vertex index array base pointer.
     */
    private int baseOffset;

    /**
     * Buffer used for indexed drawing.
     */
    private VertexBuffer currentBuffer;

    /**
     * Non-zero when the vertex color has to be set again, for example after
     * drawing with a color array.
     */
    private int pendingFlags=1;

    /**
     * The last colour sent with glColor4x. Together with pendingFlags starting at 1, the first
     * setColor call issues glColor4x even for -1.
     */
    private int currentColor=-1;
    /**
     * True only after resetModelView has loaded identity; every other model-view load in the class
     * clears it.
     */
    private boolean modelViewIsIdentity;
    /**
     * Set when setIndexBuffer receives a different buffer; drawElements rebinds the buffer and
     * clears the flag.
     */
    private boolean bufferDirty;
    /**
     * Set by setVertexSource; the next draw call reapplies the arrays and clears the flag.
     */
    private boolean layoutDirty;

    private int[] reserveInts = new int[8];
    private boolean depthMaskPending;
    private boolean scissorEnabled;
    private Rect scissorRect;
    private boolean blendEnabled;
    private int blendSrc, blendDst;

    /**
     * 0..255; Image.draw(Transform) multiplies it into the image's alpha.
     */
    int alpha = 255;

    /**
     * Sets the alpha (0..255) that images drawn through a Transform are faded by.
     */
    public final void setAlpha(int alpha)
    {
        this.alpha = alpha;
    }

    /**
     * Reissues the cached blend factors unconditionally, without the change check that
     * setBlendFunc makes.
     */
    public final void applyBlend()
    {
        gl.glBlendFunc(blendSrc, blendDst);
    }

    /**
     * Fills the whole screen framebuffer with the given color.
     *
     * @param  color Color (0xAARRGGBB) that will fill the screen.
     */
    public final void clearScreen(int color)
    {
        // A clear colour of 0 equals both the field's initial value and GL's default clear colour,
        // so a first call with 0 rightly skips the GL call.
        if (clearColor != color)
        {
            clearColor = color;

            // Convert each channel into 16.16 fixed point
            int a = ((((color >> 24) & 0x000000FF) << 16) / 255);
            int r = ((((color >> 16) & 0x000000FF) << 16) / 255);
            int g = ((((color >> 8) & 0x000000FF) << 16) / 255);
            int b = ((((color >> 0) & 0x000000FF) << 16) / 255);
            // Each byte maps 0..255 onto 0..65536: 0xFF gives (255 << 16) / 255 = 65536 (1.0), and
            // 0x80 gives 8388608 / 255 = 32896.
            gl.glClearColorx(r, g, b, a);
        }

        // The depth buffer is cleared along with colour on every call, even when the colour is
        // unchanged.
        gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT);
    }

    /**
     * Sets the blending mode constants.
     */
    public final void setBlendFunc(int src, int dst)
    {
        // Cached, so repeated requests for the same factors issue no GL call.
        if (blendSrc != src || blendDst != dst)
        {
            blendSrc = src;
            blendDst = dst;
            gl.glBlendFunc(src, dst);
        }
    }

    public final void translate(int x, int y, int z)
    {
        // Any load but the identity clears modelViewIsIdentity, so the next resetModelView issues
        // glLoadIdentity again.
        modelViewIsIdentity = false;
        // setTranslationVector loads a pure translation, replacing any earlier model-view
        // transform instead of adding to it.
        setTranslationVector(x, y, 0);
    }

    public final void setScissor(int x, int y, int width, int height)
    {
        // Stores and applies the rectangle; setScissorEnabled switches the test itself on and off.
        scissorRect.set(x, y, width, height);
        gl.glScissor(x, y, width, height);
    }

    public final void bindTexture(int unit, Texture texture)
    {
        // Only unit 0 is tracked. The comparison is by reference, so rebinding the same Texture
        // object issues nothing.
        Texture prev = boundTextures[0];
        if (prev != texture)
        {
            boundTextures[0] = texture;

            GL10 gl10 = gl;
            GlHelper.setActiveTexture(GL10.GL_TEXTURE0);

            // GL_TEXTURE_2D is toggled only on a change between no texture and some texture;
            // switching from one texture to another just rebinds.
            boolean wasEnabled = prev != null;
            boolean enable;
            if (texture != null)
            {
                gl10.glBindTexture(texture.bindTarget, texture.handle.name);
                enable = true;
            }
            else
            {
                enable = false;
            }

            // Enable or disable texturing when it changes
            if (wasEnabled != enable)
            {
                if (enable)
                {
                    gl10.glEnable(GL10.GL_TEXTURE_2D);
                }
                else
                {
                    gl10.glDisable(GL10.GL_TEXTURE_2D);
                }
            }
        }
    }

    public final void setTexEnv(int unit, TexEnv env)
    {
        // Cached by reference in slot 0, and the mode from env is applied on unit 0.
        if (env != texEnvs[0])
        {
            texEnvs[0] = env;

            GL10 gl10 = gl;
            GlHelper.setActiveTexture(GL10.GL_TEXTURE0);
            gl10.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, env.getEnvMode());
        }
    }

    final void init(GL10 gl10)
    {
        // Needs a GL11 context, because the cast fails for a plain GL10.
        gl = (GL11)gl10;
        String model = Build.MODEL;
        String type = Build.PRODUCT;
        // Fallback buffers are the default; only the four names checked below switch to buffer
        // objects.
        useFallbackBuffers = true;

        if ("MB200".equals(model) ||
            "Behold II".equals(model) ||
            "SGH-T939".equals(type) ||
            "X10i".equals(model))
        {
            useFallbackBuffers = false;
        }

        // Apply the depth and blend modes that might have been set before the render state was created
        if (depthMaskPending)
        {
            // Turns depth writes off a single time, since the cleared flag keeps later init calls
            // from repeating it.
            depthMaskPending = false;
            gl.glDepthMask(false);
        }

        if (!blendEnabled)
        {
            blendEnabled = true;
            gl.glEnable(GL11.GL_BLEND);
        }

        // These factors differ from the constructor's cached ONE/ZERO, so setBlendFunc does issue
        // glBlendFunc.
        setBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // Render state common settings
        gl10.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
        gl10.glShadeModel(GL10.GL_FLAT);
        gl10.glDisable(GL10.GL_LIGHTING);
        // The vertex array stays enabled for the whole session; applyVertexArrays toggles only the
        // colour and texture coordinate arrays.
        gl10.glEnableClientState(GL10.GL_VERTEX_ARRAY);

        // Set default viewport coordinates
        int screenWidth = Platform.getViewWidth();
        int screenHeight = Platform.getViewHeight();
        viewport.set(0, 0, screenWidth, screenHeight);
        gl10.glViewport(0, 0, screenWidth, screenHeight);

        gl10.glMatrixMode(GL10.GL_MODELVIEW);
        // Forces the next resetModelView to issue glLoadIdentity, since the cache cannot know what
        // the context holds.
        modelViewIsIdentity = false;
    }

    public final void setMatrix(Matrix matrix)
    {
        modelViewIsIdentity = false;
        // Replaces the model-view matrix as a whole, so GL_MODELVIEW must be current.
        uploadModelMatrix(matrix);
    }

    public final void setTransform(Transform transform)
    {
        modelViewIsIdentity = false;
        // m00, m01, m10 and m11 form the 2D linear part, and m03 and m13 the translation, each
        // placed in its column-major slot.
        modelMatrix[0] = transform.m00;
        modelMatrix[4] = transform.m01;
        modelMatrix[12] = transform.m03;

        modelMatrix[1] = transform.m10;
        modelMatrix[5] = transform.m11;
        modelMatrix[13] = transform.m13;

        gl.glLoadMatrixx(modelMatrix, 0);
    }

    public final void setIndexBuffer(VertexBuffer buffer, int indexFormat, int base)
    {
        // Indices are always read as unsigned shorts, and the index offset starts at byte 0.
        indexType = GL11.GL_UNSIGNED_SHORT;
        // The OR keeps a pending rebind: switching to buffer B and back to A before a draw still
        // rebinds A.
        bufferDirty |= currentBuffer != buffer;
        currentBuffer = buffer;
        baseOffset = 0;
    }

    public final void setVertexSource(VertexBuffer source, int base, VertexLayout format)
    {
        // Nothing is bound here. applyVertexArrays runs at the next draw, even when the same
        // source and layout are set again.
        this.vertexSource = source;
        this.vertexBase = base;
        this.vertexLayout = format;
        layoutDirty = true;
    }

    public final void setScissorEnabled(boolean enabled)
    {
        if (scissorEnabled != enabled)
        {
            scissorEnabled = enabled;
            if (enabled)
            {
                gl.glEnable(GL11.GL_SCISSOR_TEST);
            }
            else
            {
                gl.glDisable(GL11.GL_SCISSOR_TEST);
            }
        }
    }

    public final VertexBuffer createIndexBuffer(int capacity, int updateFrequency)
    {
        // Index buffers use GL_ELEMENT_ARRAY_BUFFER, while createVertexBuffer uses
        // GL_ARRAY_BUFFER.
        return newVertexBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, capacity, updateFrequency);
    }

    public final void resetModelView()
    {
        // Skips glLoadIdentity while the model-view is already identity, and expects GL_MODELVIEW
        // to be current.
        if (!modelViewIsIdentity)
        {
            modelViewIsIdentity = true;
            gl.glLoadIdentity();
        }
    }

    public final VertexBuffer createVertexBuffer(int capacity, int updateFrequency)
    {
        return newVertexBuffer(GL11.GL_ARRAY_BUFFER, capacity, updateFrequency);
    }

    public final void setColor(int vertexColor)
    {
        // Skip the GL call when the color is unchanged and still valid
        if (((currentColor ^ vertexColor)
            | pendingFlags) != 0)
        {
            // Clearing pendingFlags lets later calls with this colour skip GL until a colour-array
            // draw sets it again. For example, currentColor -1 and vertexColor 0xFFFFFFFF XOR to
            // 0, so with pendingFlags at 0 nothing is sent.
            currentColor = vertexColor;
            pendingFlags = 0;

            // Convert each channel into 16.16 fixed point
            int a = ((((vertexColor >> 24) & 0x000000FF) << 16) / 255);
            int r = ((((vertexColor >> 16) & 0x000000FF) << 16) / 255);
            int g = ((((vertexColor >> 8) & 0x000000FF) << 16) / 255);
            int b = ((((vertexColor >> 0) & 0x000000FF) << 16) / 255);
            gl.glColor4x(r, g, b, a);
        }
    }

    public final void drawArrays(int primitive, int vertexOffset, int vertexCount)
    {
        // Arrays are applied lazily, only when setVertexSource has run since the last draw.
        if (layoutDirty)
        {
            layoutDirty = false;
            applyVertexArrays();
        }

        // Drawing with a color array invalidates the current color
        pendingFlags |= enabledAttributes & 4;

        gl.glDrawArrays(primitive, vertexOffset, vertexCount);
    }

    public final void drawElements(int primitive, int elementOffset, int elementCount)
    {
        // Precondition: setIndexBuffer must have supplied a buffer, because currentBuffer is used
        // here without a check.
        if (bufferDirty)
        {
            bufferDirty = false;
            currentBuffer.bind(gl);
        }

        if (layoutDirty)
        {
            layoutDirty = false;
            applyVertexArrays();
        }

        // Drawing with a color array invalidates the current color
        pendingFlags |= enabledAttributes & 4;

        // Byte offset into the index buffer
        int typeShift = (indexType & 7) >> 1;
        // (indexType & 7) >> 1 is the shift for the index size in bytes. GL_UNSIGNED_SHORT
        // (0x1403) gives 3 >> 1 = 1, so element 6 starts at byte 12; GL_UNSIGNED_BYTE (0x1401)
        // gives a shift of 0.
        int startOffset = baseOffset + (elementOffset << typeShift);
        currentBuffer.drawIndexed(gl, primitive, elementCount, indexType, startOffset);
    }

    private void applyVertexArrays()
    {
        GL11 gl = RenderState.gl;
        // Binds the vertex source before the pointers into it are set.
        vertexSource.bind(gl);

        // Reset vertex array pointers that might be still enabled
        RenderState.gl.glDisableClientState(GL11.GL_COLOR_ARRAY);
        // Disabling both optional arrays first ensures that a layout without colours or texture
        // coordinates inherits neither from an earlier draw.
        RenderState.gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

        int stride = vertexLayout.getStride();
        int[] offsets = vertexLayout.getOffsets();

        int existingAttribs = 0;
        VertexAttribute[] attribs = vertexLayout.getAttributes();
        for (int i = 0, length = attribs.length; i < length; i++)
        {
            VertexAttribute attrib = attribs[i];
            // typeIndex selects the GL component type from glComponentTypes; for example, 4 gives
            // GL_FIXED.
            int type = glComponentTypes[attrib.typeIndex];
            int positionCount = attrib.count;
            int offset = vertexBase + offsets[i];
            // Every kind is recorded, including the kinds the switch ignores.
            existingAttribs |= (1 << attrib.kind);

            // Depending on the vertex usage type, create a pointer for the vertex attribute to use
            switch (attrib.kind)
            {
                // Kind 0 feeds the position pointer, kind 2 the colour pointer and kinds 4 and 5
                // the texture coordinate pointer; any other kind gets no pointer.
                case 0:
                    vertexSource.setVertexPointer(gl, positionCount, type, stride, offset);
                    break;

                case 2:
                    vertexSource.setColorPointer(gl, positionCount, type, stride, offset);
                    gl.glEnableClientState(GL11.GL_COLOR_ARRAY);
                    break;

                case 4:
                // Kinds 4 and 5 set the same texture coordinate pointer, so when both are present
                // the later attribute wins.
                case 5:
                    vertexSource.setTexCoordPointer(gl, positionCount, type, stride, offset);
                    RenderState.gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
                    break;

                default:
                    break;
            }
        }

        // drawArrays and drawElements read bit 4 of this value to force the next setColor.
        enabledAttributes = existingAttribs;
    }

    static void deleteTexture(int name)
    {
        // Reuses the shared one-slot scratch array to pass the name to glDeleteTextures.
        textureNameBuffer[0] = name;
        gl.glDeleteTextures(1, textureNameBuffer, 0);
    }
}
