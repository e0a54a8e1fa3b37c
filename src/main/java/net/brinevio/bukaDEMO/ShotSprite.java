/*
 * Pooled sprite for a shot that charges in place and then flies once launched. onReset puts it in
 * the charging phase, where each step raises level toward 30 and spins and grows the sprite.
 * launch picks a small pushing shot below level 8 or a scaled destructive shot from 8 up, and arms
 * a hit test for the next tick only. onMessage applies that test to units, gathering points and a
 * hit count, and step adds the score with a combo bonus and removes the shot when its animation
 * runs out.
 */
package net.brinevio.bukaDEMO;

public final class ShotSprite extends AnimatedSprite
{
    private static EntityCache pool = new EntityCache();

    /**
     * Charge from 0 to 30; level 8 is the threshold between the two launch branches.
     */
    private int level;
    /**
     * The single tick on which onMessage hit-tests; Integer.MAX_VALUE after reset means never.
     */
    private int activeTick;
    /**
     * Counts kind 0 units destroyed by this shot; it feeds the bonus.
     */
    private int hitCount;
    private int score;

    private int range;
    private int baseRange;
    private mojo.SpriteSheet normalImage;
    private mojo.SpriteSheet hitImage;
    private SoundEffect normalSound;
    private mojo.SpriteSheet upgradedImage;
    private SoundEffect upgradedSound;

    /**
     * 0 while charging and 2 after launch; any other value only moves the shot.
     */
    private int phase;
    private int angle;
    private int posX;
    private int posY;
    private int velX;
    private int velY;

    @Override
    public final void onReset()
    {
        super.onReset();
        phase = 0;
        tint = -4144897;
        setAnimation(normalImage);
        setSequence(0);
        level = 0;
        velX = 0;
        velY = 0;
        // 0x10000 is a scale of 1 in 16.16 fixed point, as range = scale * baseRange / 0x10000
        // shows.
        transform.setScale(0x10000);
        transform.setTranslation(posX, posY);
        updateBounds();
        activeTick = Integer.MAX_VALUE;
        range = baseRange;
        setCollision(0, 0);
    }

    /**
     * Only stores the position; step or onReset applies it to the transform.
     */
    public final void moveTo(int posx, int posy)
    {
        this.posX = posx;
        this.posY = posy;
    }

    public final void launch(int posx, int posy, int velx, int vely)
    {
        this.posX = posx;
        this.posY = posy;
        this.velX = velx;
        this.velY = vely;

        tint = -1;
        phase = 2;
        // Below level 8 the hit radius is a fixed 60 at scale 1.5 (0x18000).
        if (level < 8) {
            setAnimation(hitImage);
            transform.setScale(0x18000);
            normalSound.play();
            setCollision(2, 12);
            range = 60;
        } else {
            setAnimation(upgradedImage);
            // Scale rises with level from 0x4000 toward 0x20000 at level 30: level 8 gives 0x4000
            // + 0x1C000 * 8 / 30 = 46967, about 0.72.
            int scale = RandomUtil.lerpDivided(0x4000, 0x20000, level, 30);
            transform.setScale(scale);
            upgradedSound.play();
            Game.instance.upgradedShots++;
            setCollision(2, 8);
            // The hit radius follows the scale, so at level 30 it is twice baseRange.
            range = (scale * baseRange) / 0x10000;
        }
        setSequence(0);
        updateBounds();

        hitCount = 0;
        score = 0;
        // onMessage compares against this value, so hits are tested on the next tick only.
        activeTick = Game.instance.tick + 1;
    }

    public final void launchAt(int posx, int posy, int velx, int vely)
    {
        // Level 15 always takes the upgraded branch, whatever the charge.
        level = 15;
        launch(posx, posy, velx, vely);
    }

