package net.brinevio.bukaDEMO;

import java.util.HashMap;

import mojo.Image;
import mojo.Platform;

/**
 * The game's images by number: asset img/<index>.png, loaded once and kept.
 */
public final class ModelLoader
{
    private static final HashMap<Integer, Image> images = new HashMap<Integer, Image>();

    /**
     * Forgets every loaded image, so that each is loaded again on its next use (the GL textures
     * of a new context).
     */
    public static void init()
    {
        images.clear();
    }

    /**
     * An image that was disposed is loaded again. A missing image is a packaging fault and stops
     * the game through Platform.fail.
     */
    public static Image load(int index)
    {
        Image image = images.get(index);
        if (image == null || !image.isReady())
        {
            image = Platform.loadTextureAsset("img/" + index + ".png");
            if (image == null)
            {
                Platform.fail("missing image img/" + index + ".png");
            }
            images.put(index, image);
        }
        return image;
    }
}
