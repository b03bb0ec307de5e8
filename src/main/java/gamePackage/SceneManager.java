/*
 * Keeps the level's map records and turns them into actors only as they come near the 240x320
 * view. Each record gets a bounds rectangle during load. Most records then take an Actor from a
 * fixed pool of 50 the first time updateActors or restart finds them visible. clearScene returns
 * those pooled actors. updateActors runs every actor and then eases the camera toward the followed
 * actor; render draws them. The constructor must run before any allocation, because pool entries
 * stay null until it fills them.
 */
package gamePackage;

/**
 * Static scene state. The camera works in pixels, while actor positions are 24.8 fixed point and
 * need >> 8 to become pixels.
 */
public final class SceneManager {
	
	static int cameraX = 0;
	static int cameraY = 0;
	/**
	 * Size of the actor pool; pool, slotOwners, slotUsed and types are all sized by it.
	 */
	private static int capacity = 50;

	private static Actor[] pool = new Actor[capacity];
	/**
	 * Sprite index that owns each pool slot, or -1 when the slot is free.
	 */
	private static short[] slotOwners = new short[capacity];
	private static boolean[] slotUsed = new boolean[capacity];
	
	/**
	 * Indexed by map record. Entries 0 and 1, and records whose kind is 7, 25, 1, 23 or 30, get
	 * their own Actor in load. Any other entry is null until a pool actor is assigned.
	 */
	static Actor[] sprites;
	
	private static Actor overlay = new Actor();
	
	private static int spriteCount;
	static SpriteData[] anims;
	/**
	 * Working copy of the map bytes. originalRecords stays as loaded, and savedRecords is the
	 * snapshot that clearScene copies back.
	 */
	private static byte[] records;
	private static byte[] originalRecords;
	private static byte[] savedRecords;
	
	private static int[] recordOffsets;
	/**
	 * Per record, minX, minY, maxX and maxY: the record's position widened by 150 pixels each way.
	 */
	private static int[][] bounds;
	
	static int shakeX;
	static int shakeY;
	
	/**
	 * Kind byte of each record, in load order, read by isTypeUnused.
	 */
	private static int[] types = new int[capacity];
	public static int typeCount = 0;
	private static boolean dirty = false;
	private static int lastCameraX;
	private static int lastCameraY;
	static int cameraMinX;
	static int cameraMaxX;

	public SceneManager() {
		for (int i = 0; i < capacity; i++) {
			pool[i] = new Actor();
			slotOwners[i] = -1;
			slotUsed[i] = false;
		}
	}

	/**
	 * Takes the first free slot, marks it owned by index, resets the actor and reloads it from its
	 * record bytes. If all 50 slots are taken, actor stays null and the load call throws
	 * NullPointerException.
	 */
	private static Actor allocSprite(int index) {
		Actor actor = null;
		for (int slot = 0; slot < capacity; slot++) {
			if (slotUsed[slot] == false) {
				slotOwners[slot] = (short) index;
				slotUsed[slot] = true;
				pool[slot].reset();
				actor = pool[slot];
				break;
			}
		}

		sprites[index] = actor;
		actor.load(records, recordOffsets[index]);
		
		return actor;
	}

	/**
	 * Drops animation images and detaches pooled actors (index above 1, spriteId 0) without
	 * resetting them. It then marks every slot free.
	 */
	public static void reset() {
		int i;
		if (anims != null) {
			System.out.println("anim.length= " + anims.length);
			for (i = 0; i < anims.length; i += 1) {
				System.out.println("i1 = " + i);
				anims[i].image = null;
			}
		}
		if (sprites != null) {
			for (i = 0; i < spriteCount; i += 1) {
				if ((sprites[i] != null) && (i > 1)
						&& (sprites[i].spriteId == 0)) {
					sprites[i] = null;
				}
			}
		}
		for (i = 0; i < capacity; i++) {
			slotOwners[i] = -1;
			slotUsed[i] = false;
		}
	}

