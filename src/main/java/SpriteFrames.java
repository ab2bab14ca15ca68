/*
 * Loads and draws sprite frames in two forms. Ids 157–159 build each frame from rectangles cut out
 * of a shared image. Id 160 decodes run-length frames through a palette-derived color table into a
 * 4444 ARGB pixel buffer. load reads the per-sprite stream and draw picks the path by frameId. The
 * palette, colorTable, pixelBuffer, bitDepth and bitMask are static and shared, so the palette
 * must be loaded before initColorTable runs.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteFrames
{
	public static SpriteFrames[] instances;
	/**
	 * Shared image cache indexed by frameId - 157, so ids 157, 158 and 159 use slots 0, 1 and 2;
	 * each image is created once and reused by every instance with that id.
	 */
	public static Image[] frameImages = new Image[6];
	/**
	 * Set only by the id-160 instance whose load first fills the palette.
	 */
	public static SpriteFrames activeInstance;

	/**
	 * drawRuns applies the shadow overlay only when this equals 1.
	 */
	public int paletteMode;

	private int frameId;
	private int frameIndex;

	private short frameWidth;
	private short frameHeight;

	/**
	 * Four shorts per part: x and y inside the image, then width and height.
	 */
	private short[] partRects;

	/**
	 * One array per frame, in groups of four shorts: part index, flip flags (bit 0 horizontal, bit
	 * 1 vertical), x offset and y offset.
	 */
	private short[][] partLists;

	/**
	 * Four bytes per frame: width and height, read unsigned, then x and y offsets, read signed.
	 */
	private byte[] frameBounds;
	private byte[] runData;

	private int[] runOffsets;	// offset to each frame in runData array

	// *** mask info, only loaded for resource 3
	private short[] maskIndex;	// start offset in maskData for each frame, -1 if none
	private byte[] maskData;
	// ***

	private Image[] cachedImages;
	private Image[] cachedAlphaImages;

	public short[][] frameParts;



	/**
	 * Static, so it holds the value from the last resource loaded; run decoding relies on every
	 * run resource sharing it.
	 */
	private static int bitDepth;
	private static int bitMask;

	public static short[] palette;
	/**
	 * Row is chosen by the low seven bits of the draw mode; initColorTable fills rows 0 to 5.
	 */
	private static short[][] colorTable = new short[50][32];
	/**
	 * Scratch buffer reused by every drawRuns call; a frame's width times height must not exceed
	 * 1560.
	 */
	private static short[] pixelBuffer = new short[1560];
	// special color row modes
	static final int
		CLR_TRANSPARENT = -1,
		CLR_LIGHT_TEXT = -2,
		CLR_DARK_TEXT = -3;

	public final void load(DataInputStream input) throws Exception
	{
		int j, k;

		frameId = input.readUnsignedShort();
		frameIndex = frameId - 157;
		if(frameId == 160)
		{
			// The first id-160 load reads resource 9 together with its palette, then builds the
			// color table; later loads read resource 3 and skip the palette entries.
			if(palette == null)
			{
				loadResource(Engine.resourceNames[9]);
				activeInstance = this;
				initColorTable();
			}
			else loadResource(Engine.resourceNames[3]);
		}
		else
		{
			if(frameImages[frameIndex] == null)
			{
				if(frameId == 157) frameImages[frameIndex] = Image.createImage(Engine.resourceNames[22]);
				else if(frameId == 158) frameImages[frameIndex] = Image.createImage(Engine.resourceNames[23]);
				else if(frameId == 159) frameImages[frameIndex] = Image.createImage(Engine.resourceNames[24]);
			}
			frameWidth = (short) frameImages[frameIndex].getWidth();
			frameHeight = (short) frameImages[frameIndex].getHeight();
			int pr_len = input.readUnsignedShort();
			partRects = new short[pr_len * 4];
			for(j = 0; j < pr_len; j++)
			{
				// Coordinates are read as unsigned shorts and sizes as unsigned bytes, so each
				// part is at most 255 by 255 pixels.
				partRects[j * 4] = (short)input.readUnsignedShort();
				partRects[j * 4 + 1] = (short)input.readUnsignedShort();
				partRects[j * 4 + 2] = (short)input.readUnsignedByte();
				partRects[j * 4 + 3] = (short)input.readUnsignedByte();
			}
			int n1 = input.readUnsignedShort();
			partLists = new short[n1][];
			for(j = 0; j < n1; j++)
			{
				input.skipBytes(2);
				int n2 = input.readUnsignedByte();
				partLists[j] = new short[n2 * 4];
				for(k = 0; k < n2 * 4; k++)
					partLists[j][k] = (short)input.readUnsignedShort();

			}
		}
		int fl_len = input.readUnsignedShort();
		frameParts = new short[fl_len][];
		for(j = 0; j < fl_len; j++)
		{
			input.skipBytes(1);
			int cl_len = input.readUnsignedByte();
			frameParts[j] = new short[cl_len];
			for(k = 0; k < cl_len; k++)
			{
				int b1 = input.readUnsignedByte();
				int b2 = input.readUnsignedByte();
				// The low byte comes first here, unlike the big-endian reads of DataInputStream
				// elsewhere in the stream.
				frameParts[j][k] = (short)((b2 << 8) + b1);
			}
		}
	}

	private void loadResource(String name) throws Exception
	{
		int i;

		int
			count,
			paletteCount,
			frame,
			maskFrame,
			row;

		DataInputStream input = new DataInputStream(name.getClass().getResourceAsStream(name));
		input.skipBytes(4);

		// parse resources header for reading palette and frame data
		bitDepth = input.readUnsignedByte();

		// Keeps the low bitDepth bits; for example, a depth of 5 gives 0xFF >> 3 = 0x1F.
		bitMask = 0xFF >> (8 - bitDepth);
		count = input.readInt();
		paletteCount = input.readUnsignedByte();
		input.skip(1);
		if(palette == null)
		{
			palette = new short[paletteCount * 32];
			for(row = 0; row < paletteCount; row++)
			{
				for(i = 0; i < 32; i++)
				{
					int c;
					c = (short)input.readUnsignedShort();
					// colors without alpha become fully transparent
					if((c & 0xF000) == 0) c = 0;
					palette[row * 32 + i] = (short)c;
				}
			}
		}
		else
		{
			// palette already loaded: skip its entries
			for(row = 0; row < paletteCount; row++)
			{
				for(i = 0; i < 32; i++)
				{
					input.readUnsignedShort();
				}
			}
		}
		runData = new byte[count];
		input.readFully(runData);
		count = input.readUnsignedShort();
		frameBounds = new byte[4 * count];
		input.readFully(frameBounds);
		runOffsets = new int[count];
		for(frame = 0; frame < count; frame++)
			runOffsets[frame] = input.readInt();

		// This is a reference comparison, so it matches only when load passes the same String
		// object from Engine.resourceNames[3].
		if(name == Engine.resourceNames[3])
		{
			maskIndex = new short[count];
			for(maskFrame = 0; maskFrame < count; maskFrame++)
				maskIndex[maskFrame] = (short)input.readShort();

			maskData = new byte[input.readShort()];
			input.readFully(maskData);
		}
		input.close();
	}
	public static final void initColorTable()
	{
		buildColorRow(0, 19, 0, 0, 0, 0, 0);
		buildColorRow(1, 19, 4, 4, 4, 4, 0);
		buildColorRow(2, 6, 6, 6, 6, 6, 6);
		buildColorRow(3, 22, 22, 22, 22, 22, 22);
		buildColorRow(4, 21, 21, 21, 21, 21, 21);
		buildColorRow(5, 20, 20, 20, 20, 20, 20);
	}
	/**
	 * Fills one 32-entry row from palette rows. mainColor covers indices 0–1, 10–20 and 30–31 and
	 * outlineColor covers 2–9. sec2, sec1, sec3 and sec4 then cover 21–23, 24–29, 13–17 and 18–20.
	 * The sec3 and sec4 writes come last, so they overwrite main's entries 13–20. For example, row
	 * 1 takes 0–1, 10–12 and 30–31 from palette row 19, and 2–17 and 21–29 (apart from 10–12) from
	 * row 4.
	 */
	public static final void buildColorRow(int r, int mainColor, int outlineColor, int sec1, int sec2, int sec3, int sec4)
	{
		int i;
		if(mainColor == CLR_TRANSPARENT)
		{
			for(i = 0; i < 32; i++) colorTable[r][i] = (short)0xF000;

			// Index 31 is left fully transparent in the special rows.
			colorTable[r][0x1F] = 0;
			return;
		}
		if(mainColor == CLR_DARK_TEXT)
		{
			for(i = 0; i < 32; i++) colorTable[r][i] = (short)0xF555;

			colorTable[r][0x1F] = 0;
			return;
		}
		if(mainColor == CLR_LIGHT_TEXT)
		{
			for(i = 0; i < 32; i++) colorTable[r][i] = (short)0;

		}
		else
		{
			for(i = 0; i < 2; i++) colorTable[r][i] = palette[mainColor * 32 + i];

			for(i = 0xA; i < 0x15; i++) colorTable[r][i] = palette[mainColor * 32 + i];

			for(i = 0x1E; i < 32; i++) colorTable[r][i] = palette[mainColor * 32 + i];

		}
		for(i = 2; i < 0xA; i++) colorTable[r][i] = palette[outlineColor * 32 + i];

		for(i = 21; i < 24; i++) colorTable[r][i] = palette[sec2 * 32 + i];

		for(i = 24; i < 30; i++) colorTable[r][i] = palette[sec1 * 32 + i];

		for(i = 13; i < 18; i++) colorTable[r][i] = palette[sec3 * 32 + i];

		for(i = 18; i < 21; i++) colorTable[r][i] = palette[sec4 * 32 + i];

	}

	/**
	 * The returned values match the MIDP Sprite transforms: 2 is mirror, 1 is mirror rotated 180
	 * (a vertical flip), and 3 is rotate 180 (both flips).
	 */
	public static final int flipMode(boolean h, boolean v)
	{
		if(h)
			if(v) return 3;
			else	return 2;
		if(v)	return 1;
		else	return 0;
	}

	/**
	 * Clips to the destination rectangle. Without a transform, it draws the whole image shifted so
	 * that the source region lands at x, y.
	 */
	public static final void drawClipped(Graphics g, Image img, int x1, int y1, int w, int h, int transform, int x, int y, int anchor)
	{
		g.setClip(x, y, w, h);
		if(transform == 0) g.drawImage(img, x - x1, y - y1, 0);
		else g.drawRegion(img, x1, y1, w, h, transform, x, y, 0);
	}

	public final void draw(Graphics g, int x, int y, boolean h, boolean v, int frame_id, int p_mode)
	{
		if(frameId == 160)
		{

			drawRuns(g, x, y, h, v, frame_id, p_mode);
			return;
		}
		drawParts(g, x, y, h, v, frame_id);
	}

	private void drawParts(Graphics g, int x, int y, boolean h, boolean v, int frm_id)
	{
		Image img = frameImages[frameIndex];
		short[] pl = partLists[frm_id];
		for(int i = 0; i < pl.length; i += 4)
		{
			// Each part takes four entries in partRects, so its index is multiplied by 4.
			int index = (pl[i] & 0xFFFF) << 2;
			int flags = (pl[i + 1] & 0xFFFF);
			int x0 = partRects[index];
			int y0 = partRects[index + 1];
			int w = partRects[index + 2];
			int h0 = partRects[index + 3];
			if(x0 + w > frameWidth) w = frameWidth - x0;
			if(y0 + h0 > frameHeight) h0 = frameHeight - y0;
			if(w <= 0 || h0 <= 0) continue;
			// The part's own flip flags are XORed with the requested flip.
			boolean h1 = h ^ (flags & 1) != 0;
			boolean v1 = v ^ (flags & 2) != 0;
			int x2 = x;
			int y2 = y;
			if(h) x2 -= pl[i + 2];
			else x2 += pl[i + 2];
			if(v) y2 -= pl[i + 3];
			else y2 += pl[i + 3];
			// Example: x = 100, h set, offset 10, width 20, no part flag. x2 goes 100 → 90 → 70,
			// so the mirrored part covers 70–89.
			if(h1) x2 -= w;
			if(v1) y2 -= h0;
			int flip = flipMode(h1, v1);
			// Culls parts that lie off the 176×220 screen, then clips the rest to it.
			if(x2 + w >=0 && x2 < 176 && y2 + h0 >=0 && y2 < 220)
			{
				int tx = x2;
				int ty = y2;
				int tw = w;
				int th = h0;
				if(ty < 0)
				{
					th += ty - 0;
					ty = 0;
				}
				if(ty + th > 220) th = 220 - ty;
				if(tx < 0)
				{
					tw += tx - 0;
					tx = 0;
				}
				if(tx + tw > 176) tw = 176 - tx;
				g.setClip(tx, ty, tw, th);
				if(flip == 0)
				{
					 g.drawImage(img, x2 - x0, y2 - y0,  Graphics.TOP | Graphics.LEFT);
				}
				else drawClipped(g, img, x0, y0, w, h0, flip, x2, y2, 0);
			}

		}

		// Restores the full-screen clip that each part changed.
		g.setClip(0, 0, 176, 220);
	}
	private void drawRuns(Graphics g, int x, int y, boolean h, boolean v, int frame_id, int mode)
	{
		int
			cnt,
			run,
			colorIndex,
			end,
			mask,
			pos,
			src,
			total,
			xor;

		short[] clrTab;

		// mode: (MSB) 1 show shadow; (rest) color table row
		boolean shadow = (mode & 0x80) != 0;
		mask = mode & (~0x80);
		int w = frameBounds[frame_id * 4] & 0xFF;
		int h1 = frameBounds[frame_id * 4 + 1] & 0xFF;
		int x1 = frameBounds[frame_id * 4 + 2];
		int y0 = frameBounds[frame_id * 4 + 3];
		xor = 0;
		if(h)
		{
			// horizontal flip
			xor |= 8192;
			// Mirrors the offset: with x1 = 3 and w = 20, the frame starts 23 pixels left of x.
			x += -w - x1;
		}
		else x += x1;
		y += y0;

		if(x + w < 0 || x >= 176 || y + h1 < 0 || y >= 220) return;

		pos = 0;
		total = w * h1;
		short[] pixels = pixelBuffer;

		src = runOffsets[frame_id];
		clrTab = colorTable[mask] ;
		// each run byte: repeat count in the high bits, color index in the low bitDepth bits
		while(pos < total)
		{
			run = runData[src++] & 0xFF;
			// Example with bitDepth 5: byte 0x43 gives cnt 2 and color index 3.
			cnt = run >> bitDepth;
			colorIndex = run & bitMask;
			end = pos + cnt;
			// The <= test writes cnt + 1 pixels per run, so a zero count still writes one pixel.
			while(pos <= end)
			{
				pixels[pos++] = clrTab[colorIndex];
			}
		}
		if(paletteMode == 1)
			if(shadow && maskIndex[frame_id] != -1)	// shadow
			{
				int offset = maskIndex[frame_id];
				int x2 = Engine.maskOffset(maskData, offset);
				// Pixel bytes start two bytes past the mask entry's start.
				offset += 2;
				for(src = 0; src < 5; src++)
				{
					for(pos = 0; pos < 5; pos++)
						pixels[x2++] = (short)clrTab[maskData[offset++]];

					// Moves from the end of a 5-pixel row to the same column on the next frame
					// row.
					x2 += w - 5;
				}
			}
		// 4444 ARGB pixel format
		Engine.renderer.drawPixels(pixels, true, 0, w, x, y, w, h1, xor, 4444);
	}

	public final void releaseImages()
	{
		if(cachedImages == null) return;
		// Assumes cachedAlphaImages is at least as long as cachedImages whenever cachedImages is
		// set.
		for(int i = cachedImages.length - 1; i >= 0; i--)
		{
			cachedImages[i] = null;
			cachedAlphaImages[i] = null;
		}

		cachedImages = null;
		cachedAlphaImages = null;
	}
}