    @Override
    public final void onMessage(int id, Object h)
    {
        if (id == 3) {
            Entity entity = (Entity)h;
            // Only entities with a bit of 0xC set in getCategory() are handled, and those are cast to
            // Unit.
            if ((entity.getCategory() & 0xC) != 0) {
                Unit unit = (Unit)entity;
                // Kind 5 units are never hit.
                if (Game.instance.tick == activeTick && unit.kind != 5) {
                    int sx = transform.m03;
                    int sy = transform.m13;
                    if (Sound.circlesOverlap(sx, sy, range, unit.posX, unit.posY, unit.radius)) {
                        // Below level 8 the shot only pushes the unit away instead of
                        // destroying it.
                        if (level < 8) {
                            unit.pushAwayFrom(sx, sy);
                        } else {
                            Game.instance.shotHits++;
                            // Only kind 0 units count toward hitCount and the bonus.
                            if (unit.kind == 0) {
                                hitCount++;
                                Game.instance.baddieHits++;
                            }
                            score += unit.getPoints();
                            // Kind 2 units chase instead of exploding.
                            if (unit.kind == 2) {
                                unit.chaseTarget();
                            } else {
                                unit.explode(true, true, true);
                            }
                        }
                    }
                }
            }
        }
        // Both handled hits and all other messages reach the base class.
        super.onMessage(id, h);
    }

    @Override
    public final void load(mojo.DataReader bufferReader)
    {
        // The stream order is fixed: baseRange, then resource ids for normalImage, hitImage,
        // normalSound, upgradedImage and upgradedSound.
        baseRange = bufferReader.readInt();
        int resourceId = bufferReader.readInt();
        normalImage = mojo.SpriteSheet.get(resourceId);

        resourceId = bufferReader.readInt();
        hitImage = mojo.SpriteSheet.get(resourceId);

        resourceId = bufferReader.readInt();
        normalSound = (SoundEffect)Resources.get(resourceId);

        resourceId = bufferReader.readInt();
        upgradedImage = mojo.SpriteSheet.get(resourceId);

        resourceId = bufferReader.readInt();
        upgradedSound = (SoundEffect)Resources.get(resourceId);
    }

    @Override
    public final void copyStateTo(Entity entity)
    {
        // Copies only the configuration read by load; onReset and launch set the runtime fields.
        super.copyStateTo(entity);
        ShotSprite target = (ShotSprite)entity;
        target.baseRange = baseRange;
        target.normalImage = normalImage;
        target.hitImage = hitImage;
        target.normalSound = normalSound;
        target.upgradedImage = upgradedImage;
        target.upgradedSound = upgradedSound;
    }

    @Override
    public final void step()
    {
        switch (phase) {
        case 0:
            angle += 6862;
            // Level 0 gives 0x10000 and level 15 reaches 0x30000; the min holds the scale there
            // from 15 to 30.
            int scale = RandomUtil.lerpDivided(0x10000, 0x30000, level * 2, 30);
            scale = Math.min(scale, 0x30000);
            transform.setRotationScale(angle, scale);
            // level keeps counting to 30 after the charging scale stops growing, which still
            // raises the launch scale and range.
            level = Math.min(level + 1, 30);
            // The tint switches when the charge reaches the level at which launch takes the
            // upgraded branch.
            if (level == 8) {
                tint = -154;
            }
            break;
        case 2:
            // After the hit-test tick, the shot goes back to the same setCollision(0, 0) used while
            // charging.
            if (Game.instance.tick > activeTick) {
                setCollision(0, 0);
            }
            if (!hasMoreFrames()) {
                // The bonus is 5h(h-1) for h hits: 0 or 1 hit gives 0, 2 hits give 10 and 3 hits
                // give 30.
                int bonus = (hitCount - 1) * 5 * hitCount;
                // Drops the 16 fraction bits of the position.
                Game.instance.addScore(score, bonus, posX >> 16, posY >> 16);
                Game.instance.remove(this);
                if (bonus > 0) {
                    ((SoundEffect)Resources.get(37)).play();
                }
            }
            break;
        default:
            break;
        }
        // Motion applies in every phase; velocities are zero from onReset until launch.
        posX += velX;
        posY += velY;
        transform.setTranslation(posX, posY);
        super.step();
    }

    @Override
    public final Entity newInstance()
    {
        return new ShotSprite();
    }

    @Override
    public final Entity prepare()
    {
        return pool.fetch(this);
    }

    @Override
    public final void updateBounds()
    {
        // The bounds radius is twice baseRange regardless of the current scale or range.
        super.updateBoundsRadius(baseRange * 2);
    }
}
