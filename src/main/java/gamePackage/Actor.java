/*
 * Reads, simulates and draws the fighters and invisible trigger markers of a tile-based scene.
 * load() turns a 19-byte record into position, flag bits, data slots, kind and state; for zones 0
 * and 6 it also fills the move table from frameTable. Each tick update() first moves the actor
 * through the tile grid in sub-tile steps using hitsWall() and hitsVertical(), then adds
 * acceleration. It then runs the state machine, which changes moves through setKind() and
 * setState() and settles hits between sprite 0 and the others with collidesWith(), attack() and
 * tryAttack(). draw() renders the frame pieces from the kind's sheet, ages the hit effect and
 * steps the animation. Shared state lives in static fields of GameCanvas and SceneManager.
 */
package gamePackage;

import javax.microedition.lcdui.game.Sprite;

/**
 * One actor in the world, simulated in update() and drawn in draw(). Its animation set is picked
 * by kind, its behaviour by state, and it collides against the GameCanvas tile grid. The zone 0 and zone
 * 6 actors also use a per-profile table of state and animation pairs.
 */
public final class Actor {
    /**
     * Animation set of the current kind, taken from SceneManager.anims. reset() clears it, so
     * draw(), setState() and setKind() need load() or setKind() to have set it first.
     */
    private SpriteData level;
    /**
     * flags[0] mirrors horizontally, negating X velocity, acceleration and the body box; flags[1]
     * mirrors vertically; flags[3] must be true for update() and pushOther() to do anything.
     * load() sets all four from the low four bits of the record's flag byte, and markers clear
     * flags[2] and flags[3] once they fire.
     */
    public boolean[] flags;
    /**
     * Body box relative to the position, in whole pixels, as left, top, right, bottom;
     * updateBounds() fills it from the first four bytes of the frame's frameData entry.
     */
    private int[] bounds;
    // Positions and velocities are 24.8 fixed point.
    public int posX, posY, velX, velY;
    /**
     * Index into level.frames of the picture shown, kept in 0 to 255; -1 means no animation, which
     * makes update() return false and advanceFrame() return -1.
     */
    private int frame;
    /**
     * Calls spent on the current frame; advanceFrame() compares it with the frame's duration entry
     * and resets it to 0 on every frame change.
     */
    private byte frameTick;
    /**
     * state indexes level.sizes, level.pairs and level.extras, and -1 means no animation;
     * frameIndex is the position inside that state's frame sequence.
     */
    private int state = 1, frameIndex;
    /**
     * Picks the animation set in SceneManager.anims. The fighter state machine acts on a state
     * only when kind equals the paired animation number, so kind and state are changed together
     * through setKind().
     */
    public int kind;
    /**
     * 1 makes the jump state go into the jump attack; 2, set on the attacker when attack() lands,
     * lets the attack chain continue without input.
     */
    private int hold;
    /**
     * Four record values whose use depends on the actor. Kind 1 markers read them as dialogue ids,
     * door targets and sprite indexes; for fighters, data[0] equal to 99 (like a zone of 6 or
     * more) makes update() pick moves at random instead of reading keys.
     */
    public int[] data;
    /**
     * accelX and accelY are added to the velocity after each move. stateTimer counts updates
     * inside a state, and each state resets or tests it in its own way.
     */
    private int accelX, accelY, stateTimer;
    /**
     * animDone turns true when advanceFrame() wraps the sequence back to its start, and only
     * setState() clears it, so states read it as "the animation has finished at least once".
     */
    private boolean landed, animDone;
    private int cooldown;
    /**
     * Set to 44 or -44, with the sign following flags[0]; setFacing() negates it.
     */
    private int facing = 44;
    /**
     * Scratch box that collidesWith() fills on the other actor from bytes 4 to 7 of that actor's
     * frame entry.
     */
    private int[] tmpBounds;
    public int spriteId;
    private boolean paused = false;
    public boolean visible = false;
    /**
     * reset() sets it to -1; it is otherwise only counted up while the key-driven walk has a
     * direction key held.
     */
    private int hitTimer;
    /**
     * Record index from load(). It is also used as the index of this actor in SceneManager.sprites, for
     * example in attack(zone) and SceneManager.sprites[zone - 1].
     */
    public int zone;
    /**
     * Counts idle updates of the random-move actor. Above 5 a new move is picked, and a hit landed
     * on it resets the count, which delays the next pick.
     */
    private int turnCount;
    /**
     * Queues the next step of the attack chain. A press in zone 0, or hold 2, sets it during
     * attacks 1 to 3, and it is consumed when that attack's animation ends.
     */
    private boolean wantsJump;
    /**
     * State numbers of each move, the remainder mod 100 of a frameTable entry. Only load() sets
     * them, for zones 0 and 6, so other actors keep 0.
     */
    private int stateIdle, stateWalk, stateJump, stateGuard, stateHit,
            stateKnockback, stateGetUp, stateAttack1, stateAttack2,
            stateAttack3, stateAttack4, stateJumpAttack, stateRecover;
    /**
     * Kind numbers of each move, the frameTable entry divided by 100. setKind(animX, stateX) is
     * how the state machine enters a move.
     */
    private int animIdle, animWalk, animHit, animJump, animGuard,
            animKnockback, animGetUp, animAttack1, animAttack2,
            animAttack3, animAttack4, animJumpAttack, animRecover;
    /**
     * Speeds in whole pixels per update, shifted into 24.8 by applyHorizontal(), startHop() and
     * startJump(). With accelY 768 (3 px) per update, a jump's velY runs -22, -19, ... -1, 2 px,
     * so it turns down after 8 updates.
     */
    private int hopSpeedX = 6, hopSpeedY = 6, jumpSpeedX = 6, jumpSpeedY = -22;
    /**
     * Six profiles of 13 entries, in the order idle, walk, jump, guard, hit, knockback, get up,
     * attacks 1 to 4, jump attack, recovery; load() picks the row from GameCanvas.chooseIds.
     */
    private int[][] frameTable;
    /**
     * Motion captured by setKind() just before setState() overwrites it. update() also copies velX
     * and velY into savedVelX and savedVelY at the start of both state groups, and the walk state
     * reads savedVelX to choose its jump direction.
     */
    private int savedVelX, savedVelY, savedAccelX, savedAccelY;
    /**
     * attackTimer counts down at the start of every update() call and blocks tryAttack() until it
     * reaches 0; stepCount counts draws of the running hit effect.
     */
    private int attackTimer, stepCount;
    /**
     * Type, x and y of the hit effect, plus a slot set to 0, filled by startEffect(). draw() ends
     * the effect after 8 draws for types 0 and 1 and after 10 for types 2 and 3.
     */
    private int[] effectArgs;
    private boolean effectActive;
    /**
     * Tile values found by the last wall and floor probes, or -1 when not probed this update.
     * 3 or 4 in tileBelow means standing.
     */
    private int tileAbove, tileBelow, tileToLeft, tileToRight;
    /**
     * Zeroed by every load().
     */
    private int[] dirtyFlags;
    /**
     * True while guarding after guardAgainst() or a zone 6 get-up. attack() then deals no damage,
     * and tryAttack() deals neither damage nor knockback while invulnTimer is also 0.
     */
    private boolean guarding;
    /**
     * Counts down in draw() only while the actor is on screen and in state 0. guardAgainst()
     * needs it at 0 except in zone 0.
     */
    private int invulnTimer;
    /**
     * Random move number: 2 to 10 within 54 px of sprite 0, otherwise 0 to 2. Value 5 matches no
     * case in update(), so that pick keeps the idle state.
     */
    private int attackChoice;

