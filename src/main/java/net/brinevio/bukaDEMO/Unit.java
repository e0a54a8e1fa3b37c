/*
 * Unit type loaded from data (kind, sprite sheet, base speed, radius, explosion, bonus chance,
 * split types) and copied through a shared EntityCache: prepare fetches a pooled copy, copyStateTo
 * fills in the loaded fields, and spawn sets position, velocity and spin. step moves the unit in
 * 16.16 world coordinates and removes it once its off-screen counter reaches 100; kinds 2 and 5
 * post an event when removed this way. explode can show its effect, fan out fragments while the
 * owner group holds fewer than 20, and drop a bonus from weighted table 93, then always removes
 * the unit. pushAwayFrom, chaseTarget and message 3 change its motion or make it explode.
 */
package net.brinevio.bukaDEMO;

import mojo.DataReader;
import mojo.FixedMath;
import mojo.SpriteSheet;

public class Unit extends AnimatedSprite {

    /**
     * Indexed by kind, so kinds run from 0 to 6.
     */
    private static int[] pointsByKind = {10, 5, 0, 0, 25, 0, 0};
    public static final int[] rotationSpeeds = {65536, 21846, 131072, 0, 0, 131072, 0};
    /**
     * Shared by every unit type; prepare and explode fetch copies of a template from it.
     */
    private static EntityCache pool = new EntityCache();
    private int velocityX;
    private int velocityY;
    private int angle;
    /**
     * Starts at -delayOffset and counts steps out of view. Being seen pins it at 100, so a unit
     * that has been seen is removed on its first step off screen, while an unseen one has 100 +
     * delayOffset steps to appear.
     */
    private int offscreenTimer;
    private Unit[] spawnTypes;
    int kind;
    int radius;
    /**
     * Read as a byte and passed to RandomUtil.chance when the unit explodes with a bonus.
     */
    private int bonusChance;
    /**
     * Added to the rotation angle each step.
     */
    protected int spin;
    private Entity explosion;
    private int baseSpeed;
    /**
     * Spawn group that receives fragments and the last time this unit was visible.
     */
    private SpawnGroup owner;
    /**
     * Position in 16.16 world coordinates, so the world spans Game.width << 16 by Game.height <<
     * 16.
     */
    int posX;
    int posY;

