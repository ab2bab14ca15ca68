/*
 * Stand-in for the Nokia UI API class of this name, which no package registry serves.
 * Only the members that the game calls, drawing for real on the MIDP 2 Graphics it wraps:
 * flipped images through drawRegion, and ARGB 4444 pixels through an RGB image.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics
{
	public static final int FLIP_HORIZONTAL = 8192;
	public static final int FLIP_VERTICAL = 16384;
	public static final int TYPE_USHORT_4444_ARGB = 4444;

	private final Graphics g;

	DirectGraphics(Graphics g)
	{
		this.g = g;
	}

	/** The MIDP 2 transform for a flip manipulation: both flips are a half turn. */
	private static int transform(int manipulation)
	{
		boolean h = (manipulation & FLIP_HORIZONTAL) != 0;
		boolean v = (manipulation & FLIP_VERTICAL) != 0;
		if (h && v)
		{
			return Sprite.TRANS_ROT180;
		}
		if (h)
		{
			return Sprite.TRANS_MIRROR;
		}
		return v ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE;
	}

	public void drawImage(Image img, int x, int y, int anchor, int manipulation)
	{
		if (anchor == 0)
		{
			anchor = Graphics.TOP | Graphics.LEFT;
		}
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform(manipulation), x, y, anchor);
	}

	/** Draws width x height pixels of ARGB 4444 colour; alpha 0 is transparent when asked. */
	public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
			int x, int y, int width, int height, int manipulation, int format)
	{
		int[] rgb = new int[width * height];
		boolean flipH = (manipulation & FLIP_HORIZONTAL) != 0;
		boolean flipV = (manipulation & FLIP_VERTICAL) != 0;
		for (int row = 0; row < height; row++)
		{
			for (int col = 0; col < width; col++)
			{
				int p = pixels[offset + row * scanlength + col] & 0xFFFF;
				int a = transparency ? (p >> 12) & 15 : 15;
				int argb = (a * 17) << 24 | ((p >> 8) & 15) * 17 << 16 | ((p >> 4) & 15) * 17 << 8 | (p & 15) * 17;
				int dx = flipH ? width - 1 - col : col;
				int dy = flipV ? height - 1 - row : row;
				rgb[dy * width + dx] = argb;
			}
		}
		// Through an image, which the host clips and blends; its drawRGB does neither.
		g.drawImage(Image.createRGBImage(rgb, width, height, true), x, y, Graphics.TOP | Graphics.LEFT);
	}
}