    /**
     * Allocates the fixed-size arrays once; reset() and load() clear and refill them in place, so
     * a slot can be reused for another record.
     */
    public Actor() {
        // Each entry is animation * 100 + state.
        frameTable = new int[][]{
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12},
            {200, 201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212},
            {300, 301, 302, 303, 304, 305, 306, 307, 308, 309, 310, 311, 312},
            {400, 401, 402, 403, 404, 405, 406, 407, 408, 409, 410, 411, 412},
            {500, 501, 502, 503, 504, 505, 506, 507, 508, 509, 510, 511, 512},
            {200, 201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212}
        };
        effectArgs = new int[4];
        dirtyFlags = new int[32];
        flags = new boolean[4];
        bounds = new int[4];
        tmpBounds = new int[4];
        data = new int[4];
    }

    /**
     * Empties the slot: flags[3] false keeps update() returning at once, and level null means
     * draw() must not run before the next load() or setKind().
     */
    public final void reset() {
        level = null;
        posX = 0;
        posY = 0;
        velX = 0;
        velY = 0;
        accelX = 0;
        accelY = 0;
        stateTimer = 0;
        for (int i = 0; i < 4; ++i) {
            flags[i] = false;
            bounds[i] = 0;
            tmpBounds[i] = 0;
        }
        frame = 0;
        frameTick = 0;
        // frame is left at 0 rather than -1, so it is the cleared flags[3] that keeps update()
        // idle.
        state = -1;
        frameIndex = 0;
        kind = 0;
        hitTimer = -1;
        landed = false;
        animDone = false;
        cooldown = 0;
    }

    /**
     * Reads one 19-byte record starting at offset, and offset / 19 becomes zone; a record at 114
     * is zone 6. The layout is kind, state, flag bits, one skipped byte, hold, data[0], data[1],
     * then 16-bit words for x, y, two skipped values, data[2] and data[3].
     */
    public final void load(byte[] data, int offset) {
        this.zone = offset / 19;
        this.kind = data[offset++];
        // level must be set here because setKind() and setState() read it.
        this.level = SceneManager.anims[this.kind];
        this.state = data[offset++];
        byte flagBits = data[offset++];
        this.flags[0] = (flagBits & 1) != 0;
        this.flags[1] = (flagBits & 2) != 0;
        this.flags[2] = (flagBits & 4) != 0;
        this.flags[3] = (flagBits & 8) != 0;
        this.facing = this.flags[0] ? -44 : 44;
        // Byte 3 of the record is not used.
        offset++;
        this.hold = data[offset++];
        this.data[0] = data[offset++];
        this.data[1] = data[offset++];
        // Pixel coordinates become 24.8 fixed point, for example x 100 becomes 25600.
        this.posX = GameCanvas.readUShortAt(data, offset) << 8;
        offset += 2;
        this.posY = GameCanvas.readUShortAt(data, offset) << 8;
        offset += 2;
        // These two words are read and discarded only to keep offset in step with the layout.
        GameCanvas.readUShortAt(data, offset);
        offset += 2;
        GameCanvas.readUShortAt(data, offset);
        offset += 2;
        this.data[2] = GameCanvas.readUShortAt(data, offset);
        offset += 2;
        this.data[3] = GameCanvas.readUShortAt(data, offset);
        for (int i = 0; i < this.dirtyFlags.length; ++i) {
            this.dirtyFlags[i] = 0;
        }
        // Zones 0 and 6 are the two fighters: chooseIds[0] picks the profile for zone 0 and
        // chooseIds[1] for zone 6, and profiles 0 to 4 map to kinds 0, 2, 3, 4 and 5. setKind()
        // enters state 0, so the final setState() below restarts state 0 instead of the record's
        // state. Profile 5 has no case here and keeps the record's kind and state.
        if (this.zone == 0 || this.zone == 6) {
            switch (GameCanvas.chooseIds[this.zone == 0 ? 0 : 1]) {
            case 0:
                this.setKind(0, 0, false);
                break;
            case 1:
                this.setKind(2, 0, false);
                break;
            case 2:
                this.setKind(3, 0, false);
                break;
            case 3:
                this.setKind(4, 0, false);
                break;
            case 4:
                this.setKind(5, 0, false);
            }
            // For profiles 0 to 4 the animation numbers read here equal the kind just set, which
            // keeps the kind and state checks in update() true.
            int profile = GameCanvas.chooseIds[this.zone == 0 ? 0 : 1];
            // Every row has state 0 at entry 0, so stateIdle is 0 for all profiles; the raw state
            // 0 tests in update() depend on this.
            this.stateIdle = this.frameTable[profile][0] % 100;
            this.stateWalk = this.frameTable[profile][1] % 100;
            this.stateJump = this.frameTable[profile][2] % 100;
            this.stateGuard = this.frameTable[profile][3] % 100;
            this.stateHit = this.frameTable[profile][4] % 100;
            this.stateKnockback = this.frameTable[profile][5] % 100;
            this.stateGetUp = this.frameTable[profile][6] % 100;
            this.stateAttack1 = this.frameTable[profile][7] % 100;
            this.stateAttack2 = this.frameTable[profile][8] % 100;
            this.stateAttack3 = this.frameTable[profile][9] % 100;
            this.stateAttack4 = this.frameTable[profile][10] % 100;
            this.stateJumpAttack = this.frameTable[profile][11] % 100;
            this.stateRecover = this.frameTable[profile][12] % 100;
            this.animIdle = this.frameTable[profile][0] / 100;
            this.animWalk = this.frameTable[profile][1] / 100;
            this.animJump = this.frameTable[profile][2] / 100;
            this.animGuard = this.frameTable[profile][3] / 100;
            this.animHit = this.frameTable[profile][4] / 100;
            this.animKnockback = this.frameTable[profile][5] / 100;
            this.animGetUp = this.frameTable[profile][6] / 100;
            this.animAttack1 = this.frameTable[profile][7] / 100;
            this.animAttack2 = this.frameTable[profile][8] / 100;
            this.animAttack3 = this.frameTable[profile][9] / 100;
            this.animAttack4 = this.frameTable[profile][10] / 100;
            this.animJumpAttack = this.frameTable[profile][11] / 100;
            this.animRecover = this.frameTable[profile][12] / 100;
        }
        // Starts the animation and loads the state's velocity and acceleration from level.extras.
        this.setState(this.state, 1);
    }

    /**
     * Draws the current frame with the camera at sx, sy in pixels. Off-screen actors return at
     * once, so for them neither the hit effect nor the animation advances. A frame is a list of
     * 4-byte pieces: a rectangle index into data.data, a transform, and signed x and y offsets.
     */
    public final void draw(int sx, int sy) {
        if (!isOnScreen(this)) {
            return;
        }
        int drawX = (this.posX >> 8) - sx;
        int drawY = (this.posY >> 8) - sy;
        if (this.invulnTimer > 0 && this.state == 0) {
            --this.invulnTimer;
        }
        SpriteData data = this.level;
        boolean flipX = this.flags[0];
        boolean flipY = this.flags[1];
        byte[] pieces = data.frames[this.frame];
        int imgWidth = data.image.getWidth();
        int imgHeight = data.image.getHeight();
        for (int i = 0; i < pieces.length; i += 4) {
            // Rectangle n occupies bytes n * 4 to n * 4 + 3, so piece index 3 reads bytes 12 to 15
            // as x, y, width and height.
            int setIndex = (pieces[i] & 255) << 2;
            int xform = pieces[i + 1] & 255;
            int srcX = data.data[setIndex] & 255;
            int srcY = data.data[setIndex + 1] & 255;
            int srcW = data.data[setIndex + 2] & 255;
            int srcH = data.data[setIndex + 3] & 255;
            // Rectangles are cut to the sheet size; one lying wholly outside the sheet ends up
            // with a zero or negative size and is skipped.
            if (srcX + srcW > imgWidth) {
                srcW = imgWidth - srcX;
            }
            if (srcY + srcH > imgHeight) {
                srcH = imgHeight - srcY;
            }
            if (srcW <= 0 || srcH <= 0) {
                continue;
            }
            // Mirroring the actor negates the piece offset and toggles the piece's own mirror bit:
            // bit 0 for horizontal, bit 1 for vertical.
            int drawXLocal = flipX ? drawX - pieces[i + 2] : drawX + pieces[i + 2];
            if (flipX) {
                xform ^= 1;
            }
            int drawYLocal = flipY ? drawY - pieces[i + 3] : drawY + pieces[i + 3];
            if (flipY) {
                xform ^= 2;
            }
            int width;
            int height;
            // Bit 2 swaps width and height for a quarter turn. A mirrored piece is anchored at its
            // far edge, so the drawn size is subtracted: a 20 px wide piece mirrored at x 50
            // covers 30 to 50.
            if ((xform & 4) != 0) {
                width = srcH;
                height = srcW;
                if ((xform & 1) == 0) {
                    drawXLocal -= srcH;
                }
                if ((xform & 2) != 0) {
                    drawYLocal -= srcW;
                }
            } else {
                width = srcW;
                height = srcH;
                if ((xform & 1) != 0) {
                    drawXLocal -= srcW;
                }
                if ((xform & 2) != 0) {
                    drawYLocal -= srcH;
                }
            }
            // The whole image is drawn
            // transformed, so the region's corner is remapped into the transformed image. For a
            // horizontal mirror of a 100 px wide image, a region at x 10, 20 px wide, lands at 100
            // - 10 - 20 = 70.
            int transform;
            switch (xform) {
            case 1:
                transform = Sprite.TRANS_MIRROR;
                srcX = imgWidth - srcX - srcW;
                break;
            case 2:
                transform = Sprite.TRANS_MIRROR_ROT180;
                srcY = imgHeight - srcY - srcH;
                break;
            case 3:
                transform = Sprite.TRANS_ROT180;
                srcX = imgWidth - srcX - srcW;
                srcY = imgHeight - srcY - srcH;
                break;
            case 4:
                // For quarter turns the source corner moves to the other axis: under TRANS_ROT90 a
                // region at y 30 and 10 high, in an image 200 high, starts at x 200 - 30 - 10 =
                // 160 of the rotated image.
                transform = Sprite.TRANS_ROT90;
                int temp = srcX;
                srcX = imgHeight - srcY - srcH;
                srcY = temp;
                break;
            case 5:
                transform = Sprite.TRANS_MIRROR_ROT270;
                int temp2 = srcX;
                srcX = srcY;
                srcY = temp2;
                break;
            case 6:
                transform = Sprite.TRANS_MIRROR_ROT90;
                int temp3 = srcX;
                srcX = imgHeight - srcY - srcH;
                srcY = imgWidth - temp3 - srcW;
                break;
            case 7:
                transform = Sprite.TRANS_ROT270;
                int temp4 = srcX;
                srcX = srcY;
                srcY = imgWidth - temp4 - srcW;
                break;
            default:
                transform = Sprite.TRANS_NONE;
            }
            // Pieces lying wholly above y 0, or starting at or below y 320, are not drawn. The
            // clip is the piece's screen box, cut at whichever edge it crosses, so drawing the
            // whole sheet offset by the source corner shows only that region.
            if (drawYLocal + height >= 0 && drawYLocal < 320) {
                if (drawYLocal < 0) {
                    // For a piece 30 high at y -10, the clip covers rows 0 to 20.
                    GameCanvas.graphics.setClip(drawXLocal, 0, width, height + drawYLocal);
                    GameCanvas.graphics.clipRect(drawXLocal, 0, width, height + drawYLocal);
                } else if (drawYLocal + height > 320) {
                    GameCanvas.graphics.setClip(drawXLocal, drawYLocal, width, 320 - drawYLocal);
                    GameCanvas.graphics.clipRect(drawXLocal, drawYLocal, width, 320 - drawYLocal);
                } else {
                    GameCanvas.graphics.setClip(drawXLocal, drawYLocal, width, height);
                    GameCanvas.graphics.clipRect(drawXLocal, drawYLocal, width, height);
                }
                if (transform == Sprite.TRANS_NONE) {
                    // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                    GameCanvas.graphics.drawImage(data.image, drawXLocal - srcX, drawYLocal - srcY, 20);
                } else {
                    // drawRegion transforms the entire sheet, which is why srcX and srcY were
                    // remapped into the transformed image above.
                    GameCanvas.graphics.drawRegion(data.image, 0, 0, data.image.getWidth(), data.image.getHeight(), transform, drawXLocal - srcX, drawYLocal - srcY, 20);
                }
            }
        }
        Actor self = this;
        // The effect advances one step per on-screen draw. attack() and tryAttack() start a new
        // one only when none is running, so a hit during a running effect shows nothing new.
        if (self.effectActive) {
            switch (self.effectArgs[0]) {
            case 0:
                self.stepCount++;
                if (self.stepCount >= 8) {
                    self.effectActive = false;
                }
                break;
            case 1:
                self.stepCount++;
                if (self.stepCount >= 8) {
                    self.effectActive = false;
                }
                break;
            case 2:
                self.stepCount++;
                if (self.stepCount >= 10) {
                    self.effectActive = false;
                }
                break;
            case 3:
                self.stepCount++;
                if (self.stepCount >= 10) {
                    self.effectActive = false;
                }
            }
        }
        // Animation runs only in game state 7 with no dialogue, transition or result showing. On
        // character select it steps once every 8 draws, as charPage cycles 0 to 7. Levels 20 and
        // 22 also keep animating during a transition.
        if (GameCanvas.gameState == 7 && !GameCanvas.dialogActive && !GameCanvas.transition && !GameCanvas.fightOver) {
            if (!GameCanvas.inCharSelect) {
                this.advanceFrame(false);
            } else {
                GameCanvas.charPage++;
                if (GameCanvas.charPage > 7) {
                    GameCanvas.charPage = 0;
                    this.advanceFrame(false);
                }
            }
        } else if (GameCanvas.transition && (GameCanvas.levelIndex == 22 || GameCanvas.levelIndex == 20) && !GameCanvas.dialogActive && GameCanvas.gameState == 7 && !GameCanvas.fightOver) {
            this.advanceFrame(false);
        }
    }

    /**
     * Returns the current frame, or -1 when there is no animation. pairs holds (frame, duration)
     * pairs, so frameIndex 2 reads its duration from pairs[state][5].
     */
    private int advanceFrame(boolean reverseOnEnd) {
        // No animation (-1) and a negative tick count both stop the animation and return -1.
        if (this.frame == -1) {
            return -1;
        }
        if (this.frameTick < 0) {
            return -1;
        }
        ++this.frameTick;
        // Every second entry of a sequence holds the frame duration.
        int maxTick = this.state >= 0 && this.state < this.level.sizes.length
                ? (this.frameIndex >= 0 && this.frameIndex < this.level.sizes[this.state]
                        ? this.level.pairs[this.state][(this.frameIndex << 1) + 1] : -1)
                : -1;
        // A state or index outside the tables gives -1, so the frame advances on every call. With
        // a duration of 4, calls with tick 1, 2 and 3 keep the frame and the fourth call moves on.
        if (this.frameTick < maxTick) {
            return this.frame;
        }
        ++this.frameIndex;
        // Wrapping back to index 0 marks the animation done; the hit, get-up, attack and recovery
        // states wait for this flag.
        if (this.frameIndex >= this.level.sizes[this.state]) {
            this.frameIndex = 0;
            this.animDone = true;
        }
        // The value is masked to 0 to 255 before it is used as a frame number.
        this.frame = this.level.getFrameValue(this.state, this.frameIndex) & 255;
        this.frameTick = 0;
        return this.frame;
    }

    /**
     * Sets velX for a walk and also moves posX by it at once, on top of update()'s own movement
     * this tick. Direction 1 goes toward -x and 2 toward +x. speedA is used when the direction's
     * sign matches facing and speedB otherwise; with hopSpeedX and hopSpeedY both 6 they are
     * equal.
     */
    private void applyHorizontal(int dir, int speedA, int speedB) {
        if (dir == 0) {
            this.velX = 0;
        } else if (dir == 1) {
            this.velX = (this.flags[0] ? -speedA : -speedB) << 8;
        } else if (dir == 2) {
            this.velX = (this.flags[0] ? speedB : speedA) << 8;
        }
        this.posX += this.velX;
    }

    /**
     * Launches an arc: direction 1 toward -x, 2 toward +x, 0 straight, with speeds in pixels and
     * accelY 768 (3 px per update). The position itself moves only in update(). Knockback passes
     * hopSpeedY / 2 = 3 and jumpSpeedY -22, with the direction chosen from flags[0].
     */
    private void startHop(int dir, int speedX, int speedY) {
        int moveX = 0;
        if (dir == 0) {
            moveX = 0;
        } else if (dir == 1) {
            moveX = -speedX;
        } else if (dir == 2) {
            moveX = speedX;
        }
        this.velX = moveX << 8;
        this.velY = speedY << 8;
        this.accelY = 768;
    }

    /**
     * Same launch as startHop(), used for jumps; the direction does not depend on the mirror flag.
     */
    private void startJump(int dir, int speedX, int speedY) {
        int moveX = 0;
        if (dir == 0) {
            moveX = 0;
        } else if (dir == 1) {
            moveX = -speedX;
        } else if (dir == 2) {
            moveX = speedX;
        }
        this.velX = moveX << 8;
        this.velY = speedY << 8;
        this.accelY = 768;
    }

    /**
     * Tests the body box against the 240 by 320 view at the camera position, widened by 100 px on
     * every side; with cameraX 0, an actor whose left edge is at x 340 still counts.
     */
    private static boolean isOnScreen(Actor actor) {
        return (actor.posX >> 8) + actor.bounds[0] <= SceneManager.cameraX + 240 + 100 && (actor.posX >> 8) + actor.bounds[2] >= SceneManager.cameraX - 100
                && (actor.posY >> 8) + actor.bounds[1] <= SceneManager.cameraY + 320 + 100 && (actor.posY >> 8) + actor.bounds[3] >= SceneManager.cameraY - 100;
    }

    /**
     * Runs one tick. It returns false when flags[3] is clear, when there is no animation, or when
     * an actor of kind above 0 is off screen; kind 0 keeps updating off screen. Order: timers,
     * tile movement for kinds 0 to 31 except 26, acceleration, then the state machine for
     * whichever move pair matches, then marker logic for kind 1 outside zone 6.
     */
    public final boolean update() {
        // attackTimer counts down even for inactive actors, because this step comes before the
        // flags[3] check.
        if (this.attackTimer > 0) {
            --this.attackTimer;
        }
        if (!this.flags[3]) {
            return false;
        }
        if (this.frame == -1) {
            return false;
        }
        if (this.kind > 0 && !isOnScreen(this)) {
            return false;
        }
        if (this.cooldown > 0) {
            --this.cooldown;
        }
        switch (this.kind) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 27:
        case 28:
        case 29:
        case 30:
        case 31: {
            // A still actor skips movement, so the four tile fields keep their values from the
            // last update that moved it.
            if (this.velX == 0 && this.velY == 0) {
                break;
            }
            // Move in steps no larger than a tile.
            int totalSteps = Math.max(Math.abs(this.velX / GameCanvas.tileW) >> 8, Math.abs(this.velY / GameCanvas.tileH) >> 8) + 1;
            // With tileW 16 and velX 40 px (10240): 10240 / 16 = 640, and 640 >> 8 = 2, so there
            // are 3 steps of 3413 each.
            int dx = this.velX / totalSteps;
            int dy = this.velY / totalSteps;
            // Set to -1 so that the probes after the loop run only for sides the steps did not
            // probe.
            this.tileToLeft = -1;
            this.tileToRight = -1;
            this.tileAbove = -1;
            this.tileBelow = -1;
            // Kind 1 markers skip the ledge and border checks; they still get the per-step wall
            // and floor probes.
            if (this.kind != 1) {
                // nearEdge is read on the tile row just under the feet, at the box's front column.
                // It holds when the tile next to that column (one further toward +x when mirrored,
                // toward -x otherwise) is 3 or more and the tile below the front column is not a
                // slope, 5 or 6; past the map's right edge it is false.
                boolean facingRight = dx > 0;
                int row = ((this.posY >> 8) + this.bounds[3] + 1) / GameCanvas.tileH;
                boolean nearEdge;
                if (facingRight) {
                    int frontCol = (this.posX >> 8) + this.bounds[2] + 1;
                    int frontTile = frontCol / GameCanvas.tileW;
                    if (frontCol >= GameCanvas.tileCols[0] * GameCanvas.tileW) {
                        nearEdge = false;
                    } else {
                        nearEdge = GameCanvas.getTileType(frontTile + (this.flags[0] ? 1 : -1), row) >= 3
                                && GameCanvas.getTileType(frontTile, row + 1) != 5 && GameCanvas.getTileType(frontTile, row + 1) != 6;
                    }
                } else {
                    int frontTile = ((this.posX >> 8) + this.bounds[0] - 1) / GameCanvas.tileW;
                    nearEdge = GameCanvas.getTileType(frontTile + (this.flags[0] ? 1 : -1), row) >= 3
                            && GameCanvas.getTileType(frontTile, row + 1) != 5 && GameCanvas.getTileType(frontTile, row + 1) != 6;
                }

                // Horizontal motion survives only when nearEdge holds or the actor moves
                // vertically. Even then, a wall probed one pixel beyond the box stops it, and that
                // probe also snaps posX flush and records tileToLeft or tileToRight.
                if (nearEdge || dy != 0) {
                    boolean movingRight = dx > 0;
                    if (this.hitsWall(-1, true) && !movingRight || this.hitsWall(1, true) && movingRight) {
                        dx = 0;
                    } else {
                        int px = this.posX >> 8;
                        boolean goingRight = dx > 0;
                        // dx is also stopped when a point 16 px ahead would leave the range 0 to
                        // SceneManager.cameraMaxX + 240.
                        int checkX = px + (goingRight ? 16 : -16);
                        if (checkX >= SceneManager.cameraMaxX + 240 && goingRight || checkX <= 0 && !goingRight) {
                            dx = 0;
                        }
                    }
                } else {
                    dx = 0;
                }

                // Zone 6 is kept inside the view: a step that would take it past cameraX + 210 or
                // left of cameraX + 20 is dropped; dx >> 8 is the step in pixels.
                if (this.zone == 6 && (this.posX >> 8) + (dx >> 8) > SceneManager.cameraX + 240 - 30) {
                    dx = 0;
                } else if (this.zone == 6 && (this.posX >> 8) + (dx >> 8) < SceneManager.cameraX + 20) {
                    dx = 0;
                }
            }

            // Each step moves x and then y, probing the side the velocity points to after each. A
            // wall or floor snaps the position and zeroes that axis for the remaining steps. The
            // probes follow the signs of velX and velY, not dx and dy, so an axis already zeroed
            // is still probed.
            for (int i = 0; i < totalSteps; ++i) {
                this.posX += dx;
                if (this.velX != 0) {
                    boolean hitWall;
                    if (this.velX > 0) {
                        hitWall = this.hitsWall(1, false);
                    } else {
                        hitWall = this.hitsWall(-1, false);
                    }
                    if (hitWall) {
                        dx = 0;
                    }
                }
                this.posY += dy;
                if (this.velY != 0) {
                    boolean hitVert;
                    if (this.velY > 0) {
                        hitVert = this.hitsVertical(1, false);
                    } else {
                        hitVert = this.hitsVertical(-1, false);
                    }
                    if (hitVert) {
                        dy = 0;
                    }
                }
            }
            // dy is 0 when a floor or ceiling stopped the actor, or when the step rounded to 0.
            // With velY above 0 this is a landing, and accelY is cleared too, so the actor stays
            // down until a new state or launch sets it again.
            if (dy == 0) {
                if (this.velY > 0) {
                    this.accelY = 0;
                }
                this.velY = 0;
            }
            // Sides not probed during the steps are probed now in check-only mode, so the state
            // machine sees all four neighbours; these probes can also snap the position when they
            // find a solid tile.
            if (this.tileToLeft == -1 && this.velX <= 0) {
                this.hitsWall(-1, true);
            }
            if (this.tileToRight == -1 && this.velX >= 0) {
                this.hitsWall(1, true);
            }
            if (this.tileAbove == -1 && this.velY <= 0) {
                this.hitsVertical(-1, true);
            }
            if (this.tileBelow == -1 && this.velY >= 0) {
                this.hitsVertical(1, true);
            }
            break;
        }
        default:
            break;
        }
        // Acceleration is added after movement, so a change made this tick moves the actor from
        // the next tick on.
        this.velX += this.accelX;
        this.velY += this.accelY;
        // The first group covers the states outside the attacks (idle, walk, hit, jump, guard,
        // knockback, get up). The second group below holds the four-step attack chain plus the
        // jump attack and the recovery.
        if (this.kind == this.animIdle && this.state == this.stateIdle
                || this.kind == this.animWalk && this.state == this.stateWalk
                || this.kind == this.animHit && this.state == this.stateHit
                || this.kind == this.animJump && this.state == this.stateJump
                || this.kind == this.animGuard && this.state == this.stateGuard
                || this.kind == this.animKnockback && this.state == this.stateKnockback
                || this.kind == this.animGetUp && this.state == this.stateGetUp) {
            // This tick's velocity is recorded before any state change; the walk state uses
            // savedVelX to choose its jump direction.
            this.savedVelX = this.velX;
            this.savedVelY = this.velY;
            // data[0] 99, or a zone of 6 or more, means the code below drives the actor instead of
            // keys. It keeps out of sprite 0's body. Sprite 0 takes a hit through attack(zone)
            // when this actor's attack box overlaps sprite 0's body, and tryAttack() checks for
            // hits on this actor.
            if (this.data[0] == 99 || this.zone >= 6) {
                this.pushOther();
                Actor player = SceneManager.sprites[0];
                boolean collided = player.collidesWith(this);
                if (collided) {
                    player.attack(this.zone);
                }
                // In state 0 tryAttack() runs again below. A hit landed here sets attackTimer, so
                // that second call returns false.
                this.tryAttack(player);
                // Only the raw state 0, which is stateIdle for every frameTable row, has random
                // moves.
                switch (this.state) {
                case 0:
                    if (!this.tryAttack(player) && this.state == 0) {
                        // When facesAway() is false the actor turns, so after the turn flags[0] is
                        // true exactly when it is at or to the right of the other actor.
                        if (!this.facesAway(SceneManager.sprites[0])) {
                            this.setFacing(!this.flags[0]);
                            this.setState(0, 1);
                        }
                        this.guardAgainst(SceneManager.sprites[0]);
                        // The sixth idle update in a row picks a new move and restarts the count.
                        ++this.turnCount;
                        if (this.turnCount > 5) {
                            this.turnCount = 0;
                            // 13824 is 54 px in 24.8; beyond that only idle (0) or a walk either
                            // way (1 and 2) can be picked.
                            this.attackChoice = Math.abs(GameCanvas.random.nextInt() % 9) + 2;
                            if (!this.nearPlayer(13824)) {
                                this.attackChoice = Math.abs(GameCanvas.random.nextInt() % 3);
                            }
                            switch (this.attackChoice) {
                            case 0:
                                this.setKind(this.animIdle, this.stateIdle, false);
                                break;
                            case 1:
                                this.setKind(this.animWalk, this.stateWalk, false);
                                this.applyHorizontal(1, this.hopSpeedX, this.hopSpeedY);
                                break;
                            case 2:
                                this.setKind(this.animWalk, this.stateWalk, false);
                                this.applyHorizontal(2, this.hopSpeedX, this.hopSpeedY);
                                break;
                            case 3:
                                this.setKind(this.animJump, this.stateJump, false);
                                this.startJump(1, this.jumpSpeedX, this.jumpSpeedY);
                                // hold 1 turns the jump into a jump attack.
                                this.hold = 1;
                                break;
                            case 4:
                                this.setKind(this.animJump, this.stateJump, false);
                                this.startJump(2, this.jumpSpeedX, this.jumpSpeedY);
                                this.hold = 1;
                                break;
                            case 6:
                                this.setKind(this.animJump, this.stateJump, false);
                                this.startJump(0, this.jumpSpeedX, this.jumpSpeedY);
                                break;
                            case 7:
                                this.setKind(this.animJump, this.stateJump, false);
                                this.startJump(1, this.jumpSpeedX, this.jumpSpeedY);
                                break;
                            case 8:
                                this.setKind(this.animJump, this.stateJump, false);
                                this.startJump(2, this.jumpSpeedX, this.jumpSpeedY);
                                break;
                            case 9:
                                this.setKind(this.animAttack1, this.stateAttack1, false);
                                break;
                            case 10:
                                this.setKind(this.animAttack1, this.stateAttack1, false);
                                break;
                            case 12:
                                this.setKind(this.animAttack1, this.stateAttack1, false);
                                break;
                            default:
                                break;
                            }
                            // stateTimer restarts for the chosen move.
                            this.stateTimer = 0;
                        }
                    }
                    break;
                default:
                    break;
                }
            }

            // Idle always counts as standing, since tileBelow is forced to 3 even when the
            // movement probes were skipped.
            if (this.state == this.stateIdle && this.kind == this.animIdle) {
                this.tileBelow = 3;
                // Key-driven idle first turns toward sprite 6. It then checks, in priority order:
                // direction keys start a walk; isJumpHeld() gives a straight jump; bits 2 and 8 of
                // pressedKeys give a jump toward -x or +x; the action keys start attack 1.
                if (this.data[0] != 99 && this.zone < 6) {
                    GameCanvas.pendingFlag = false;
                    if (!this.facesAway(SceneManager.sprites[6])) {
                        this.setFacing(!this.flags[0]);
                        this.setKind(this.animIdle, this.stateIdle, false);
                    }
                    if (isLeftOrRightHeld(true)) {
                        // applyHorizontal() and startJump() run after setKind() so that their
                        // velocity replaces the one setState() loaded from extras.
                        this.setKind(this.animWalk, this.stateWalk, false);
                        if (isLeftHeld(false)) {
                            this.applyHorizontal(1, this.hopSpeedX, this.hopSpeedY);
                        } else {
                            this.applyHorizontal(2, this.hopSpeedX, this.hopSpeedY);
                        }
                    } else if (isJumpHeld(true)) {
                        this.setKind(this.animJump, this.stateJump, false);
                        this.startJump(0, this.jumpSpeedX, this.jumpSpeedY);
                    } else if (!GameCanvas.dialogActive && !GameCanvas.transition && (GameCanvas.pressedKeys & 2) != 0) {
                        this.setKind(this.animJump, this.stateJump, false);
                        this.startJump(1, this.jumpSpeedX, this.jumpSpeedY);
                    } else if (!GameCanvas.dialogActive && !GameCanvas.transition && (GameCanvas.pressedKeys & 8) != 0) {
                        this.setKind(this.animJump, this.stateJump, false);
                        this.startJump(2, this.jumpSpeedX, this.jumpSpeedY);
                    } else if (isActionHeld(true)) {
                        this.setKind(this.animAttack1, this.stateAttack1, false);
                    }
                }
            } else if (this.state == this.stateWalk && this.kind == this.animWalk) {
                // Key-driven walk: a jump keeps the walk's direction, and releasing all direction
                // keys returns to idle. Moving against the facing sign (velX below 0 unmirrored,
                // above 0 mirrored) lets it guard against sprite 6.
                if (this.data[0] != 99 && this.zone < 6) {
                    if (isJumpHeld(true)) {
                        this.setKind(this.animJump, this.stateJump, false);
                        // A zero or negative savedVelX jumps left.
                        this.startJump(this.savedVelX > 0 ? 2 : 1, this.jumpSpeedX, this.jumpSpeedY);
                    } else {
                        if (isLeftOrRightHeld(true)) {
                            ++this.hitTimer;
                        } else {
                            this.setKind(this.animIdle, this.stateIdle, false);
                        }
                        if (!this.flags[0] && this.velX < 0 || this.flags[0] && this.velX > 0) {
                            this.guardAgainst(SceneManager.sprites[6]);
                        }
                    }
                } else {
                    // A random-move walk lasts one full animation cycle, then returns to idle.
                    if (this.animDone) {
                        this.setKind(this.animIdle, this.stateIdle, false);
                    }
                    this.guardAgainst(SceneManager.sprites[0]);
                }
            } else if (this.state == this.stateJump && this.kind == this.animJump) {
                // The jump state is airborne. After 3 updates, landing on tiles 3 to 6 returns to
                // idle facing the opponent (sprite 6 for zone 0, sprite 0 for zone 6).
                ++this.stateTimer;
                if (this.stateTimer > 3) {
                    if (this.tileBelow == 3 || this.tileBelow == 4 || this.tileBelow == 5 || this.tileBelow == 6) {
                        this.setKind(this.animIdle, this.stateIdle, false);
                        if (!this.facesAway(SceneManager.sprites[6]) && this.zone == 0) {
                            this.setFacing(!this.flags[0]);
                            this.setKind(this.animIdle, this.stateIdle, false);
                        }
                        if (!this.facesAway(SceneManager.sprites[0]) && this.zone == 6) {
                            this.setFacing(!this.flags[0]);
                            this.setKind(this.animIdle, this.stateIdle, false);
                        }
                        this.stateTimer = 0;
                    }
                    // This test follows the landing test, so hold 1 can turn an actor that has
                    // just landed straight into the jump attack.
                    if (isActionHeld(true) && this.zone == 0 || this.hold == 1) {
                        this.hold = 0;
                        this.setKind(this.animJumpAttack, this.stateJumpAttack, false);
                        // setKind() captured the jump motion before setState() loaded the jump
                        // attack's own values, so restoring it carries the momentum into the attack.
                        this.velX = this.savedVelX;
                        this.velY = this.savedVelY;
                        this.accelX = this.savedAccelX;
                        this.accelY = this.savedAccelY;
                    }
                }
            } else if (this.state == this.stateGuard && this.kind == this.animGuard) {
                // The guard state holds while the other fighter is in its attack chain, because
                // isAttacking() resets stateTimer. After 6 updates without that, it drops to idle
                // with invulnTimer 54.
                if (!this.isAttacking(this.zone == 0 ? SceneManager.sprites[6] : SceneManager.sprites[0])) {
                    ++this.stateTimer;
                    if (this.stateTimer > 5) {
                        this.setKind(this.animIdle, this.stateIdle, false);
                        this.invulnTimer = 54;
                        this.guarding = false;
                        // Zone 6 counterattacks at once when sprite 0 is in its recovery within 54
                        // px.
                        if (this.zone == 6 && SceneManager.sprites[0].state == SceneManager.sprites[0].stateRecover && this.nearPlayer(13824)) {
                            this.setKind(this.animAttack1, this.stateAttack1, false);
                        }
                    }
                }
                // Zone 0 leaves the guard as soon as neither direction key is held, even while the
                // attack goes on.
                if (this.zone == 0 && !isLeftHeld(false) && !isRightHeld(false)) {
                    this.setKind(this.animIdle, this.stateIdle, false);
                    this.guarding = false;
                }
            } else if (this.state == this.stateHit && this.kind == this.animHit) {
                // The hit state ends once its animation has finished and stateTimer, which
                // entering the state does not reset, exceeds 3. Zone 6 keeps invulnTimer at 50
                // while it waits.
                if (this.animDone) {
                    if (this.zone == 6) {
                        this.invulnTimer = 50;
                    }
                    if (this.stateTimer > 3) {
                        this.setKind(this.animIdle, this.stateIdle, false);
                        this.stateTimer = 0;
                    } else {
                        ++this.stateTimer;
                    }
                }
            } else if (this.state == this.stateKnockback && this.kind == this.animKnockback) {
                // The 3-update minimum keeps a tileBelow read from before the launch from ending
                // the knockback at once; landing clears invulnTimer.
                ++this.stateTimer;
                if (this.stateTimer >= 3 && (this.tileBelow == 3 || this.tileBelow == 4)) {
                    this.setKind(this.animGetUp, this.stateGetUp, false);
                    this.invulnTimer = 0;
                }
            } else if (this.state == this.stateGetUp && this.kind == this.animGetUp) {
                // When the get-up ends, the fight is decided by statValues: attack() takes 5 from
                // statValues[1] and tryAttack() takes 3 from statValues[6], and a value below 0
                // ends the fight with the matching result.
                if (this.animDone) {
                    if (GameCanvas.statValues[1] < 0) {
                        GameCanvas.playerWon = false;
                        GameCanvas.fightOver = true;
                    } else if (GameCanvas.statValues[6] < 0) {
                        GameCanvas.playerWon = true;
                        GameCanvas.fightOver = true;
                        if (GameCanvas.isNewGame) {
                            // winCount must be a valid index into GameCanvas.victoryLines.
                            GameCanvas.startDialog(GameCanvas.victoryLines[GameCanvas.winCount]);
                        }
                    } else if (this.zone == 6) {
                        if (!this.isAttacking(SceneManager.sprites[0])) {
                            this.setKind(this.animIdle, this.stateIdle, false);
                        } else {
                            this.setKind(this.animGuard, this.stateGuard, false);
                            this.guarding = true;
                        }
                    } else {
                        // Zone 0 gets up to idle, then guards if the left key is held while
                        // unmirrored or the right key while mirrored.
                        this.setKind(this.animIdle, this.stateIdle, false);
                        if (isLeftHeld(false)) {
                            if (!this.flags[0]) {
                                this.setKind(this.animGuard, this.stateGuard, false);
                            }
                        } else if (isRightHeld(false) && this.flags[0]) {
                            this.setKind(this.animGuard, this.stateGuard, false);
                        }
                    }
                }
            }
        } else if (this.kind == this.animAttack1 && this.state == this.stateAttack1
                || this.kind == this.animAttack2 && this.state == this.stateAttack2
                || this.kind == this.animAttack3 && this.state == this.stateAttack3
                || this.kind == this.animAttack4 && this.state == this.stateAttack4
                || this.kind == this.animJumpAttack && this.state == this.stateJumpAttack
                || this.kind == this.animRecover && this.state == this.stateRecover) {
            // Same contact handling as in the first group, except that sprite 0 is struck only
            // while its state is 17 or below.
            this.savedVelX = this.velX;
            this.savedVelY = this.velY;
            if (this.data[0] == 99 || this.zone >= 6) {
                this.pushOther();
                Actor player = SceneManager.sprites[0];
                boolean collided = player.collidesWith(this);
                if (collided && player.state <= 17) {
                    player.attack(this.zone);
                }
                this.tryAttack(player);
            }
            if (this.state == this.stateAttack1 && this.kind == this.animAttack1) {
                // Each step of the chain needs one press during the previous step, or hold 2.
                // Without it the chain ends in the recovery.
                if (isActionHeld(false) && !this.wantsJump && this.zone == 0 || this.hold == 2) {
                    this.wantsJump = true;
                }
                if (this.animDone) {
                    if (this.wantsJump) {
                        this.setKind(this.animAttack2, this.stateAttack2, false);
                        this.wantsJump = false;
                    } else {
                        this.setKind(this.animRecover, this.stateRecover, false);
                    }
                }
            } else if (this.state == this.stateAttack2 && this.kind == this.animAttack2) {
                if (isActionHeld(false) && !this.wantsJump && this.zone == 0 || this.hold == 2) {
                    this.wantsJump = true;
                }
                if (this.animDone) {
                    if (this.wantsJump) {
                        this.setKind(this.animAttack3, this.stateAttack3, false);
                        this.wantsJump = false;
                    } else {
                        this.setKind(this.animRecover, this.stateRecover, false);
                    }
                }
            } else if (this.state == this.stateAttack3 && this.kind == this.animAttack3) {
                if (isActionHeld(false) && !this.wantsJump && this.zone == 0 || this.hold == 2) {
                    this.wantsJump = true;
                }
                if (this.animDone) {
                    if (this.wantsJump) {
                        this.setKind(this.animAttack4, this.stateAttack4, false);
                        this.wantsJump = false;
                    } else {
                        this.setKind(this.animRecover, this.stateRecover, false);
                    }
                }
            } else if (this.state == this.stateAttack4 && this.kind == this.animAttack4) {
                if (this.animDone) {
                    // The other fighter's state is compared with this actor's stateGuard value.
                    if (this.zone == 6 && SceneManager.sprites[0].state == this.stateGuard || this.zone == 0 && SceneManager.sprites[6].state == this.stateGuard) {
                        this.setKind(this.animRecover, this.stateRecover, false);
                    } else {
                        this.setKind(this.animIdle, this.stateIdle, false);
                    }
                }
            } else if (this.state == this.stateJumpAttack && this.kind == this.animJumpAttack) {
                // Only flat ground, tile 3 or 4, ends the jump attack; a slope snap records 5 and
                // does not, unlike the jump state.
                if (this.tileBelow == 3 || this.tileBelow == 4) {
                    this.setKind(this.animIdle, this.stateIdle, false);
                }
            } else if (this.state == this.stateRecover && this.kind == this.animRecover) {
                // The recovery holds 6 updates past the animation's end.
                if (this.animDone) {
                    ++this.stateTimer;
                    if (this.stateTimer > 5) {
                        this.setKind(this.animIdle, this.stateIdle, false);
                        this.stateTimer = 0;
                    }
                }
            }
        }

        // Kind 1 outside zone 6 is a trigger marker whose state picks its behaviour: 10 follows
        // sprite 0, 9 follows sprite data[1], 0 is a door, 2 sits between sprites 0 and 6, 4
        // passes cameraTarget between markers, 5 switches map mode and starts dialogue, 6 starts
        // dialogue.
        if (this.zone != 6 && this.kind == 1) {
            Actor player = SceneManager.sprites[0];
            if (this.state == 10) {
                this.posX = player.posX;
                this.posY = player.posY;
            } else if (this.state == 9) {
                this.posX = SceneManager.sprites[this.data[1]].posX;
                this.posY = SceneManager.sprites[this.data[1]].posY;
            }

            switch (this.state) {
            case 0:
                // Door: when sprite 0's position is less than 16 px from the marker on both axes
                // and sprite 0 is in state 0 or 1, sprite 0 is set to state 0 and a transition
                // starts with doorTarget taken from data[1] to data[3] and doorType from data[0].
                if ((player.posX >> 8) + 16 > this.posX >> 8 && player.posX >> 8 < (this.posX >> 8) + 16 && (player.posY >> 8) + 16 > this.posY >> 8 && player.posY >> 8 < (this.posY >> 8) + 16 && (player.state == 1 || player.state == 0)) {
                    GameCanvas.doorEntered = true;
                    player.setState(0, 1);
                    GameCanvas.doorTarget[0] = this.data[1];
                    GameCanvas.doorTarget[1] = this.data[2];
                    GameCanvas.doorTarget[2] = this.data[3];
                    GameCanvas.doorType = this.data[0];
                    GameCanvas.transition = true;
                    GameCanvas.doorPending = true;
                }
                break;
            case 2: {
                // Half the gap is added to whichever of the two is further toward -x: x 100 and
                // 160 give 130.
                int halfGap = Math.abs((SceneManager.sprites[0].posX - SceneManager.sprites[6].posX) / 2);
                int i = SceneManager.sprites[0].posX >= SceneManager.sprites[6].posX ? 6 : 0;
                this.posX = SceneManager.sprites[i].posX + halfGap;
                break;
            }
            case 4:
                // With data[1] 0 the marker arms when sprite 0 passes right of it and at or above
                // it, setting cameraTarget to zone + 1.
                if (this.data[1] == 0) {
                    // data[2] 1 is set by the partner marker in the handback below. Unless
                    // GameCanvas.cameraMoved is set, this marker then resets cameraTarget to 0,
                    // and also checkpointActive when data[0] is 0.
                    if (this.data[2] == 1) {
                        if (!GameCanvas.cameraMoved) {
                            if (this.data[0] == 0) {
                                GameCanvas.checkpointActive = false;
                            }
                            GameCanvas.cameraTarget = 0;
                        }
                        break;
                    }
                    if (player.posX > this.posX && player.posY <= this.posY && (SceneManager.sprites[0].state == 0 || SceneManager.sprites[0].state == 1)) {
                        SceneManager.sprites[0].setState(0, 1);
                        GameCanvas.checkpointActive = true;
                        GameCanvas.cameraTarget = this.zone + 1;
                    }
                    break;
                }
                // When cameraTarget equals this marker's zone, it waits 11 updates, then hands
                // cameraTarget to zone - 1, sets that sprite's data[2] to 1 and deactivates itself.
                // Zone must be at least 1.
                if (this.data[1] == 1 && GameCanvas.cameraTarget == this.zone && !GameCanvas.cameraMoved) {
                    ++this.stateTimer;
                    if (this.stateTimer > 10) {
                        GameCanvas.cameraTarget = this.zone - 1;
                        SceneManager.sprites[this.zone - 1].data[2] = 1;
                        this.stateTimer = 0;
                        this.flags[3] = false;
                    }
                }
                break;
            case 5:
                // Fires once: clearing flags[3] stops all later updates of this marker.
                if (player.posX > this.posX && player.posY <= this.posY && (SceneManager.sprites[0].state == 0 || SceneManager.sprites[0].state == 1)) {
                    SceneManager.sprites[0].setState(0, 1);
                    GameCanvas.setMapMode(this.data[0], this.zone);
                    GameCanvas.startDialog(this.data[1]);
                    this.flags[2] = false;
                    this.flags[3] = false;
                }
                break;
            case 6:
                // Unlike state 5 it ignores sprite 0's state. Dialogue 1 also clears data[0] of
                // the next slot, zone + 1.
                if (player.posX > this.posX && player.posY <= this.posY) {
                    GameCanvas.startDialog(this.data[0]);
                    this.flags[2] = false;
                    this.flags[3] = false;
                    if (this.data[0] == 1) {
                        SceneManager.sprites[this.zone + 1].data[0] = 0;
                    }
                }
                break;
            default:
                break;
            }
        }

        // True for any actor that got past the early exits, whether or not anything changed.
        return true;
    }

    /**
     * Dialogue and transitions both suppress input. useLastKeys chooses lastKeyState over
     * pressedKeys.
     */
    private static boolean isActionHeld(boolean useLastKeys) {
        if (!GameCanvas.dialogActive && !GameCanvas.transition) {
            int keys = useLastKeys ? GameCanvas.lastKeyState : GameCanvas.pressedKeys;
            return (keys & 16416) != 0;
        }
        return false;
    }

    /**
     * Only dialogue suppresses this check, and it reads pressedKeys.
     */
    private static boolean isJumpHeld(boolean unused) {
        if (GameCanvas.dialogActive) {
            return false;
        }
        int keys = GameCanvas.pressedKeys;
        return (keys & 1028) != 0;
    }

    /**
     * Reads lastKeyState and returns false during dialogue or a transition.
     */
    private static boolean isLeftHeld(boolean useLastKeys) {
        if (GameCanvas.dialogActive || GameCanvas.transition) {
            return false;
        }
        int keys = GameCanvas.lastKeyState;
        return (keys & 4112) != 0;
    }

    /**
     * 12368 is the union of the masks in isLeftHeld() and isRightHeld(): 4112 | 8256 = 12368.
     */
    private static boolean isLeftOrRightHeld(boolean useLastKeys) {
        if (GameCanvas.dialogActive || GameCanvas.transition) {
            return false;
        }
        int keys = GameCanvas.lastKeyState;
        return (keys & 12368) != 0;
    }

    private static boolean isRightHeld(boolean useLastKeys) {
        if (GameCanvas.dialogActive || GameCanvas.transition) {
            return false;
        }
        int keys = GameCanvas.lastKeyState;
        return (keys & 8256) != 0;
    }

    /**
     * A flip mirrors the motion too: velX, accelX and facing change sign and the body box is
     * rebuilt mirrored. A second call with the same value does nothing.
     */
    private void setFacing(boolean flip) {
        if (this.flags[0] == flip) {
            return;
        }
        this.flags[0] = flip;
        this.velX = -this.velX;
        this.accelX = -this.accelX;
        this.facing = -this.facing;
        this.updateBounds();
    }

    /**
     * Starts state at its first frame and loads four ints from level.extras (velX, velY, accelX,
     * accelY), negating each on the axis whose mirror flag is set; state 3 reads extras[12] to
     * extras[15]. These values go into 24.8 fields directly, so they are in 1/256 px. State -1
     * clears the animation instead.
     */
    final void setState(int state, int mode) {
        this.animDone = false;
        this.state = state;
        if (this.state == -1) {
            this.frame = -1;
            this.frameIndex = -1;
            this.updateBounds();
            return;
        }
        this.frameIndex = 0;
        this.frameTick = 0;
        this.frame = this.level.getFrameValue(this.state, this.frameIndex);
        this.landed = false;
        this.updateBounds();
        this.velX = this.level.extras[this.state << 2];
        if (this.flags[0]) {
            this.velX = -this.velX;
        }
        this.velY = this.level.extras[(this.state << 2) + 1];
        if (this.flags[1]) {
            this.velY = -this.velY;
        }
        this.accelX = this.level.extras[(this.state << 2) + 2];
        if (this.flags[0]) {
            this.accelX = -this.accelX;
        }
        this.accelY = this.level.extras[(this.state << 2) + 3];
        if (this.flags[1]) {
            this.accelY = -this.accelY;
        }
    }

    /**
     * frameData holds 8 bytes per frame: the body box (left, top, right, bottom) in bytes 0 to 3
     * and the attack box in bytes 4 to 7. Mirroring turns left and right into -right and -left:
     * left -8 and right 12 become -12 and 8.
     */
    private int[] updateBounds() {
        for (int i = 0; i < 4; ++i) {
            this.bounds[i] = 0;
        }
        byte[] frames = this.level.frameData;
        if (this.frame == -1 || frames == null) {
            return this.bounds;
        }
        this.frame &= 255;
        this.bounds[1] = frames[(this.frame << 3) + 1];
        this.bounds[3] = frames[(this.frame << 3) + 3];
        if (this.flags[0]) {
            this.bounds[0] = (byte) (-frames[(this.frame << 3) + 2]);
            this.bounds[2] = (byte) (-frames[this.frame << 3]);
        } else {
            this.bounds[0] = frames[this.frame << 3];
            this.bounds[2] = frames[(this.frame << 3) + 2];
        }
        return this.bounds;
    }

    /**
     * True when the other actor's attack box overlaps this actor's body box, edges included. The
     * attack box is mirrored like the body box, and one with equal left and right counts as none.
     * The test is done in this actor's pixel space, with dx and dy as the other's offset.
     */
    final boolean collidesWith(Actor other) {
        byte[] frames = other.level.frameData;
        for (int i = 0; i < 4; ++i) {
            other.tmpBounds[i] = 0;
        }
        if (other.frame != -1 && frames != null) {
            other.tmpBounds[1] = frames[(other.frame << 3) + 4 + 1];
            other.tmpBounds[3] = frames[(other.frame << 3) + 4 + 3];
            if (other.flags[0]) {
                other.tmpBounds[0] = -frames[(other.frame << 3) + 4 + 2];
                other.tmpBounds[2] = -frames[(other.frame << 3) + 4];
            } else {
                other.tmpBounds[0] = frames[(other.frame << 3) + 4];
                other.tmpBounds[2] = frames[(other.frame << 3) + 4 + 2];
            }
        }
        int[] hitBox = other.tmpBounds;
        int otherX = other.posX;
        int otherY = other.posY;
        if (hitBox[0] == hitBox[2]) {
            return false;
        }
        int[] bounds = this.getBounds();
        int dx = otherX - this.posX >> 8;
        int dy = otherY - this.posY >> 8;
        if (dx + hitBox[0] > bounds[2] || dy + hitBox[1] > bounds[3]) {
            return false;
        }
        return dx + hitBox[2] >= bounds[0] && dy + hitBox[3] >= bounds[1];
    }

    private int[] getBounds() {
        if (this.bounds == null) {
            this.updateBounds();
        }
        return this.bounds;
    }

    /**
     * mode is the attacker's index in SceneManager.sprites. There is knockback unless this actor is
     * standing (3 or 4 below) with statValues[0] above 0 and the attacker is not on its fourth attack. A
     * guarding target shows the effect but takes no damage.
     */
    private void attack(int mode) {
        Actor attacker = SceneManager.sprites[mode];
        boolean knockedBack = false;
        if (this.tileBelow != 3 && this.tileBelow != 4 || GameCanvas.statValues[0] <= 0 || attacker.state == attacker.stateAttack4) {
            knockedBack = true;
        }

        // The struck actor's attackTimer is set even when the guard absorbs the damage.
        this.attackTimer = 3;
        // Lets the attacker's attack chain advance without a press.
        attacker.hold = 2;
        if (!this.effectActive) {
            // Effect types come out 0 to 2.
            this.startEffect(Math.abs(GameCanvas.random.nextInt() % 3), this.posX >> 8, this.posY >> 8);
        }

        if (this.guarding) {
            return;
        }
        // Damage is taken from statValues[1], 5 per hit.
        GameCanvas.statValues[1] -= 5;
        this.attackTimer = 3;
        if (!knockedBack) {
            this.setKind(this.animHit, this.stateHit, false);
            return;
        }
        this.setKind(this.animKnockback, this.stateKnockback, false);
        this.stateTimer = 0;
        // Same knockback arc as tryAttack(): 3 px sideways per update and -22 px upward, with the
        // side chosen from flags[0].
        this.startHop(this.flags[0] ? 2 : 1, hopSpeedY / 2, jumpSpeedY);
    }

    private void startEffect(int type, int x, int y) {
        this.effectArgs[0] = type;
        this.effectArgs[1] = x;
        this.effectArgs[2] = y;
        this.effectArgs[3] = 0;
        this.stepCount = 0;
        this.effectActive = true;
    }

    /**
     * Returns true when a collider found by SceneManager.findCollider lands a hit on this actor.
     * attackTimer then blocks further hits for 3 updates, or 10 after the fourth attack.
     */
    private boolean tryAttack(Actor player) {
        Actor attacker = SceneManager.findCollider(this);
        // Early exits, in order: sprite 0 has no state, no collider was found, this actor is in
        // raw state 6, the collider's kind is above 0 and its data[3] is not 0 to 2, or
        // attackTimer is still running. findCollider() runs before all of them.
        if (player.state < 0) {
            return false;
        }
        if (attacker == null) {
            return false;
        }
        if (this.state == 6) {
            return false;
        }
        if (attacker.kind > 0 && attacker.data[3] != 0 && attacker.data[3] != 1 && attacker.data[3] != 2) {
            return false;
        }
        if (this.attackTimer != 0) {
            return false;
        }
        // triggerHit(0) runs only for zone 6 when it is not guarding.
        if (this.zone == 6 && !this.guarding) {
            GameCanvas.triggerHit(0);
        }
        this.attackTimer = 3;
        boolean knockedBack = false;
        // Knockback needs the target off flat ground (tileBelow not 3 or 4), statValues[6] at or
        // below 0, or a fourth attack. Even then, attack 1 knocks back only a target already in
        // its hit state. A fourth attack also extends the block to 10 updates.
        if (this.tileBelow != 3 && this.tileBelow != 4 || GameCanvas.statValues[6] <= 0 || attacker.state == attacker.stateAttack4) {
            if (attacker.state == attacker.stateAttack4) {
                this.attackTimer = 10;
            }
            if (attacker.state != attacker.stateAttack1) {
                knockedBack = true;
            }
            if (this.state == this.stateHit) {
                knockedBack = true;
            }
        }
        // A guarding target with invulnTimer 0 takes no damage and no knockback.
        if (this.guarding && this.invulnTimer == 0) {
            this.attackTimer = 3;
            knockedBack = false;
        } else {
            // statValues[6] falls by 3 for each hit that is not blocked.
            GameCanvas.statValues[6] -= 3;
        }
        // A landed hit resets the idle count and drops any queued chain step.
        this.turnCount = 0;
        this.wantsJump = false;
        if (!this.effectActive) {
            this.startEffect(Math.abs(GameCanvas.random.nextInt() % 3), this.posX >> 8, this.posY >> 8);
        }
        // Only zone 6 reacts with knockback, a hit state or a 10 px push, and kinds 1, 11 and 12
        // are excluded.
        if (this.zone == 6 && this.kind != 1 && this.kind != 11 && this.kind != 12) {
            if (knockedBack) {
                this.setKind(this.animKnockback, this.stateKnockback, false);
                this.stateTimer = 0;
                this.startHop(this.flags[0] ? 2 : 1, hopSpeedY / 2, jumpSpeedY);
            }
            if (!knockedBack && !this.guarding && (this.tileBelow == 3 || this.tileBelow == 4) && this.zone == 6) {
                this.setKind(this.animHit, this.stateHit, false);
            }
            // The push goes toward +x when mirrored and toward -x otherwise; past x 685 the
            // attacker is also moved 10 px the other way.
            this.posX += (this.flags[0] ? 10 : -10) << 8;
            if (this.posX >> 8 > 685) {
                attacker.posX -= (this.flags[0] ? 10 : -10) << 8;
            }
        }
        return true;
    }

    private boolean nearPlayer(int range) {
        // Within range (24.8 fixed point) horizontally of SceneManager.sprites[0].
        return Math.abs(this.posX - SceneManager.sprites[0].posX) <= range;
    }

    /**
     * Returns true when flags[0] differs from "this actor is left of player": left of it and
     * unmirrored gives true.
     */
    private boolean facesAway(Actor player) {
        boolean awayLeft = this.posX - player.posX < 0;
        if (awayLeft) {
            return !this.flags[0];
        }
        return this.flags[0];
    }

    /**
     * Equal positions count as right, so with the same x both actors report being right of each
     * other.
     */
    private boolean isRightOf(Actor other) {
        return this.posX >= other.posX;
    }

    /**
     * Probes the column at the body's left edge (-1) or right edge (1), from the bottom row up;
     * only tile 3 is a wall. A hit snaps posX so the edge sits just outside the tile and records
     * it in tileToLeft or tileToRight. checkOnly probes one pixel beyond the edge and records the
     * result hit or not. Zone 6 gets false without probing.
     */
    private boolean hitsWall(int direction, boolean checkOnly) {
        if (this.zone == 6) {
            return false;
        }
        int refX;
        if (direction == -1) {
            refX = (this.posX >> 8) + this.bounds[0];
            if (checkOnly) {
                --refX;
            }
        } else {
            refX = (this.posX >> 8) + this.bounds[2];
            if (checkOnly) {
                ++refX;
            }
        }

        int tileLeft;
        // A negative refX maps to column -1 rather than 0, because integer division rounds toward
        // zero: -5 / 16 would give 0.
        if (refX < 0) {
            tileLeft = -1;
        } else {
            tileLeft = refX / GameCanvas.tileW;
        }
        // The rows are inset one pixel from top and bottom, so tiles touching only the head or
        // feet do not count as walls.
        int topRowIdx = ((this.posY >> 8) + this.bounds[1] + 1) / GameCanvas.tileH;
        int bottomRowIdx = ((this.posY >> 8) + this.bounds[3] - 1) / GameCanvas.tileH;
        byte hit = 0;
        for (int r = bottomRowIdx; r >= topRowIdx; --r) {
            hit = GameCanvas.getTileType(tileLeft, r);
            if (hit != 3) {
                continue;
            }
            // With tileW 16, a hit on column 5 at the right edge with bounds[2] 7 puts posX at 5 *
            // 16 - 1 - 7 = 72, so the edge is at 79. On the left edge with bounds[0] -7 it becomes
            // 6 * 16 + 7 = 103, so the edge is at 96.
            if (direction != -1 && (direction != 0 || !this.flags[0])) {
                this.posX = tileLeft * GameCanvas.tileW - 1 - this.bounds[2] << 8;
            } else {
                this.posX = (tileLeft + 1) * GameCanvas.tileW - this.bounds[0] << 8;
            }
            checkOnly = true;
            break;
        }
        if (checkOnly) {
            if (direction == -1) {
                this.tileToLeft = hit;
            } else if (direction == 1) {
                this.tileToRight = hit;
            }
        }
        return hit == 3;
    }

    /**
     * Probes the floor (1) or ceiling (-1) across the body's width, after first trying to stand
     * the actor on slope tiles 5 and 6. Tile 3 blocks both ways, tile 4 only from above. A snap
     * sets posY and records the tile in tileAbove or tileBelow. It returns true for a ceiling of 3
     * or a floor of 3 or 4, so a slope snap returns false and the step loop keeps its dy.
     */
    private boolean hitsVertical(int direction, boolean checkOnly) {
        int tileTop = ((this.posX >> 8) + this.bounds[0]) / GameCanvas.tileW;
        int tileRight = ((this.posX >> 8) + this.bounds[2]) / GameCanvas.tileW;
        int yProbe = this.posY >> 8;
        if (direction < 0) {
            yProbe += this.bounds[1];
            if (checkOnly) {
                --yProbe;
            }
        } else if (direction > 0) {
            yProbe += this.bounds[3];
            if (checkOnly) {
                ++yProbe;
            }
        }
        int tileBand = yProbe / GameCanvas.tileH;
        byte hit = 0;
        // Only kinds up to GameCanvas.maxLevel snap. Which neighbour tiles are probed depends on
        // flags[0].
        if (this.velY >= 0 && this.kind <= GameCanvas.maxLevel) {
            // Snap onto slope tiles (5 and 6) unless moving up.
            boolean flipX = this.flags[0];
            int rightCol = ((this.posX >> 8) + this.bounds[2]) / GameCanvas.tileW;
            // rightOffset is the pixels from the right edge to the end of its tile, and leftOffset
            // the pixels from the tile's start to the left edge; adding them to the snap height
            // moves the feet one pixel per pixel along the slope. With tileW 16 and the right edge
            // at x 37, rightOffset is 16 - 1 - 5 = 10.
            int rightOffset = GameCanvas.tileW - 1 - ((this.posX >> 8) + this.bounds[2]) % GameCanvas.tileW;
            int rightRow = ((this.posY >> 8) + (flipX ? 1 : 0)) / GameCanvas.tileH;
            int leftCol = ((this.posX >> 8) + this.bounds[0]) / GameCanvas.tileW;
            int leftOffset = ((this.posX >> 8) + this.bounds[0]) % GameCanvas.tileW;
            int leftRow = ((this.posY >> 8) + (flipX ? 0 : 1)) / GameCanvas.tileH;
            boolean didAdjust;
            if (GameCanvas.getTileType(rightCol, rightRow) == 5) {
                this.posY = rightRow * GameCanvas.tileH - 1 - this.bounds[3] + rightOffset << 8;
                didAdjust = true;
            } else if (GameCanvas.getTileType(leftCol, leftRow) == 6) {
                if (!flipX) {
                    this.posY = leftRow * GameCanvas.tileH - 1 - this.bounds[3] + leftOffset << 8;
                } else {
                    this.posY = leftRow * GameCanvas.tileH - this.bounds[3] + leftOffset << 8;
                }
                didAdjust = true;
            } else if (flipX) {
                if (GameCanvas.getTileType(rightCol, rightRow + 1) == 5) {
                    this.posY = (rightRow + 1) * GameCanvas.tileH - this.bounds[3] + rightOffset << 8;
                    didAdjust = true;
                } else if (GameCanvas.getTileType(rightCol + 1, rightRow) == 5) {
                    this.posY = (rightRow + 1) * GameCanvas.tileH - 1 - this.bounds[3] << 8;
                    didAdjust = true;
                } else if (GameCanvas.getTileType(leftCol, leftRow - 1) == 6) {
                    this.posY = (leftRow - 1) * GameCanvas.tileH - 1 - this.bounds[3] + leftOffset << 8;
                    didAdjust = true;
                } else {
                    didAdjust = false;
                }
            } else if (GameCanvas.getTileType(rightCol, rightRow - 1) == 5) {
                this.posY = (rightRow - 1) * GameCanvas.tileH - 1 - this.bounds[3] + rightOffset << 8;
                didAdjust = true;
            } else if (GameCanvas.getTileType(leftCol, leftRow + 1) == 6) {
                this.posY = (leftRow + 1) * GameCanvas.tileH - this.bounds[3] + leftOffset << 8;
                didAdjust = true;
            } else if (GameCanvas.getTileType(leftCol - 1, leftRow) == 6) {
                this.posY = (leftRow + 1) * GameCanvas.tileH - 1 - this.bounds[3] << 8;
                didAdjust = true;
            } else {
                didAdjust = false;
            }
            // hit 5 marks a slope snap, on tile 5 or 6, and makes the flat-tile scan below be
            // skipped.
            if (didAdjust) {
                hit = 5;
                checkOnly = true;
            }
        }
        if (hit != 5) {
            // Scans the columns the body spans on the probe row, and the first match snaps posY.
            // With tileH 16, a floor on row 4 and bounds[3] 10 gives posY 64 - 1 - 10 = 53, so the
            // feet are at 63.
            for (int tx = tileTop; tx <= tileRight; ++tx) {
                hit = GameCanvas.getTileType(tx, tileBand);
                if (direction < 0 && hit != 3 || direction > 0 && (hit < 3 || hit > 4)) {
                    continue;
                }
                if (direction == -1) {
                    // A ceiling puts the top edge on the first pixel below the tile.
                    this.posY = (tileBand + 1) * GameCanvas.tileH - this.bounds[1] << 8;
                } else if (direction == 1) {
                    this.posY = tileBand * GameCanvas.tileH - 1 - this.bounds[3] << 8;
                }
                checkOnly = true;
                break;
            }
        }
        if (checkOnly) {
            if (direction < 0) {
                this.tileAbove = hit;
            } else if (direction > 0) {
                this.tileBelow = hit;
            }
        }
        if (direction == -1) {
            return hit == 3;
        }
        return hit >= 3 && hit <= 4;
    }

    /**
     * Keeps this actor and SceneManager.sprites[0] from overlapping horizontally while their vertical
     * extents overlap, by placing the moving one against the other's edge.
     */
    private boolean pushOther() {
        if (!this.flags[3]) {
            return false;
        }
        Actor other = SceneManager.sprites[0];
        other.getBounds();
        this.getBounds();
        // Vertical overlap is tested in 24.8 units, with the pixel bounds shifted up to match.
        if (this.posY + (this.bounds[1] << 8) > other.posY + (other.bounds[3] << 8)) {
            return false;
        }
        if (this.posY + (this.bounds[3] << 8) < other.posY + (other.bounds[1] << 8)) {
            return false;
        }
        if (this.posX + (this.bounds[0] << 8) <= other.posX + (other.bounds[2] << 8)
                && other.posX + (other.bounds[0] << 8) <= this.posX + (this.bounds[2] << 8)) {
            // Summed velocity in pixels, used as the extra push when only one of the two moves.
            int xOverlap = other.velX + this.velX >> 8;
            // Both moving: sprite 0 is placed against this actor's near edge. Then each steps back
            // by its own velocity plus a shared shift of the speed difference, signed by the
            // slower one. With 3 px for this actor and -1 px for sprite 0, the shift is -2: this
            // actor loses 3 - 2 = 1 px and sprite 0 gains 1 + 2 = 3 px.
            if (other.velX != 0 && this.velX != 0) {
                if (this.isRightOf(other)) {
                    other.posX = this.posX + (this.bounds[0] << 8) - (other.bounds[2] << 8);
                } else {
                    other.posX = this.posX + (this.bounds[2] << 8) - (other.bounds[0] << 8);
                }
                int delta = Math.abs(Math.abs(other.velX) - Math.abs(this.velX) >> 8);
                if (other.velX == this.velX) {
                    return false;
                }
                int otherAbs = Math.abs(other.velX);
                int myAbs = Math.abs(this.velX);
                int slower = otherAbs < myAbs ? otherAbs : myAbs < otherAbs ? myAbs : otherAbs == myAbs ? this.velX : 0;
                int shift;
                if (otherAbs == slower) {
                    shift = other.velX > 0 ? delta : -delta;
                } else {
                    shift = this.velX > 0 ? delta : -delta;
                }
                this.posX -= this.velX + (shift << 8);
                other.posX -= other.velX + (shift << 8);
            } else if (other.velX != 0) {
                if (this.isRightOf(other)) {
                    other.posX = this.posX + (this.bounds[0] << 8) - (other.bounds[2] << 8);
                } else {
                    other.posX = this.posX + (this.bounds[2] << 8) - (other.bounds[0] << 8);
                }
                if (!this.isRightOf(other) && other.velX > 0 || this.isRightOf(other) && other.velX < 0) {
                    return false;
                }
                this.posX += this.velX + (xOverlap << 8);
            } else if (this.velX != 0) {
                if (other.isRightOf(this)) {
                    this.posX = other.posX + (other.bounds[0] << 8) - (this.bounds[2] << 8);
                } else {
                    this.posX = other.posX + (other.bounds[2] << 8) - (this.bounds[0] << 8);
                }
                if (!other.isRightOf(this) && this.velX > 0 || other.isRightOf(this) && this.velX < 0) {
                    return false;
                }
                other.posX -= other.velX + (-xOverlap << 8);
            }
        }
        // The result is false on every path; the effect lies in the changed positions.
        return false;
    }

    /**
     * A new kind switches SceneManager.anims and loads its image. saved* always takes the motion from
     * before setState(), which the jump attack restores. replaceSprite unloads the old image only
     * if no other actor uses that kind.
     */
    public final void setKind(int kind, int state, boolean replaceSprite) {
        // Same kind: only the state changes, and level and its image stay as they are.
        if (this.kind == kind) {
            this.savedVelX = this.velX;
            this.savedVelY = this.velY;
            this.savedAccelX = this.accelX;
            this.savedAccelY = this.accelY;
            this.setState(state, 1);
            return;
        }
        this.savedVelX = this.velX;
        this.savedVelY = this.velY;
        this.savedAccelX = this.accelX;
        this.savedAccelY = this.accelY;
        int previousKind = this.kind;
        this.kind = kind;
        // The old set's image is cleared before level switches, and only when
        // SceneManager.isTypeUnused() reports no other user of the old kind.
        if (replaceSprite && SceneManager.isTypeUnused(previousKind)) {
            GameCanvas.unloadHeroImage(previousKind);
            this.level.image = null;
        }
        this.level = SceneManager.anims[this.kind];
        // loadHeroImage() and then selectImage() prepare the new set's image before setState()
        // reads its frames and extras.
        this.facing = this.flags[0] ? -44 : 44;
        GameCanvas.loadHeroImage(this.kind);
        this.level.selectImage();
        this.setState(state, 1);
    }

    /**
     * An attack-chain move of the other actor puts this actor in the guard state. Zone 0 can guard
     * even while invulnTimer is running.
     */
    private void guardAgainst(Actor other) {
        if (this.isAttacking(other) && (this.invulnTimer == 0 || this.zone == 0)) {
            this.setKind(this.animGuard, this.stateGuard, false);
            this.guarding = true;
            // Entering the guard clears invulnTimer, so tryAttack() treats the guard as fully
            // blocking.
            this.invulnTimer = 0;
        }
    }

    /**
     * True when the other actor is in one of the attacks. It also resets this actor's stateTimer,
     * which keeps the guard state held.
     */
    private boolean isAttacking(Actor other) {
        if (other.kind != other.animAttack1 || other.state != other.stateAttack1) {
            if (other.kind != other.animAttack2 || other.state != other.stateAttack2) {
                if (other.kind != other.animAttack3 || other.state != other.stateAttack3) {
                    if (other.kind != other.animAttack4 || other.state != other.stateAttack4) {
                        if (other.kind != other.animJumpAttack || other.state != other.stateJumpAttack) {
                            return false;
                        }
                    }
                }
            }
        }
        this.stateTimer = 0;
        return true;
    }
}
