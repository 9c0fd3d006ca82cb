/*
 * A placed bomb that waits, blasts along a cross of tiles, then finishes. update advances the
 * phase in kind; countdown or a contact test calls fire, which runs scanRays once to cut each ray
 * at blocking tiles and to rewrite flagged tiles through the map renderer. While the blast lasts,
 * attackNearby kills the hero and monsters inside the cross and fires other bombs whose attack
 * point lies in it. draw plays the blast frames and sets state 2 when they end, and frame is
 * shared by the idle and blast animations.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * bombType selects the behaviour. Type 1 counts delay down and fires. Type 2 waits until activate()
 * turns it into type 1. Type 3 has range 0 and fires when the hero or a monster touches it. kind
 * is the phase: 0 waiting, 2 blast, 3 holding until the hero's centre leaves the turret's tile.
 * state 2 means finished.
 */
public final class Turret extends Sprite
{
    public int range;
    public int power;
    public int bombType;
    /**
     * Updates left before a type 1 turret fires. -1 means no countdown, and countdown never lowers
     * it because of its delay > 0 test.
     */
    public int delay;
    private Image smallSprite;
    private Image bigSprite;
    private Image effectSprite;
    private int[] rays;

    public Turret(final GameScreen game, final int x, final int y, final int range, final int power, final int type, final int delay, final int kind) {
        super(game, x, y);
        this.state = 0;
        this.kind = kind;
        this.bombType = type;
        this.power = power;
        // A type other than 1, 2 or 3 leaves range and delay at the field default of 0.
        switch (this.bombType) {
            case 1: {
                this.range = range;
                this.delay = 40;
                break;
            }
            case 2: {
                this.range = range;
                this.delay = -1;
                break;
            }
            case 3: {
                this.range = 0;
                this.delay = -1;
                break;
            }
        }
        this.smallSprite = game.bombImage;
        this.bigSprite = game.dbombImage;
        this.effectSprite = game.fireImage;
        // rays[d] is how many tiles the blast reaches past the centre: 0 up, 1 down, 2 left, 3
        // right, as drawn in drawBlast. It starts at range and is cut by scanRays.
        this.rays = new int[4];
        for (int i = 0; i < 4; ++i) {
            this.rays[i] = this.range;
        }
    }

    /**
     * Centre of the sprite, since posY is its bottom edge and the sprite sits above it. Returns
     * null for any other bombType.
     */
    public final Point getAttackPoint() {
        Point result = null;
        switch (this.bombType) {
            case 1:
            case 2: {
                result = new Point(this.posX + 6, this.posY - 6);
                break;
            }
            case 3: {
                result = new Point(this.posX + 8, this.posY - 8);
                break;
            }
        }
        return result;
    }

    public final Rect getBounds() {
        Rect result = null;
        switch (this.bombType) {
            case 1:
            case 2: {
                result = new Rect(this.posX, this.posY - 12, 12, 12);
                break;
            }
            case 3: {
                result = new Rect(this.posX, this.posY - 16, 16, 16);
                break;
            }
        }
        return result;
    }

    public final boolean isFinished() {
        if (this.state == 2) {
            return true;
        }
        return false;
    }

    /**
     * Draws only in state 0. After the last blast frame, state 2 ends the turret, and isFinished
     * then reports it.
     */
    public final void draw(final Graphics g) {
        if (this.state == 0) {
            switch (this.kind) {
                case 0: {
                    this.drawByKind(g);
                    break;
                }
                case 2: {
                    if (this.drawBlast(g)) {
                        this.state = 2;
                        break;
                    }
                    break;
                }
                case 3: {
                    this.drawByKind(g);
                    break;
                }
            }
        }
    }

    /**
     * State 2 stops all updates. The blast deals damage on every update while kind is 2, not only
     * once.
     */
    public final void update() {
        if (this.state == 0 || this.state == 1) {
            switch (this.kind) {
                case 0: {
                    this.countdown();
                    break;
                }
                case 2: {
                    this.attackNearby();
                    break;
                }
                case 3: {
                    this.checkPlayerTile();
                    break;
                }
            }
        }
    }

    public final void activate() {
        if (this.bombType == 2) {
            this.bombType = 1;
            this.delay = 40;
        }
    }