	/**
	 * Restores records and savedRecords from the loaded bytes before reloading each existing
	 * actor, so actors pick up pristine data. It then allocates newly visible records and snaps
	 * the camera onto sprites[12].
	 */
	public final void restart() {
		int i;
		for (i = 0; i < anims.length; i++) {
			anims[i].selectImage();
		}
		overlay.reset();
		sprites[0].reset();
		System.arraycopy(originalRecords, 0, records, 0, originalRecords.length);
		System.arraycopy(originalRecords, 0, savedRecords, 0, originalRecords.length);
		for (i = 0; i < spriteCount; i++) {
			Actor actor;
			
			if ((actor = sprites[i]) != null) {
				actor.load(records, recordOffsets[i]);
			}
		}
		
		
		for (i = 0; i < spriteCount; i++) {
			if ((isVisible(cameraX, cameraY, i)) && (sprites[i] == null)) {
				allocSprite(i);
			}
		}
		
		moveCamera(true, sprites[12]);
	}

	/**
	 * Builds one entry per complete 19-byte record; trailing bytes are ignored, so mapLength 400
	 * gives 21 records. The return value is always 0.
	 */
	public static int load(byte[] mapData, int mapLength) {
		originalRecords = new byte[mapLength];
		savedRecords = new byte[mapLength];
		records = new byte[mapLength];
		System.arraycopy(mapData, 0, records, 0, mapLength);
		System.arraycopy(records, 0, originalRecords, 0, mapLength);

		// each map record is 19 bytes long
		recordOffsets = new int[spriteCount = mapLength / 19];
		bounds = new int[spriteCount][];
		sprites = new Actor[spriteCount];
		int offset = 0;
		for (int i = 0; i < spriteCount; i++) {
			recordOffsets[i] = offset;
			if (i <= 1) {
				sprites[i] = new Actor();
			} else if ((records[i * 19] == 7)
					|| (records[i * 19] == 25)
					|| (records[i * 19] == 1)
					|| (records[i * 19] == 23)
					|| (records[i * 19] == 30)) {
				sprites[i] = new Actor();
				sprites[i].spriteId = 1;
			}
			bounds[i] = new int[4];
			// X is read at record byte 7 and Y at byte 9, so a record at x=500 spans 350..650
			// horizontally.
			bounds[i][0] = GameCanvas.readUShortAt(records, offset + 7) - 150;
			bounds[i][1] = GameCanvas.readUShortAt(records, offset + 9) - 150;
			bounds[i][2] = GameCanvas.readUShortAt(records, offset + 7) + 150;
			bounds[i][3] = GameCanvas.readUShortAt(records, offset + 9) + 150;
			types[typeCount] = records[offset];
			typeCount++;
			offset += 19;
		}
		return 0;
	}

	public static void render() {
		// Deferred indices of kind-30 actors; zero entries mark unused positions and are skipped.
		int topSprites[] = new int[20];
		int topCount = 0;
		// health boxes of sprites 0 and 6
		GameCanvas.drawHealthBox(
				(sprites[0].posX >> 8),
				383,
				 15*(15-(383-(sprites[0].posY >> 8))/15  )/15,
				 15*(15-(383-(sprites[0].posY >> 8))/15  )/15  );
		
		// Box size is 15*(15-(383-y)/15)/15 with integer division: y=383 gives 15 and y=323 gives
		// 11.
		GameCanvas.drawHealthBox(
				(sprites[6].posX >> 8),
				383,
				 15*(15-(383-(sprites[6].posY >> 8))/15  )/15,
				 15*(15-(383-(sprites[6].posY >> 8))/15  )/15  );
		
		Actor actor;
		
		// Walks from the last index down, so lower-index actors are drawn later and end up over
		// higher ones.
		for (int i = spriteCount - 1; i >= 0; i--) {
			if (((actor = sprites[i]) != null) && (actor.flags[3])) {
				
				if (sprites[i].kind == 30) {
					topSprites[topCount] = i;
					topCount++;
				} else {
					actor.draw(cameraX, cameraY);
				}
			}
		}
		
		// sprites of kind 30 are drawn on top of the others
		for (int i = 1; i <= topSprites.length; i++) {
			if ((topSprites[i - 1]!=0) && 
					((actor = sprites[topSprites[i - 1]]) != null) && (actor.flags[3])) {
				actor.draw(cameraX, cameraY);
			}
		}
		
		GameCanvas.graphics.setClip(0, 0, 240, 320);
	}

