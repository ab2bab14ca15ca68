/*
 * Loads and draws sprite graphics in two forms: region frames cut from a shared Image, and
 * run-length packed frames decoded through 16-entry 4444 ARGB palettes. load reads a sprite's
 * header from a stream. Types 101 and 102 take packed pixels from a resource through loadResource;
 * other types read region and frame tables and share a lazily loaded image. draw picks drawPacked
 * or drawFrame by type, and both clip to a 128 by 160 area. The palette tables are static, and
 * buildPalette reads paletteTable, so a packed resource must load before any palette is built.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{
	public static Sprite[] sprites;
	/**
	 * Indexed by type minus 99, so only types 99 and 100 have a slot.
	 */
	public static Image[] images;
	public static Sprite activeSprite;
	private int type;
	private int imageIndex;
	/**
	 * Four unsigned bytes per region: source x, source y, width and height within the shared
	 * image.
	 */
	private byte[] regions;
	/**
	 * One array per frame with four bytes per part: region index, flip bits (bit 0 horizontal, bit
	 * 1 vertical), then signed x and y offsets.
	 */
	private byte[][] frames;
	/**
	 * Four bytes per packed frame: unsigned width and height, then signed x and y draw offsets.
	 */
	private byte[] frameBounds;
	private byte[] pixelData;
	/**
	 * Start of each packed frame within pixelData, read as ints and narrowed to short.
	 */
	private short[] pixelOffsets;
	private byte[][] pointData;
	/**
	 * Each packed byte keeps its palette index in the low pixelShift bits and a run count above
	 * them.
	 */
	public static int pixelShift;
	public static int pixelMask;
	/**
	 * Filled by the first packed resource only; later resources skip their copy.
	 */
	public static short[][] paletteTable;
	private static short[][] palettes;
	/**
	 * Decode target for one packed frame, so width times height must not exceed 1024, e.g. 32 by
	 * 32.
	 */
	private static short[] pixelBuffer;

	static
	{
		images = new Image[2];
		palettes = new short[26][16];
		pixelBuffer = new short[1024];
	}

	public final void load(DataInputStream dis)
		throws Exception
	{
		type = dis.readUnsignedShort();
		// Maps types 99 and 100 to image slots 0 and 1; packed types never use the index.
		imageIndex = type - 99;

		if (type == 102)
		{
			loadResource("/p.b");
			activeSprite = this;
			initPalettes();
		}
		else if (type == 101)
		{
			loadResource("/gk.b");
		}
		else
		{
			if (images[imageIndex] == null)
			{
				if (type == 99)
				{
					images[imageIndex] = Engine.loadImage(0);
				}
				else if (type == 100)
				{
					images[imageIndex] = Engine.loadImage(2);
				}
			}
			int regionCount = dis.readUnsignedByte();
			regions = new byte[regionCount * 4];

			for (int i = 0; i < regionCount; i++)
			{
				regions[i * 4] = (byte)dis.readUnsignedByte();
				regions[i * 4 + 1] = (byte)dis.readUnsignedByte();
				regions[i * 4 + 2] = (byte)dis.readUnsignedByte();
				regions[i * 4 + 3] = (byte)dis.readUnsignedByte();
			}
			int frameCount = dis.readUnsignedByte();
			frames = new byte[frameCount][];

			for (int i = 0; i < frameCount; i++)
			{
				// Two header bytes per frame are skipped unread.
				dis.skipBytes(2);

				int partCount = dis.readUnsignedByte();

				frames[i] = new byte[partCount * 4];

				for (int j = 0; j < partCount * 4; j++)
				{
					frames[i][j] = (byte)dis.readUnsignedByte();
				} 
			}
		}

		// Point data follows for every type, including packed types.
		int animCount = dis.readUnsignedByte();
		pointData = new byte[animCount][];

		for (int i = 0; i < animCount; i++)
		{
			dis.skipBytes(1);
			int pointCount = dis.readUnsignedByte();
			pointData[i] = new byte[pointCount * 2];
			dis.readFully(pointData[i], 0, pointCount * 2);
		}
	}
		
	private void loadResource(String resourcePath) throws Exception 
	{
		// String.class only serves to resolve the absolute resource path.
		DataInputStream stream = new DataInputStream(resourcePath.getClass().getResourceAsStream(resourcePath));
		stream.skipBytes(4);
		pixelShift = stream.readUnsignedByte();
		// Shift binds looser than subtraction, so shift 4 gives 255 >> 4 = 15, a four-bit index
		// mask.
		pixelMask = 255 >> 8 - pixelShift;
		int pixelDataLength = stream.readInt();
		int paletteCount = stream.readUnsignedByte();
		int paletteSize = stream.readUnsignedByte();
		if (paletteTable == null) 
		{
			paletteTable = new short[paletteCount][];
			for (int i = 0; i < paletteCount; i++) 
			{
				paletteTable[i] = new short[paletteSize];
				for (int j = 0; j < paletteSize; j++) 
				{
					short entry = (short)stream.readUnsignedShort();
					// An entry with a zero top nibble is fully transparent in 4444 ARGB, so it is
					// stored as plain 0.
					if ((entry & 0xF000) == 0) 
					{
						entry = 0;
					}
					paletteTable[i][j] = entry;
				}
			}
		} 
		else 
		{
			// Palettes already loaded: skip this file's copy
			for (int i = 0; i < paletteCount; i++) 
			{
				for (int j = 0; j < paletteSize; j++) 
				{
					stream.readUnsignedShort();
				}
			}
		}
		pixelData = new byte[pixelDataLength];
		stream.readFully(pixelData);
		int offsetCount = stream.readUnsignedShort();
		frameBounds = new byte[offsetCount * 4];
		stream.readFully(frameBounds);
		pixelOffsets = new short[offsetCount];
		for (int i = 0; i < offsetCount; i++) 
		{
			pixelOffsets[i] = (short)stream.readInt();
		}
		stream.close();
	}

	public static final void initPalettes()
	{
		buildPalette(0, 11, 0, 0, 0, 0, 0);
		buildPalette(1, 11, 4, 4, 4, 4, 0);
		buildPalette(2, 6, 6, 6, 6, 12, 15);
		buildPalette(3, 23, 23, 23, 23, 23, 23);
	}

	/**
	 * Fills a 16-entry palette from chosen sources by index range: 0-1 from bodySrc, 2-3 pantsSrc,
	 * 4-5 shoesSrc, 6-8 hairSrc, 9-12 skirtSrc, 13 always from palette 0, 14-15 accessorySrc. For
	 * buildPalette(2, 6, 6, 6, 6, 12, 15), entries 4-5 come from 12 and 14-15 from 15, the rest
	 * from 6.
	 */
	public static final void buildPalette(int destIndex, int bodySrc, int skirtSrc, int hairSrc, int pantsSrc, int shoesSrc, int accessorySrc)
	{
		palettes[destIndex][0] = paletteTable[bodySrc][0];
		palettes[destIndex][1] = paletteTable[bodySrc][1];
		System.arraycopy(paletteTable[pantsSrc], 2, palettes[destIndex], 2, 2);
		System.arraycopy(paletteTable[shoesSrc], 4, palettes[destIndex], 4, 2);
		System.arraycopy(paletteTable[hairSrc], 6, palettes[destIndex], 6, 3);
		System.arraycopy(paletteTable[skirtSrc], 9, palettes[destIndex], 9, 4);
		palettes[destIndex][13] = paletteTable[0][13];
		System.arraycopy(paletteTable[accessorySrc], 14, palettes[destIndex], 14, 2);
	}

	public static final int drawFlags(boolean flipH, boolean flipV)
	{
		int val = 0;

		if (flipH)
		{
			val = DirectGraphics.FLIP_HORIZONTAL;
		}

		if (flipV)
		{
			val |= DirectGraphics.FLIP_VERTICAL;
		}

		return val;
	}

	public static final void drawImage(Graphics g, Image img, int x, int y, int anchor)
	{
		g.drawImage(img, x, y, anchor);
	}

	public final void draw(Graphics g, int x, int y, boolean flipH, boolean flipV, int frameIndex, int paletteIndex)
	{
		if (type == 102 || type == 101)
		{
			drawPacked(g, x, y, flipH, flipV, frameIndex, paletteIndex);
		}
		else
		{
			drawFrame(g, x, y, flipH, flipV, frameIndex);
		}
	}

	public final void drawFrame(Graphics g, int x, int y, boolean flipH, boolean flipV, int frameIndex)
	{
		int trans = 0;
		byte[] frame = frames[frameIndex];
		int imgW = images[imageIndex].getWidth();
		int imgH = images[imageIndex].getHeight();

		for (int i = 0; i < frame.length; i += 4)
		{
			// Times four gives the region's entry offset in regions.
			int region = (frame[i] & 0xFF) << 2;
			int flags = (frame[i + 1] & 0xFF);
			int srcX = regions[region] & 0xFF;
			int srcY = regions[region + 1] & 0xFF;
			int w = regions[region + 2] & 0xFF;
			int h = regions[region + 3] & 0xFF;

			// Parts reaching past the image are trimmed, and parts left empty are skipped.
			if (srcX + w > imgW)
			{
				w = imgW - srcX;
			}

			if (srcY + h > imgH)
			{
				h = imgH - srcY;
			}

			if (w <= 0 || h <= 0)
			{
				continue;
			}

			// A part's own flip bits are XORed with the sprite flip, so a part flipped in the data
			// shows unflipped when the sprite flips too.
			boolean bH = flipH ^ (flags & 1) != 0;
			boolean bV = flipV ^ (flags & 2) != 0;
			int posX = x;
			int posY = y;

			if (flipH)
			{
				posX -= frame[i + 2];
			}
			else
			{
				posX += frame[i + 2];
			}
			if (flipV)
			{
				posY -= frame[i + 3];
			}
			else
			{
				posY += frame[i + 3];
			}

			// With flipH, offset 5 and width 10, the part spans x-15 to x-5, mirroring x+5 to
			// x+15.
			posX -= bH ? w : 0;
			posY -= bV ? h : 0;

			trans = 0;

			if (bH)
			{
				trans = DirectGraphics.FLIP_HORIZONTAL;
			}

			if (bV)
			{
				trans |= DirectGraphics.FLIP_VERTICAL;
			}

			int clipX = posX;
			int clipY = posY;
			int clipW = w;
			int clipH = h;

			if (clipY < 0)
			{
				clipH += clipY;
				clipY = 0;
			}

			if (clipY + clipH > 160)
			{
				clipH = 160 - clipY;
			}

			if (clipX < 0)
			{
				clipW += clipX;
				clipX = 0;
			}

			if (clipX + clipW > 128)
			{
				clipW = 128 - clipX;
			}

			// Resetting first lets clipRect narrow to just this part's rectangle, hiding the rest
			// of the sheet.
			g.setClip(0, 0, 128, 160);
			g.clipRect(clipX, clipY, clipW, clipH);

			if (trans == 0)
			{
				// The whole sheet is drawn so the region's top-left lands on posX, posY.
				g.drawImage(images[imageIndex], posX - srcX, posY - srcY, Graphics.LEFT | Graphics.TOP);
			}
			else
			{
				int drawX;
				int drawY;
				Image image = images[imageIndex];

				if ((trans & DirectGraphics.FLIP_HORIZONTAL) != 0)
				{
					// Mirroring moves the region's left edge to image width minus srcX minus w;
					// width 100, srcX 20, w 10 puts it at 70.
					drawX = posX - (image.getWidth() - srcX - w);
				}
				else
				{
					drawX = posX - srcX;
				}

				if ((trans & DirectGraphics.FLIP_VERTICAL) != 0)
				{
					drawY = posY - (image.getHeight() - srcY - h);
				}
				else
				{
					drawY = posY - srcY;
				}
				DirectGraphics dg = DirectUtils.getDirectGraphics(g);
				dg.drawImage(image, drawX, drawY, Graphics.LEFT | Graphics.TOP, trans);
			}
			g.setClip(0, 0, 128, 160);
		}
	}

	public final void drawPacked(Graphics g, int x, int y, boolean flipH, boolean flipV, int frameIndex, int paletteIndex) 
	{
		int transform = 0;

		if (flipH) 
		{
			transform = DirectGraphics.FLIP_HORIZONTAL;
		}

		int frameWidth = frameBounds[frameIndex * 4] & 0xFF;
		int frameHeight = frameBounds[frameIndex * 4 + 1] & 0xFF;
		byte xOffset = frameBounds[frameIndex * 4 + 2];
		byte yOffset = frameBounds[frameIndex * 4 + 3];

		// When flipped, the offset mirrors and the width is subtracted, so the frame's right edge
		// sits at x minus xOffset.
		int drawX = x + (!flipH ? xOffset : -frameWidth - xOffset);
		int drawY = y + yOffset;

		int i = 0;
		int totalPixels = frameWidth * frameHeight;
		int dataOffset = pixelOffsets[frameIndex];
		short[] palette = palettes[paletteIndex];

		// Run-length decode: high bits hold the run length, low bits the palette index
		while (i < totalPixels) 
		{
			// Shift 4 and byte 0x23 give count 2 and index 3; the inclusive loop writes count plus
			// one pixels, here three.
			int value = pixelData[dataOffset++] & 0xFF;
			int count = value >> pixelShift;
			short color = palette[value & pixelMask];

			for (int j = i + count; i <= j; i++) 
			{
				pixelBuffer[i] = color;
			}
		}

		g.setClip(0, 0, 128, 160);
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		// Only horizontal flip is passed for packed frames; rows are read frameWidth entries
		// apart.
		dg.drawPixels(pixelBuffer, true, 0, frameWidth, drawX, drawY, frameWidth, frameHeight, transform, DirectGraphics.TYPE_USHORT_4444_ARGB);
		Engine.flush();
	}

	public final int getPointX(int pid, int index)
	{
		// Two bytes per point: X is the top seven bits of the second byte; Y is the first byte
		// plus that byte's low bit as bit 8. Bytes 0x10, 0x21 give X 16, Y 272.
		return (pointData[pid][(index << 1) + 1] & 0xFF) >> 1;
	}

	public final int getPointY(int pid, int index)
	{
		return (pointData[pid][index << 1] & 0xFF) + ((pointData[pid][(index << 1) + 1] & 1) << 8);
	}

	public final int getPointCount(int pid)
	{
		return pointData[pid].length >> 1;
	}
}
