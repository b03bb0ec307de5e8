/*
 * Wraps one image loaded from a resource and remembers where it was last drawn. A failed load
 * yields null, which makes the constructor throw NullPointerException at getWidth.
 */
package gamePackage;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteImage {
	private int posX;
	private int posY;
	private int width;
	private int height;
	private Image image = null;

	public SpriteImage() {
	}

	public SpriteImage(String resource) {
		if (this.image == null)
			this.image = loadImage(resource);
		this.width = this.image.getWidth();
		this.height = this.image.getHeight();
	}

	/**
	 * With no image it logs and draws nothing; otherwise the position is stored for getX and getY.
	 */
	public final void draw(Graphics g, int x, int y, int anchor) {
		if (this.image == null) {
			System.out.println("NULL Exception");
			return;
		}
		this.posX = x;
		this.posY = y;
		g.drawImage(this.image, x, y, anchor);
	}

	public final int getHeight() {
		return this.height;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getX() {
		return this.posX;
	}

	public final int getY() {
		return this.posY;
	}

	public final void release() {
		this.width = (this.height = this.posY = this.posX = 0);
		this.image = null;
	}

	private static Image loadImage(String name) {
		Image onLoad;
		try {
			onLoad = Image.createImage(name);
		} catch (Exception e) {
			onLoad = null;
		}
		return onLoad;
	}
}