    // true if the circle touches the world, or the line from it along (dirX, dirY) crosses the world
    private static boolean collides(int x, int y, int dirX, int dirY, int size) {
        int right = Game.width << 16;
        int bottom = Game.height << 16;
        // size is already 16.16; a circle that touches the world rectangle passes without the line
        // test.
        boolean inside = x + size >= 0 && right >= x - size && y + size >= 0 && bottom >= y - size;

        if (!inside) {
            int centerX = right / 2;
            int centerY = bottom / 2;
            int halfWidth = right / 2;
            int halfHeight = bottom / 2;
            // (dirY, -dirX) is the line's normal; separation is the world's half-size projected
            // onto that normal.
            int normalY = -dirX;
            int separation = FixedMath.mul(halfWidth, Math.abs(dirY)) + FixedMath.mul(halfHeight, Math.abs(normalY));

            // Example: world 480x320, point (-10, 160) px, direction (1, 0): separation is 160 px
            // and the centre's distance from the line is 0, so the result is true.
            if (Math.abs(FixedMath.mul(dirY, x - centerX) + FixedMath.mul(normalY, y - centerY)) > separation) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void onReset() {
        super.onReset();
        setCollision(8, 0);
        setSequence(0);
        transform.setTranslation(posX, posY);
        updateBounds();
    }

    final void pushAwayFrom(int fx, int fy) {
        // 524288 is 8.0 in 16.16, so smaller units are pushed harder; e.g. radius 16 gives 0.5 per
        // call. Kind 2 in sequence 0 gets twice that.
        int acc = 524288 / radius;
        if (kind == 2 && sequenceId == 0) {
            acc *= 2;
        }
        int difX = this.posX - fx;
        int difY = this.posY - fy;
        // The distance has a floor of 1.0, so a unit right at the source still gets a bounded
        // push.
        int dist = Math.max(FixedMath.length(difX, difY), 65536);
        int dx = FixedMath.mul(acc, FixedMath.div(difX, dist));
        int dy = FixedMath.mul(acc, FixedMath.div(difY, dist));
        this.velocityX += dx;
        this.velocityY += dy;
    }


    @Override
    public final void onMessage(int what, Object message) {
        // Message 3 carries another unit. If it is kind 0 or 2 and the circles overlap, this unit
        // explodes with no effect or split but with a bonus chance, and a ShotSprite (entity 11)
        // is launched from its position with its velocity. The message is still passed to super
        // afterwards.
        if (what == 3) {
            Unit other = (Unit) message;
            if ((other.kind == 0 || other.kind == 2) && Sound.circlesOverlap(posX, posY, radius, other.posX, other.posY, other.radius)) {
                explode(false, false, true);
                ShotSprite shot = (ShotSprite) Entity.obtain(11);
                shot.moveTo(posX, posY);
                Game.playScreen.addEntity(shot);
                shot.launchAt(posX, posY, velocityX, velocityY);
            }
        }
        super.onMessage(what, message);
    }


    @Override
    public final void load(DataReader reader) {
        int radiusRaw, explosionId, spawnCount;
        // The read order must match the data: kind byte, sheet id, base speed, radius, explosion
        // id, bonus byte, split count, then one unit id for each split.
        kind = reader.readByte();
        SpriteSheet texture2d = SpriteSheet.get(reader.readInt());
        baseSpeed = reader.readInt();
        radiusRaw = reader.readInt();
        radius = radiusRaw;
        explosionId = reader.readInt();
        explosion = (Entity) Resources.get(explosionId);
        bonusChance = reader.readByte();
        spawnCount = reader.readInt();
        // With a count of 0 or less, spawnTypes stays null and explode never splits.
        if (spawnCount > 0) {
            spawnTypes = new Unit[spawnCount];
            for (int i = 0; i < spawnCount; ++i) {
                int unitId = reader.readInt();
                spawnTypes[i] = (Unit) Resources.get(unitId);
            }
        }
        setAnimation(texture2d);
    }

    /**
     * Velocity is a percentage of baseSpeed; e.g. a base of 2.0 at 50 gives 1.0 per step. Spin
     * also scales with baseSpeed, and a negative timer gives a delayed unit extra steps off
     * screen.
     */
    public final void spawn(SpawnGroup spawner, int startX, int startY, int velocityPercentageX, int velocityPercentageY, int delayOffset) {
        this.owner = spawner;
        posX = startX;
        posY = startY;
        velocityX = baseSpeed * velocityPercentageX / 100;
        velocityY = baseSpeed * velocityPercentageY / 100;
        offscreenTimer = -delayOffset;
        angle = 0;
        spin = baseSpeed * RandomUtil.nextIntInRange(-2287, 2287) / 100;
    }

    @Override
    public final Entity newInstance() {
        return new Unit();
    }

    @Override
    public final void copyStateTo(Entity parent) {
        super.copyStateTo(parent);
        Unit entity = (Unit) parent;
        entity.kind = this.kind;
        entity.baseSpeed = this.baseSpeed;
        entity.radius = this.radius;
        entity.explosion = this.explosion;
        entity.bonusChance = this.bonusChance;
        entity.spawnTypes = this.spawnTypes;
    }

    @Override
    public final Entity prepare() {
        // Fetches a pooled copy of this template.
        return pool.fetch(this);
    }

    /**
     * showExplosion adds the explosion effect, split spawns fragments, and dropBonus may spawn a
     * bonus. The unit is removed in every case.
     */
    final void explode(boolean showExplosion, boolean split, boolean dropBonus) {
        if (showExplosion) {
            Effect effect = (Effect) this.explosion.prepare();
            effect.spawnAt(posX, posY, 0, 0, 0, 0);
            Game.playScreen.addEntity(effect);
        }

        if (spawnTypes != null && split) {
            // The count is random between min(2, number of types) and the number of types, capped
            // so the owner holds at most 20; e.g. 3 types with 19 active allows 1. A cap of 0 or
            // less spawns none.
            int spawnCount = Math.min(RandomUtil.nextIntInRange(Math.min(2, spawnTypes.length), spawnTypes.length),
                    20 - owner.activeCount);
            int velX = velocityX;
            int velY = velocityY;
            // Fragments move at half the parent's speed, but never below 1.0.
            int speed = Math.max(65536, FixedMath.length(velX, velY) / 2);
            int angle = FixedMath.atan2(velY, velX);
            // Moves the start back by half the total spread, so the fragments fan out evenly
            // around the heading; e.g. 3 fragments sit at -68629, 0 and +68629 from it.
            angle -= 68629 * (spawnCount - 1) / 2;
            for (int i = 0; i < spawnCount; ++i) {
                Unit unit = spawnTypes[i];
                Unit fragment = (Unit) pool.fetch(unit);
                int dirX = FixedMath.cos(angle);
                int dirY = FixedMath.sin(angle);
                // A fragment is placed only if its path can reach the world. The angle advances
                // only on success, so the next fragment type tries the same direction.
                if (collides(posX, posY, dirX, dirY, fragment.radius << 16)) {
                    int newVelX = FixedMath.mul(speed, dirX);
                    int newVelY = FixedMath.mul(speed, dirY);
                    fragment.spawn(this.owner, posX, posY, newVelX, newVelY, 0);
                    Game.playScreen.addEntity(fragment);
                    owner.add(fragment);
                    angle += 68629;
                }
            }
        }

        // The bonus dropped is picked from the weighted table.
        if (dropBonus && RandomUtil.chance(this.bonusChance)) {
            // Resource 93 is the weighted bonus table; pick returns a prepared copy.
            WeightedPicker bonusTable = (WeightedPicker) Resources.get(93);
            Unit randomUnit = (Unit) bonusTable.pick();
            // The bonus speed is 8.0 divided by the exploding unit's radius, as in pushAwayFrom.
            int spawnSpeed = 524288 / radius;
            // Angles are 16.16 radians, not degrees: just under a full turn.
            int spawnAngle = RandomUtil.nextIntInRange(0, 2 * FixedMath.PI - 1);
            int spawnDirX = FixedMath.cos(spawnAngle);
            int spawnDirY = FixedMath.sin(spawnAngle);
            if (collides(posX, posY, spawnDirX, spawnDirY,
                    randomUnit.radius << 16)) {
                int vx = FixedMath.mul(spawnSpeed, spawnDirX);
                int vy = FixedMath.mul(spawnSpeed, spawnDirY);
                randomUnit.spawn(this.owner, posX, posY, vx, vy, 0);
                Game.playScreen.addEntity(randomUnit);

                // Kind 6 bonuses get 8 as the second collision value; others get 0.
                if (randomUnit.kind == 6) {
                    randomUnit.setCollision(4, 8);
                } else {
                    randomUnit.setCollision(4, 0);
                }
            }
        }

        // Removal comes after any fragments and bonus have been added.
        Game.playScreen.removeEntity(this);
    }

    @Override
    public final void step() {
        // Velocity and spin are applied before the visibility check, so the test uses this step's
        // position.
        this.posX += this.velocityX;
        this.posY += this.velocityY;
        this.angle += this.spin;

        this.transform.setRotation(this.angle);
        this.transform.setTranslation(this.posX, this.posY);

        if (!this.animation.isVisible(this.transform, 0, 0, Game.width, Game.height)) {
            this.offscreenTimer++;

            // Kinds 2 and 5 post events 20 and 30 when they leave this way; removal returns before
            // super.step.
            if (this.offscreenTimer >= 100) {

                if (this.kind == 2) {
                    Game.playScreen.postEvent(20, 0, 0, 0);
                } else if (this.kind == 5) {
                    Game.playScreen.postEvent(30, 0, 0, 0);
                }
                Game.playScreen.removeEntity(this);
                return;
            }

        } else {
            // A visible unit updates its owner's last-visible time and pins the counter at 100.
            owner.lastVisibleTime = Game.playScreen.time;
            offscreenTimer = 100;
        }

        if ((this.kind == 2) && (this.sequenceId == 0)) {
            // Kind 2 in sequence 0 leaves a trail effect (resource 156) every 16 frames.
            if ((this.frameIndex & 0xF) == 0) {
                Effect trail = (Effect) ((Entity) Resources.get(156)).prepare();
                trail.target = null;
                trail.spawnAt(this.posX, this.posY, 0, 0, 0, 0);
                Game.playScreen.addEntity(trail);
            }
        }

        super.step();
    }

    public final void resetVelocity() {
        this.velocityX = 0;
        this.velocityY = 0;
    }

    @Override
    public final void updateBounds() {
        super.updateBoundsRadius(this.radius);
    }

    @Override
    public void draw() {
        // A unit is drawn only once it has been seen.
        if (offscreenTimer == 100) {
            super.draw();
        }
    }

    final boolean chaseTarget() {
        // Sequence 1 means it is already chasing, so it aims only once.
        if (sequenceId == 1) {
            return false;
        }
        Player player = Game.playScreen.player;
        // Aims at the player's x plus up to 20 px of jitter, at the player's y.
        int rx = RandomUtil.nextIntInRange(-20, 20) << 16;
        int tx = player.x + rx;
        int ty = player.y;
        int dx = tx - posX;
        int dy = ty - posY;
        int dist = Math.max(FixedMath.length(dx, dy), 65536);
        // A unit vector times 3 gives a speed of 3.0 per step; e.g. a player 100 px to the right
        // gives (3.0, 0).
        velocityX = FixedMath.div(dx, dist) * 3;
        velocityY = FixedMath.div(dy, dist) * 3;
        setSequence(1);
        return true;
    }

    final int getPoints() {
        // Example: kind 4 scores 25; kinds 2, 3, 5 and 6 score 0.
        return pointsByKind[kind];
    }

}