    /**
     * Only a waiting turret fires, so calls during a blast do nothing. frame is reset because the
     * idle animation may have left it at 1 to 3.
     */
    public final void fire() {
        if (this.kind == 0) {
            this.kind = 2;
            this.scanRays();
            this.frame = 0;
        }
    }

    public final boolean collidesWithTarget() {
        // The box is 16 pixels square and shifted 2 pixels left and 2 down from the sprite's own
        // box; posX 32 and posY 64 give x from 30 and y from 50.
        final Rect rc = new Rect(this.posX - 2, this.posY + 2 - 16, 16, 16);
        if (rc.containsPoint(this.game.hero.getCenter())) {
            return true;
        }
        for (int i = 0; i < this.game.enemies.size(); ++i) {
            if (rc.containsPoint(((Monster)this.game.enemies.elementAt(i)).getCenter())) {
                return true;
            }
        }
        return false;
    }

    private void drawByKind(final Graphics g) {
        switch (this.bombType) {
            case 1:
            case 2: {
                this.drawIdle(g);
                break;
            }
            case 3: {
                this.drawStatic(g);
                break;
            }
        }
    }

    /**
     * Each loop starts at i = 0, so all four loops draw the centre tile and a ray of length r
     * covers r + 1 cells. frames maps through vOffsets to image rows 48, 32, 32, 16 and 0, and the
     * fifth call returns true.
     */
    private boolean drawBlast(final Graphics g) {
        final int[] vOffsets = new int[] { 0, 16, 32, 48 };
        final int[] frames = new int[] { 3, 2, 2, 1, 0 };
        for (int i = 0; i <= this.rays[0]; ++i) {
            CanvasUtil.drawImageTransformed(g, (this.posX - this.game.cameraX), (this.posY - this.game.cameraY - 16 - 16 * i), 16, 16, this.effectSprite, 0, vOffsets[frames[this.frame]], 0);
        }
        for (int i = 0; i <= this.rays[1]; ++i) {
            CanvasUtil.drawImageTransformed(g, (this.posX - this.game.cameraX), (this.posY - this.game.cameraY - 16 + 16 * i), 16, 16, this.effectSprite, 0, vOffsets[frames[this.frame]], 0);
        }
        for (int i = 0; i <= this.rays[2]; ++i) {
            CanvasUtil.drawImageTransformed(g, (this.posX - this.game.cameraX - 16 * i), (this.posY - this.game.cameraY - 16), 16, 16, this.effectSprite, 0, vOffsets[frames[this.frame]], 0);
        }
        for (int i = 0; i <= this.rays[3]; ++i) {
            CanvasUtil.drawImageTransformed(g, (this.posX - this.game.cameraX + 16 * i), (this.posY - this.game.cameraY - 16), 16, 16, this.effectSprite, 0, vOffsets[frames[this.frame]], 0);
        }
        ++this.frame;
        if (this.frame >= frames.length) {
            this.frame = 0;
            return true;
        }
        return false;
    }

    private void drawIdle(final Graphics g) {
        final int[][] frames = { { 0, 0 }, { 12, 0 } };
        final int[] idle = { 0, 0, 1, 1 };
        final int[] angry = { 0, 1, 0, 1 };
        // On the last nine updates of the countdown, delay 9 down to 1, the sprite alternates on
        // every draw instead of every second draw.
        final int[] sequence = (this.delay > 0 && this.delay < 10) ? angry : idle;
        CanvasUtil.drawImageTransformed(g, (this.posX - this.game.cameraX), (this.posY - this.game.cameraY - 12), 12, 12, this.smallSprite, frames[sequence[this.frame]][0], frames[sequence[this.frame]][1], 0);
        ++this.frame;
        if (this.frame >= sequence.length) {
            this.frame = 0;
        }
    }

    private void drawStatic(final Graphics g) {
        final int[][] frames = { { 0, 0 }, { 16, 0 } };
        final int[] normal = { 0, 0, 1, 1 };
        CanvasUtil.drawImageTransformed(g, (this.posX - this.game.cameraX), (this.posY - 24 - this.game.cameraY), 16, 24, this.bigSprite, frames[normal[this.frame]][0], frames[normal[this.frame]][1], 0);
        ++this.frame;
        if (this.frame >= normal.length) {
            this.frame = 0;
        }
    }

