/*
 * Parses one animation set from a stream. The set holds an image type, four-byte entries, frames
 * of four-byte parts with an 8-byte header each, and actions with byte pairs, a flag and up to
 * four extra shorts. load tallies and returns the bytes consumed. selectImage maps the type to one
 * of GameCanvas's images.
 */
package gamePackage;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class SpriteData {

	Image image;
	private int type = -1;
	byte data[];
	byte frameData[];
	byte frames[][];
	byte pairs[][];
	byte sizes[];
	private byte flags[];
	short extras[];

	public final int load(InputStream in) {

		type = GameCanvas.readUnsignedShort(in);
		int count = GameCanvas.readUnsignedShort(in);

		data = new byte[count << 2];

		int read = 4 + GameCanvas.readBytes(in, data, 0, count << 2);

		int frameCount = GameCanvas.readUnsignedShort(in);
		read += 2;

		byte header[] = new byte[frameCount << 3];

		frameData = header;

		byte body[][] = new byte[frameCount][];

		frames = body;

		for (int i = 0; i < frameCount; i++) {
			
			// Byte before each frame's part count is read and discarded.
			GameCanvas.readByte(in);
			int size = GameCanvas.readByte(in);
			read += 2;

			body[i] = new byte[size << 2];
			read += GameCanvas.readBytes(in, body[i], 0, size << 2);
			// Frame i's 8 header bytes go to frameData starting at i*8.
			read += GameCanvas.readBytes(in, header, i << 3, 8);
		}

		int actionCount = GameCanvas.readUnsignedShort(in);
		read += 2;
		sizes = new byte[actionCount];
		pairs = new byte[actionCount][];
		flags = new byte[actionCount];

		this.extras = new short[actionCount << 2];

		for (int i = 0; i < actionCount; i++)
		{
			int length = GameCanvas.readByte(in);
			int pairCount = GameCanvas.readByte(in);
			read += 2;

			sizes[i] = (byte) pairCount;
			pairs[i] = new byte[pairCount << 1];

			read += GameCanvas.readBytes(in, pairs[i], 0, pairCount << 1);
			flags[i] = (byte) GameCanvas.readByte(in);
			read++;
			// remaining bytes of the record hold up to four extra shorts
			int extraCount = (length - 1 - (pairCount << 1) - 1) / 2;
			int j = 0;
			
			while (j < extraCount) {
				int slot = j++;
				int value = GameCanvas.readUnsignedShort(in);
				read += 2;
				extras[(i << 2) + slot] = (short) value;
			}
		}

		return read;
	}

	/**
	 * Types 0..5 pick an image, while other types leave the current image; it always returns true.
	 */
	final boolean selectImage() {
		
		switch (this.type)
		{
		case 0:
			this.image = GameCanvas.hero0Image;
			break;

		case 1:
			this.image = GameCanvas.ceoImage;
			break;

		case 2:
			this.image = GameCanvas.hero1Image;
			break;

		case 3:
			this.image = GameCanvas.hero2Image;
			break;

		case 4:
			this.image = GameCanvas.hero3Image;
			break;

		case 5:
			this.image = GameCanvas.hero4Image;
			break;

		default:
			break;
		}
		
		return true;
	}

	/**
	 * First byte of pair rectCount in action operation, or -1 when either index is out of range;
	 * stored bytes are signed, so valid values may also be negative.
	 */
	public final int getFrameValue(int operation, int rectCount) {
		if (operation < 0 || operation >= sizes.length)
			return -1;
		if (rectCount < 0 || rectCount >= sizes[operation])
			return -1;

		return pairs[operation][rectCount << 1];
	}
}