	/**
	 * Index 28 always counts as visible. Otherwise the 240x320 view at (x, y) must overlap the
	 * bounds. For bounds 350..650, camera x=100 reaches only 340 and fails, while x=120 reaches
	 * 360 and passes.
	 */
	private static boolean isVisible(int x, int y, int index) {
		if (index == 28) {
			return true;
		}
		if ((x <= bounds[index][2]) && (y <= bounds[index][3])
				&& (x + 240 >= bounds[index][0])
				&& (y + 320 >= bounds[index][1])) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the highest-index active actor other than the given one that collides with it.
	 * Actors whose data[3] is not 0, 1 or 2 are skipped; the result is null when none collides.
	 */
	static Actor findCollider(Actor actor) {
		for (int i = spriteCount - 1; i >= 0; i -= 1) {
			Actor currentSprite;
			if ((currentSprite = sprites[i]) != null) {
				if ((currentSprite.flags[3]) && (currentSprite != actor)) {
					if ((currentSprite.data[3] != 0) && (currentSprite.data[3] != 1)
							&& (currentSprite.data[3] != 2)) {
						continue;
					}
					if (actor.collidesWith(currentSprite)) {
						return currentSprite;
					}
				}
			}
		}
		return null;
	}

	public final void updateActors()
	{
		// Actors that become visible are allocated before they update; those leaving the view keep
		// their slot here.
		for (int i = spriteCount - 1; i >= 0; i--) {
			Actor actor = sprites[i];
			
			if ((isVisible(cameraX, cameraY, i)) && (actor == null)) {
				actor = allocSprite(i);
			}
			if (actor != null) {
				actor.update();
			}
		}
		
		moveCamera(false, sprites[GameCanvas.cameraTarget]);
	}

	/**
	 * True only when no record among the first spriteCount has this kind byte.
	 */
	public static boolean isTypeUnused(int type) {
		for (int i = 0; i < spriteCount; i++) {
			if (types[i] == type) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Camera step toward an offset. An offset no larger than the velocity is returned whole. A
	 * larger one has any same-direction velocity removed and is bucketed to 1, 2, 4 or 10.
	 * Velocity in the same direction is then added back. For deltaX=50 and velocity=5: 45 buckets
	 * to 10, giving 15.
	 */
	private static int dampStep(int deltaX, int velocity) {
		int i = deltaX;
		if (Math.abs(i) > Math.abs(velocity)) {
			if ((velocity != 0) && ((i / velocity) > 0)) {
				i -= velocity;
			}
			if (i > 0) {
				if (i < 3) {
					i = 1;
				} else if (i < 8) {
					i = 2;
				} else if (i < 32) {
					i = 4;
				} else {
					i = 10;
				}
				if (velocity > 0) {
					i += velocity;
				}
			} else {
				if (i > -2) {
					i = -1;
				} else if (i > -8) {
					i = -2;
				} else if (i > -32) {
					i = -4;
				} else {
					i = -10;
				}
				if (velocity < 0) {
					i += velocity;
				}
			}
		}
		return i;
	}

	/**
	 * Copies savedRecords back over records and frees every pooled actor with its slot, so
	 * updateActors rebuilds them from the restored bytes once they are visible. Records that own
	 * an Actor are left in place.
	 */
	static void clearScene(boolean isHero) {
		System.arraycopy(savedRecords, 0, records, 0,
				records.length);
		int i = 0;
		
		for (i = 0; i < spriteCount; i++) {
			if (!((sprites[i] == null) || (i <= 1) || (sprites[i].spriteId != 0))) {
				sprites[i] = null;
				for (int slot = 0; slot < capacity; slot++) {
					if (slotOwners[slot] == i) {
						slotOwners[slot] = -1;
						slotUsed[slot] = false;
					}
				}
			}
		}
		if (overlay != null) {
			overlay.flags[3] = false;
		}
		
	}

	private static void moveCamera(boolean snap, Actor heroTarget) {
		int targetX;
		int targetY;
		int desiredX;
		int desiredY;
		int stepX;
		int stepY;
		int minX;
		int otherMinX;
		
		targetX = heroTarget.posX >> 8;
		targetY = heroTarget.posY >> 8;
		// 120 and 160 are half the view size, which centres the target. For kinds below 27 the
		// value becomes an offset from the current camera.
		desiredX = targetX - 120;
		desiredY = targetY - 160;

		if (heroTarget.kind < 27) {
			desiredX -= cameraX;
			desiredY -= cameraY;
		}
		if (snap) {
			GameCanvas.cameraSnapped = true;
			
			cameraX += desiredX;
			cameraY += desiredY;
			
		} else {
			// Velocities are turned into pixels so dampStep compares them with the pixel offset.
			stepX = dampStep(desiredX, heroTarget.velX >> 8);
			stepY = dampStep(desiredY, heroTarget.velY >> 8);
			cameraY += stepY;
			
			cameraX += stepX;
			if (shakeX > 0) {
				shakeX -= 1;
			}
			if (shakeY > 0) {
				shakeY -= 1;
			}
		}
		
		if (cameraX < 0) {
			cameraX = 0;
		}
		
		// Sprites 0 and 6 have a left limit of 24 pixels while at y=383 and 36 otherwise.
		minX = 24;
		otherMinX = 24;
		if ((sprites[0].posY >> 8) != 383) {
			minX = 36;
		}
		if ((sprites[6].posY >> 8) != 383) {
			otherMinX = 36;
		}
		
		if ((sprites[0].posX >> 8) < minX) {
			sprites[0].posX = minX << 8;
		}
		
		if ((sprites[6].posX >> 8) < otherMinX) {
			sprites[6].posX = otherMinX << 8;
		}
		
		
		// Between the two horizontal ends, sprites 0 and 6 stay at least 40 pixels inside the
		// view. At the right end the margin becomes 24.
		if ((cameraX != 0)
				&& (cameraX != GameCanvas.tileCols[0] * GameCanvas.tileW - 240)) {
			if ((sprites[0].posX >> 8) < cameraX + 40) {
				sprites[0].posX = (cameraX + 40 << 8);
			}
			if ((sprites[6].posX >> 8) < cameraX + 40) {
				sprites[6].posX = (cameraX + 40 << 8);
			}
			if ((sprites[0].posX >> 8) > cameraX + 240 - 40) {
				sprites[0].posX = (cameraX + 240 - 40 << 8);
			}
			if ((sprites[6].posX >> 8) > cameraX + 240 - 40) {
				sprites[6].posX = (cameraX + 240 - 40 << 8);
			}
		}
		if (cameraX > GameCanvas.tileCols[0] * GameCanvas.tileW - 240) {
			cameraX = (GameCanvas.tileCols[0] * GameCanvas.tileW - 240);
			if ((sprites[0].posX >> 8) > cameraX + 240 - 24) {
				sprites[0].posX = (cameraX + 240 - 24 << 8);
			}
			if ((sprites[6].posX >> 8) > cameraX + 240 - 24) {
				sprites[6].posX = (cameraX + 240 - 24 << 8);
			}
		}
		if (cameraY < 0) {
			cameraY = 0;
		}
		
		if (cameraY > GameCanvas.tileRows[0] * GameCanvas.tileH - 320) {
			cameraY = (GameCanvas.tileRows[0] * GameCanvas.tileH - 320);
			// Sprite 0 is sent to (0,0) once it falls more than 64 pixels below the world's
			// bottom.
			if ((sprites[0].posY >> 8) - 64 > GameCanvas.tileRows[0]
					* GameCanvas.tileH) {
				sprites[0].posX = 0;
				sprites[0].posY = 0;
			}
		}

		// cameraMoved is true only when the camera moved since the previous call.
		if ((lastCameraX == cameraX) && (lastCameraY == cameraY)) {
			GameCanvas.cameraMoved = false;
		} else {
			GameCanvas.cameraMoved = true;
			lastCameraX = cameraX;
			lastCameraY = cameraY;
		}
	}

	/**
	 * The tile dimensions must be set first: cameraMaxX is the world width minus the 240-pixel
	 * view.
	 */
	public static void init() {
		cameraMinX = 0;
		cameraMaxX = GameCanvas.tileCols[0] * GameCanvas.tileW - 240;
		dirty = false;
	}
}