    private void scanRays() {
        final int cX = (this.getAttackPoint().x - this.getAttackPoint().x % 16) / 16;
        final int cY = (this.getAttackPoint().y - this.getAttackPoint().y % 16) / 16;
        // This is how many 0x80 tiles each ray may pass through and continue. Power 1 or less
        // gives 0, so the ray stops at the first such tile.
        int protection = this.power - 1;
        if (protection < 0) {
            protection = 0;
        }
        final int[] walls = { protection, protection, protection, protection };
        // Looping by distance first lets a stopped ray, with rays[dir] < cr, skip all further
        // cells. Example with range 3 and power 2: a 0x80 tile at distance 1 is rewritten and
        // passed, and a second at distance 2 is rewritten and sets the ray to 1.
        for (int cr = 1; cr <= this.range; ++cr) {
            for (int dir = 0; dir < 4; ++dir) {
                final Point pt = CanvasUtil.offsetPoint(cX, cY, dir, cr);
                if (this.rays[dir] >= cr) {
                    if ((this.game.getTile(pt.x, pt.y) & 0x80L) != 0x0L) {
                        // The tile is rewritten even when it ends the ray, so the flames stop
                        // short of a tile they still change. A 0x2 tile stops the ray without
                        // being rewritten.
                        this.game.mapView.updateTile(pt.x, pt.y, 0);
                        if (walls[dir] == 0) {
                            this.rays[dir] = cr - 1;
                        }
                        else {
                            --walls[dir];
                        }
                    }
                    else if ((this.game.getTile(pt.x, pt.y) & 0x2L) != 0x0L) {
                        this.rays[dir] = cr - 1;
                    }
                }
            }
        }
    }

    private void countdown() {
        switch (this.bombType) {
            // Type 2 has no case and waits here until activate; a type 1 turret with delay 40
            // fires on its fortieth update.
            case 1: {
                if (this.delay > 0) {
                    --this.delay;
                }
                if (this.delay == 0) {
                    this.fire();
                    break;
                }
                break;
            }
            case 3: {
                if (this.collidesWithTarget()) {
                    this.fire();
                    break;
                }
                break;
            }
        }
    }

    private void checkPlayerTile() {
        // Compares the tile under the hero's centre with the turret's own tile. Once they differ,
        // phase 0 starts, and the countdown or contact test begins on the next update.
        final int cX = this.getAttackPoint().x / 16;
        final int cY = this.getAttackPoint().y / 16;
        if (this.game.hero.getCenter().x / 16 != cX || this.game.hero.getCenter().y / 16 != cY) {
            this.kind = 0;
        }
    }

    private void attackNearby() {
        // The boxes cover the cross drawn by drawBlast, with the same 2 pixel shift as
        // collidesWithTarget; posX 32 with rays of 1 left and 2 right gives a horizontal box from
        // x 14, 64 pixels wide. A target inside both boxes is hit twice, and kind 6 spares it. The
        // bomb loop also reaches this turret, whose fire call does nothing while kind is 2.
        final Rect horizontal = new Rect(this.posX - 2 - this.rays[2] * 16, this.posY + 2 - 16, (this.rays[2] + this.rays[3] + 1) * 16, 16);
        final Rect vertical = new Rect(this.posX - 2, this.posY + 2 - (this.rays[0] + 1) * 16, 16, (this.rays[0] + this.rays[1] + 1) * 16);
        final Point c = this.getAttackPoint();
        if (horizontal.containsPoint(this.game.hero.getCenter()) && this.game.hero.kind != 6) {
            this.game.hero.die();
        }
        if (vertical.containsPoint(this.game.hero.getCenter()) && this.game.hero.kind != 6) {
            this.game.hero.die();
        }
        for (int i = 0; i < this.game.enemies.size(); ++i) {
            final Monster monster = (Monster)this.game.enemies.elementAt(i);
            if (horizontal.containsPoint(monster.getCenter()) && monster.kind != 6) {
                monster.startDying(c.x, c.y);
            }
            if (vertical.containsPoint(monster.getCenter()) && monster.kind != 6) {
                monster.startDying(c.x, c.y);
            }
        }
        for (int i = 0; i < this.game.bombs.size(); ++i) {
            final Turret bomb = (Turret)this.game.bombs.elementAt(i);
            if (horizontal.containsPoint(bomb.getAttackPoint())) {
                bomb.fire();
            }
            if (vertical.containsPoint(bomb.getAttackPoint())) {
                bomb.fire();
            }
        }
    }
}
