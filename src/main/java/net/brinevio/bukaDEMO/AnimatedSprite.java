package net.brinevio.bukaDEMO;

import mojo.FixedMath;
import mojo.SpriteSheet;
import mojo.Transform;

/**
 * Entity drawn from an animated sprite sheet.
 */
public class AnimatedSprite extends Entity
{
    /**
     * SpriteSheet to render.
     */
    protected SpriteSheet animation;

    /**
     * Transform to be set into the SpriteSheet on draw.
     */
    protected Transform transform;

    /**
     * Index of the current sequence.
     */
    protected int sequenceId;

    /**
     * Tint colour (ARGB) set into the SpriteSheet on draw; -1 draws the frames as they are.
     */
    protected int tint;

    /**
     * maxFrame is the last frameIndex value played. It is Integer.MAX_VALUE when the sequence
     * loops forever.
     */
    private int maxFrame;
    private int frameCount;
    private int minFrame;
    protected int frameIndex;
    private int currentFrame;

    public AnimatedSprite()
    {
        transform = new Transform();
        sequenceId = -1;
        tint = -1;
    }

    @Override
    public void onReset()
    {
        // As in setSequence: the first step shows index 0, and until then the first frame shows.
        frameIndex = -1;
        currentFrame = minFrame;
    }

    /**
     * Sets the sprite sheet and updates the bounds.
     */
    public final void setAnimation(SpriteSheet animation)
    {
        this.animation = animation;
        updateBounds();
    }

    @Override
    public void copyStateTo(Entity entity)
    {
        super.copyStateTo(entity);
        AnimatedSprite other = (AnimatedSprite)entity;

        other.transform.copyFrom(transform);
        other.tint = tint;
        other.setAnimation(animation);
    }

    @Override
    public void step()
    {
        frameIndex++;
        int lastIndex = Math.min(frameIndex, maxFrame);
        // setSequence must run before step; frameCount starts at 0, so the modulo would throw.
        // Example: frames 3..5 with loop count 2 give maxFrame 5. frameIndex 0..5 then shows
        // frames 3,4,5,3,4,5, and later indices clamp to index 5, holding frame 5.
        currentFrame = lastIndex % frameCount + minFrame;
        updateBounds();
    }

    /**
     * Sets the sequence to be looped.
     */
    public final void setSequence(int index)
    {
        int minFrame = animation.getFirstFrame(index);
        int maxFrame = animation.getLastFrame(index);
        int loopLimit = animation.getLoopCount(index);
        int frameCount = maxFrame - minFrame + 1;

        // If no loop count is defined, loops forever
        maxFrame = Integer.MAX_VALUE;
        if (loopLimit > 0)
        {
            // For 3 frames looped twice: 3 * 2 - 1 = 5.
            maxFrame = frameCount * loopLimit - 1;
        }

        this.minFrame = minFrame;
        this.maxFrame = maxFrame;
        this.frameCount = frameCount;
        // Starting at -1 means the first step shows index 0, the first frame of the sequence.
        frameIndex = -1;
        currentFrame = this.minFrame;
        sequenceId = index;
    }

    /**
     * Updates the rendering bounds of this sprite from the transformed sprite sheet area.
     */
    public void updateBounds()
    {
        Transform t = transform;

        // Bounds relative to center rather than top-left
        int cx = (animation.left + animation.right) / 2;
        int cy = (animation.top + animation.bottom) / 2;
        int dx = (animation.right - animation.left) / 2;
        int dy = (animation.bottom - animation.top) / 2;

        // Transforms the center in 16.16 fixed point. Summing the absolute rotated half extents
        // gives the half size of the axis-aligned box around the rotated area.
        int tx = FixedMath.mul(t.m00, cx) + FixedMath.mul(t.m01, cy) + t.m03;
        int ty = FixedMath.mul(t.m10, cx) + FixedMath.mul(t.m11, cy) + t.m13;
        int sx = Math.abs(FixedMath.mul(t.m00, dx)) + Math.abs(FixedMath.mul(t.m01, dy));
        int sy = Math.abs(FixedMath.mul(t.m10, dx)) + Math.abs(FixedMath.mul(t.m11, dy));

        // Axis-aligned bounds, shifted from 16.16 to whole pixels
        left = (tx - sx) >> 16;
        top = (ty - sy) >> 16;
        right = (tx + sx) >> 16;
        bottom = (ty + sy) >> 16;
    }

    /**
     * Sets the rendering bounds to a square of the given half size
     * around the translation.
     */
    public final void updateBoundsRadius(int r)
    {
        Transform t = transform;
        // r is in whole pixels, like the bounds it produces.
        int tx = t.m03 >> 16;
        int ty = t.m13 >> 16;
        left = tx - r;
        top = ty - r;
        right = tx + r;
        bottom = ty + r;
    }

    @Override
    public void draw()
    {
        animation.setTint(tint);
        animation.setFrame(currentFrame);
        animation.draw(transform);
    }

    /**
     * Returns true if the sprite has more frames to cycle in the current sequence.
     */
    public final boolean hasMoreFrames()
    {
        // When there is no loop limit, maxFrame is Integer.MAX_VALUE, so this stays true.
        return frameIndex < maxFrame;
    }

    /**
     * Returns true if the sprite is currently visible within the game screen bounds.
     */
    public final boolean isOnScreen()
    {
        return animation.isVisible(transform, 0, 0, GameData.viewWidth, GameData.viewHeight);
    }
}
