/*
 * Runs the whole game on one full-screen canvas. A thread calls run, which repaints and then
 * waits, so frames start no sooner than 90 ms apart. paint does a frame's input, logic and drawing
 * by switching on screenState. The start-up states 8, 13, 14, 10 and 9 load resources a few per
 * frame, pick a language and sound setting, and show a splash. State 2 hands menu pages to
 * drawMenuScreen by currentScreen, and state 4 steps and draws the match. Nearly all state is
 * static and shared: key masks latched at the start of paint, the paint Graphics kept in graphics
 * for every drawing helper, and the team, tournament, camera and tile fields, with the tournament
 * stored in a record store between rounds.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Canvas that also serves as the frame loop's Runnable. Apart from the entry points called by the
 * platform (run, paint, the key and visibility callbacks) its members are static and work on
 * shared static state.
 */
public final class Engine extends Canvas implements Runnable {


	/**
	 * Full-screen mode is requested here and again at the start of every paint; the layout code
	 * throughout assumes a 128 x 160 area starting at the origin.
	 */
	public Engine() {
		setFullScreenMode(true); 
	}

    /**
     * Projects a world point given in fixed point with 8 fractional bits onto map pixels and
     * leaves the result in projectedX and projectedY, so callers must read those right after the
     * call and before any other projectPoint. The horizontal scale grows with y, which gives the
     * perspective, and z lifts the point by z >> 8 pixels. Example: (0, 0, 0) gives 452, 260; x =
     * 25600 at y = 0 scales by 349 + 29 = 378 and gives 452 + 71 = 523.
     */
    public static final void projectPoint(int x, int y, int z) {
        projectedX = 452 + ((349 + (58 * (y + 0x15000) / 672 >> 8)) * x / 528 >> 8);
        projectedY = 260 + (179 * y / 336 >> 8) - (z >> 8);
    }
	
	/**
	 * Frame loop: each pass paints one frame synchronously and then yields until 90 ms after the
	 * pass began, giving at most about 11 frames a second. While paused (set by hideNotify) it
	 * only yields, and ticks does not advance. When quit clears running the loop ends and the
	 * MIDlet is destroyed from this thread.
	 */
	public final void run() {
		for (; running; ) {
			if (paused) {
				Thread.yield();
				continue;
			}
			
			// The deadline is taken before painting, so a slow frame eats into the wait instead of
			// adding to it; a frame longer than 90 ms skips the wait entirely.
			long frameEnd = System.currentTimeMillis() + 90L;

			// Render
			repaint();
			// serviceRepaints blocks until paint has finished, so the whole frame's logic has run
			// before the wait starts.
			serviceRepaints();

			// Wait for next frame
			while (System.currentTimeMillis() < frameEnd) {
				Thread.yield();
			}
			// ticks counts finished frames; drawHud uses it to refresh the clock every fourth
			// frame and to blink the newest penalty mark.
			++ticks;
		}

		// Runs once the loop has ended, on this same thread.
		StarletFootball.instance.destroyApp(true);
		StarletFootball.instance = null;
	}

	/**
	 * Stops any playing sound, ignoring errors from the sound API, and clears running. run notices
	 * this at the top of its next pass, so the frame that called quit still completes.
	 */
	public static final void quit() {
		try {
			stopSound();
		}
		catch (Exception e) {
			;
		}
		running = false;
	}

	/**
	 * Switches the top-level state read by paint and restarts stateTimer, which paint counts up
	 * once per frame, so states timed in frames count from 0. Some states prepare resources: 2
	 * makes the kit-preview unit on sprite 0 for page 208, 4 drops it and flags the clock and
	 * player info for redrawing, and 9 loads splash image 4, which works only while the image
	 * archive is still loaded.
	 */
	public static final void setScreen(int screen) {
		screenState = screen;
		stateTimer = 0;
		if (screen == 2) {
			kitPreview = new Unit();
			kitPreview.sprite = Sprite.sprites[0];
			return;
		}
		if (screen == 4) {
			kitPreview = null;
			clockDirty = true;
			selectionChanged = true;
			return;
		}
		if (screen == 9 && splashImage == null) {
			splashImage = loadImage(4);
		}
	}

	/**
	 * Runs one whole frame: latches input, draws and updates the state named by screenState, then
	 * advances stateTimer and applies deferred key releases. An exception is printed and
	 * swallowed; that frame then skips the stateTimer step and the release clearing, leaving both
	 * for the next frame.
	 */
	protected final void paint(Graphics g) {
        setFullScreenMode(true);
		try {
			graphics = g; 
			// Must run before any anyKeyPressed test in this frame: it turns keys that went down
			// since the last frame into keysPressed.
			updateKeys();
			g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			switch (screenState) {
				case 2:
					drawMenuScreen();
					break;
				case 3:
					// One-shot state: the match is built and state 4 entered on the same frame,
					// and the first match frame is drawn by the next paint.
					setupMatch();
					stopSound();
					setScreen(4);
					break;
				case 4:
					// With cheat mode on, the debug overlay can take the frame; while it is open
					// the match neither advances nor draws.
					if (cheatEnabled) {
						updateDebugMenu();
						if (debugMenuOpen) {
							break;
						}
					}
					// Order matters: the clock and entities move first, the camera then follows
					// their new positions, and the tiles are drawn at that camera position before
					// anything is drawn on top of them.
					updateTimer();
					updateEntities();
					updateCamera(false);
					drawTiles(cameraX, cameraY);
					drawPitchLines();
					// The selection and receiver cursors are drawn in gameType 0, 1 and 2,
					// whenever matchPhase is not 4, and otherwise only once World.tickIndex
					// reaches 10010.
					if (World.gameType == 0 || World.gameType == 1 || World.gameType == 2 || World.matchPhase != 4 || World.tickIndex >= 10010) {
						Stage.selectionCursor.draw(g, cameraX, cameraY, Unit.selectedUnit); 
						Stage.receiverCursor.draw(g, cameraX, cameraY, World.receiver);
					}
					resetClip();
					// drawingWorld is true only for this in-match call, which is what lets
					// drawEntities advance animations; redrawing the frozen match behind menus
					// leaves it false, so that picture stays still.
					drawingWorld = true;
					g.setClip(0, 0, 128, 160);
					drawEntities();
					drawingWorld = false;
					resetClip();
					drawHud();
					// These flags mark the one frame on which drawHud rebuilds the clock text and
					// looks up the player name; they are cleared only after the HUD has used them.
					if (clockDirty) {
						clockDirty = false;
					}
					if (selectionChanged) {
						selectionChanged = false;
					}
					updatePowerBar();
					// Soft key mask 8192 (key code -6) pauses: the menu state takes over with page
					// 217 and the frozen match behind it.
					if (anyKeyPressed(8192)) {
						setScreen(2);
						enterScreen(217);
						pauseRequested = true;
					}
					break;
				case 8:
					// Loading is spread over frames 2..20 so the title image stays on screen
					// between steps. loadImageData must come first, because loadImage returns
					// null without it.
					if (titleImage == null) {
						loadImageData();
						titleImage = loadImage(3);
					} else {
						g.setColor(0);
						g.fillRect(0, 0, 128, 160);
						g.drawImage(titleImage, 64, 50, Graphics.TOP | Graphics.HCENTER);
					}
					// stateTimer counts frames since this state was entered; the image archive and
					// title load at frame 0. Game data must load before loadText runs on the
					// language page, loadPlayerData must run before anything reads dataBuffer, and
					// the back buffer must exist before tiles are drawn. The remaining frames keep
					// the title up until frame 60, at least 5.4 s at 90 ms a frame.
					if (stateTimer == 2) {
						loadGameData();
						System.gc();
					}
					if (stateTimer == 4) {
						loadSounds();
					}
					if (stateTimer == 6) {
						loadPlayerData();
					}
					if (stateTimer == 8) {
						createBackBuffer();
						teamIcons = loadImage(1);
					}
					if (stateTimer == 10) {
						tileImage = loadImage(5);
					}
					if (stateTimer == 12) {
						arrowImage = loadImage(6);
					}
					if (stateTimer == 14) {
						// fontImages holds eight strips: indices 0..3 are the letter strips chosen
						// by fontSize + style in drawText, and 4..7 are the matching accent
						// strips.
						fontImages[0] = loadImage(7);
						fontImages[1] = loadImage(8);
					}
					if (stateTimer == 16) {
						fontImages[2] = loadImage(9);
						fontImages[3] = loadImage(10);
					}
					if (stateTimer == 18) {
						fontImages[4] = loadImage(11);
						fontImages[5] = loadImage(12);
					}
					if (stateTimer == 20) {
						fontImages[6] = loadImage(13);
						fontImages[7] = loadImage(14);
					}
					if (stateTimer >= 60) {
						titleImage = null;
						setScreen(13);
						System.gc();
					}
					break;
				case 9:
					g.setColor(0);
					g.fillRect(0, 0, 128, 160);
					g.drawImage(splashImage, 64, 0, Graphics.TOP | Graphics.HCENTER);
					g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
					g.setColor(16777215);
					// After 33 frames the splash and the whole image archive are released, and no
					// loadImage call works after this.
					if (stateTimer >= 33) {
						splashImage = null;
						imageData = null;
						imageOffsets = null;
						setScreen(2);
						System.gc();
					}
					break;
				case 10: {
					clearScreen(0);
					// Two-row question with labels texts[33] and texts[34]; row 0 turns sound on
					// and row 1 leaves it off. Either confirm mask, 8192 or 256, accepts the
					// answer.
					drawButton(14, 31, 100, 76, 33, 2, menuSelection, 10066329);
					drawText(g, texts[95], 64, 39, 1, 1, 0);
					drawText(g, texts[96], 64, 53, 1, 1, 0);
					drawText(g, texts[30], 1, 158 - charHeights[1], 1, 0, 0);
					moveMenuCursor(2);
					if (!anyKeyPressed(8192) && !anyKeyPressed(256)) {
						break;
					}
					// The choice is stored before the splash starts; sound 10 plays only when
					// sound was turned on.
					soundEnabled = menuSelection == 0;
					setScreen(9);
					menuSelection = 0;
					if (soundEnabled) {
						playSound(10);
					}
					break;
				}
				case 13:
					// Shows the picture once, on the second frame of this state; later frames draw
					// nothing until frame 33 moves on to the language list. A missing picture is
					// ignored.
					if (stateTimer == 1) {
						clearScreen(0);
						try {
							titleImage = Image.createImage("/ojom.png");
							g.drawImage(titleImage, 64, 50, Graphics.TOP | Graphics.HCENTER);
							System.gc();
						}
						catch (Exception e) {
						}
						break;
					}
					if (stateTimer == 33) {
						setScreen(14);
						titleImage = null;
					}
					break;
				case 14: {
					clearScreen(0);
					// Eight visible rows labelled from texts[13 + languageScroll] onward; the
					// bottom line shows texts[2 + chosen index] for the highlighted entry.
					drawButton(14, 15, 100, 124, 13 + languageScroll, 8, menuSelection, 10066329);
					drawText(g, texts[2 + menuSelection + languageScroll], 5, 150, 1, 0, 0);
					// Ten entries, eight visible. Moving past row 7 first scrolls the window
					// (languageScroll 0..2) and then wraps to the top; moving up from row 0
					// mirrors this. The chosen index, menuSelection + languageScroll, is 0..9.
					if (anyKeyPressed(16)) {
						if (menuSelection == 7) {
							if (languageScroll == 2) {
								languageScroll = 0;
								menuSelection = 0;
							} else {
								languageScroll++;
							}
						} else {
							menuSelection = wrapIndex(++menuSelection, 8);
						}
					} else if (anyKeyPressed(1)) {
						if (menuSelection == 0) {
							if (languageScroll == 0) {
								languageScroll = 2;
								menuSelection = 7;
							} else {
								languageScroll--;
							}
						} else {
							menuSelection = wrapIndex(--menuSelection, 8);
						}
					}
					// Mask 8448 is 8192 | 256, so either confirm key picks the language. loadText
					// then replaces the menu strings and the names before the sound question
					// appears.
					if (anyKeyPressed(8448)) {
						language = menuSelection + languageScroll;
						loadText(language);
						setScreen(10);
						menuSelection = 0;
					}
					break;
				}
				default:
					break;
			}
			// stateTimer counts frames since the last setScreen; the timed steps above rely on it
			// rising by exactly one per frame.
			++stateTimer;
			// Deferred releases are applied only now, after every key test of the frame, so a
			// press and release that both land between two frames are still seen once.
			clearPressedKeys();
		}
		catch (Exception e) {
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}


	/**
	 * Loads the packed image archive /imgs.b, up to 13000 bytes; later calls return at once. The
	 * archive starts with a little-endian count and then count offsets measured from the end of
	 * that header. Example: count 15 gives a 64-byte header, so entry i begins at 64 plus its
	 * stored offset. Image n spans offsets n to n + 1, so the last offset only marks an end.
	 */
	private static void loadImageData() {
		if (imageData != null) {
			return;
		}
		imageData = new byte[13000];
		readResource("/imgs.b", imageData);
		int count;
		imageOffsets = new int[count = readInt32LE(imageData, 0)];
		int dataStart = (count + 1) * 4;
		for (int i = 0; i < count; ++i) {
			imageOffsets[i] = dataStart + readInt32LE(imageData, i * 4 + 4);
		}
	}

	/**
	 * Decodes image n from the archive, taking its length from the next offset. Returns null
	 * before loadImageData has run and after state 9 has released the archive.
	 */
	public static final Image loadImage(int n) {
		if (imageData == null) {
			return null;
		}
		return Image.createImage(imageData, imageOffsets[n], imageOffsets[n + 1] - imageOffsets[n]);
	}

	/**
	 * Reads the data file: an index of 4-byte entries that is skipped, then strings, tile map,
	 * entities and sprites in that order. readSprites binds sprites by entity type, so entities
	 * must be read first. Any failure is swallowed and leaves the later sections unloaded.
	 */
	public static final void loadGameData() {
		try {
			DataInputStream dis;
			(dis = new DataInputStream(dataResourcePath.getClass().getResourceAsStream(dataResourcePath))).skipBytes(dis.readUnsignedShort() * 4);
			readStringTable(dis);
			readTileMap(dis);
			readEntities(dis);
			readSprites(dis);
			dis.close();
		}
		catch (Exception e) {
		}
	}

	/**
	 * Reads language n's strings into texts[23..98], replacing the data file's entries, then
	 * that language's names. The file starts with one 4-byte offset per language, measured from
	 * the file start; after reading entry n, (n + 1) * 4 bytes are consumed, hence the
	 * subtraction. Example n = 2: skip offset - 12. texts must hold at least 99 entries. Errors
	 * are swallowed and leave the unread strings unchanged.
	 */
	public static final void loadText(int n) {
		try {
			language = n;
			DataInputStream dis; 
			(dis = new DataInputStream(textResourcePath.getClass().getResourceAsStream(textResourcePath))).skipBytes(language << 2);
			dis.skipBytes(dis.readInt() - (language + 1 << 2));
			for (int i = 23; i < 99; ++i) {
				texts[i] = dis.readUTF();
			}
			// The names depend on the language too, so they are reloaded whenever the language
			// changes.
			loadPlayerNames();
			dis.close();
		}
		catch (Exception e) {
		}
	}


	/**
	 * Reads a 16-bit count, skips count 4-byte index entries, then reads count UTF strings into a
	 * new texts array, replacing any earlier one. loadText later overwrites entries 23..98, so
	 * this table must hold at least 99 strings.
	 */
	public static final void readStringTable(DataInputStream dataInputStream) throws Exception {
		int i;
		dataInputStream.skipBytes((i = dataInputStream.readUnsignedShort()) * 4);
		texts = new String[i];
		for (i = 0; i < texts.length; ++i) {
			texts[i] = dataInputStream.readUTF();
		}
	}


	/**
	 * The section begins with a 16-bit count of 4-byte entries, and the first entry, read
	 * big-endian, is the section length including a 5-byte header. That header is skipped and the
	 * rest becomes tileMap, one byte per tile in row order. The map size is fixed by mapWidthTiles
	 * and mapHeightTiles rather than read: 112 x 64 tiles gives scroll limits of 896 - 129 = 767
	 * and 512 - 161 = 351.
	 */
	public static final void readTileMap(DataInputStream dataInputStream) throws Exception {
		byte[] entries = new byte[dataInputStream.readUnsignedShort() * 4];
		dataInputStream.readFully(entries);
		dataInputStream.skip(5L);
		tileMap = new byte[readInt32(entries, 0) - 5];
		dataInputStream.readFully(tileMap);
		maxScrollX = (mapWidthTiles << 3) - 128 - 1;
		maxScrollY = (mapHeightTiles << 3) - 160 - 1;
	}

	/**
	 * Skips the section's index of 4-byte entries and lets Stage read the entities from the stream
	 * in place.
	 */
	public static final void readEntities(DataInputStream dataInputStream) throws Exception {
		dataInputStream.skipBytes(dataInputStream.readUnsignedShort() * 4);
		Stage.loadEntities(dataInputStream);
	}

	/**
	 * Reads a 16-bit count, then each sprite after 2 skipped bytes. Every loaded entity is then
	 * bound to the sprite whose index equals its entityType, so entity types must stay below the
	 * sprite count.
	 */
	public static final void readSprites(DataInputStream inputStream) throws Exception {
		int i;
		Sprite.sprites = new Sprite[i = inputStream.readUnsignedShort()];
		for (i = 0; i < Sprite.sprites.length; ++i) {
			inputStream.skipBytes(2);
			Sprite.sprites[i] = new Sprite();
			Sprite.sprites[i].load(inputStream);
		}
		for (i = 0; i < Stage.entityCount; ++i) {
			Stage.entities[i].sprite = Sprite.sprites[Stage.entities[i].entityType];
		}
	}
	
	
	/**
	 * Opens menu page screen and resets the per-page state: animFrame, scroll position, the first
	 * highlighted row and, in a tournament, the player's group. Some pages also load data or play
	 * a sound on entry. Callers that must also switch into the menu state call setScreen(2) first,
	 * as the pause key does.
	 */
	private static void enterScreen(int screen) {
        currentScreen = screen;
        // messageY is only used as the start y of the scrolling text on 205 and 215, where it
        // becomes 160 - scrollMargin = 148.
        messageY = screen == 214 ? 100 : 130;
        animFrame = 0;
        scrollOffset = 108;
        // The confirmation page 216 opens on row 1, the row that leads back without acting.
        menuSelection = screen == 216 ? 1 : 0;
        // In a tournament the player's group is the slot holding selectedTeamA divided by 4;
        // example: slot 13 gives group 3. The group table then opens on that group.
        if (menuMode == 1) {
            for (int i = 0; i < groupAssignments.length; i++) {
                if (selectedTeamA == groupAssignments[i]) {
                    playerGroup = i / 4;
                    break;
                }
            }
            shownGroup = playerGroup;
        }
        // Result page: sound 5 when the home side, selectedTeamA, scored at least as many goals,
        // otherwise sound 4. nextStage leaves these two sounds playing.
        if (screen == 210) {
            if (World.homeTeam.score >= World.awayTeam.score) {
                playSound(5);
            } else {
                playSound(4);
            }
        } else if (screen == 217) {
            pauseRequested = true;
        } else if (screen == 201) {
            menuSelection = savedMenuIndex;
            extraTimeEnabled = true;
            shootOutEnabled = true;
        } else if (screen == 203) {
            saveGame(false);
        } else if (screen == 208) {
            awayKit = 0;
            homeKit = 0;
            loadTeamStats(0, selectedTeamA, homeKit);
            loadTeamStats(1, selectedTeamB, awayKit);
        } else if (screen != 205 && screen != 215) {
            // Team list: back to picking side 0 from the top of the list, with team 0 loaded so
            // its grades can be shown.
            if (screen == 206) {
                setupStep = 0;
                menuSelection = 0;
                listOffset = 0;
                loadTeamStats(0, setupStep, 0);
            } else if (screen == 218) {
                menuSelection = 0;
                listOffset = 0;
            }
        } else {
            // Scrolling text pages start their text at 160 - scrollMargin, which is 148 by
            // default.
            messageY = 160 - scrollMargin;
        }
    }
	
	/**
	 * Wraps into 0..modulus - 1 for values from -modulus upward; example: -1 with 8 gives 7, and 8
	 * gives 0.
	 */
	private static int wrapIndex(int value, int modulus) {
        return (value + modulus) % modulus;
    }

    /**
     * Moves the shared menuSelection down with mask 16 (key 8 or code -2) or up with mask 1 (key 2
     * or code -1), wrapping over count rows; down wins when both went down in the same frame.
     */
    static final void moveMenuCursor(int count) {
        if (anyKeyPressed(16)) {
            menuSelection = wrapIndex(++menuSelection, count);
            return;
        }
        if (anyKeyPressed(1)) {
            menuSelection = wrapIndex(--menuSelection, count);
        }
    }

    /**
     * Draws the current menu page and handles its keys in the same call, so each page both shows
     * and reacts to this frame's state. Page changes go through enterScreen, or through setScreen
     * when leaving the menu state. animFrame counts frames since the page was entered and is
     * bumped at the end.
     */
    private static void drawMenuScreen() {
        // The top 128 rows are blanked first; most pages then repaint the whole screen themselves.
        graphics.setClip(0, 0, 128, 128);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 128);
        switch (currentScreen) {
            case 201: {
                clearScreen(5474232);
                graphics.setColor(9212057);
                graphics.fillRect(0, 6, 128, 146);
                graphics.setColor(12895428);
                graphics.fillRect(0, 6, 128, 14);
                graphics.fillRect(0, 152, 128, 4);
                drawTriangle(graphics, 5, 155, 2);
                graphics.setColor(5988717);
                graphics.fillRect(43, 7, 85, 12);
                // The scrolling line texts[86] moves left 3 pixels a frame; the box drawn right
                // after it covers x 0..79, so the line only shows to the right of the title.
                drawText(graphics, texts[86], marqueeX, 10, 1, 0, 0);
                graphics.setColor(12895428);
                graphics.fillRect(0, 6, 80, 14);
                drawText(graphics, texts[23], 4, 8, 0, 0, 0);
                graphics.setClip(0, 0, 128, 160);
                marqueeX -= 3;
                // Restarts at the right edge once marqueeX drops below -255, which leaves room for
                // a line up to about 300 pixels wide.
                if (marqueeX + 300 < 45) {
                    marqueeX = 128;
                }
                int y = 25;
                // Seven rows with labels texts[35]..texts[41], starting at listScroll.
                for (int i = listScroll; i < listScroll + 7; i++) {
                    // The sound entry shows its current on/off state
                    String label = i == 3 ? texts[35 + i] + "  " + texts[42 + (soundEnabled ? 0 : 1)] : texts[35 + i];
                    if (i == menuSelection) {
                        graphics.setColor(12186788);
                        // The highlighted row grows outward by cursorSlide pixels on each side,
                        // which rises by one per frame up to 10; at 10 the outer box spans x -5 to
                        // 133.
                        graphics.fillRect(15 - 2 * cursorSlide, y, 98 + 4 * cursorSlide, 16);
                        graphics.setColor(5543483);
                        graphics.fillRect(16 - cursorSlide, y + 1, 96 + 2 * cursorSlide, 14);
                        graphics.setColor(1730318);
                        graphics.fillRect(24 - cursorSlide, y + 1 + 3, 80 + 2 * cursorSlide, 7);
                        drawText(graphics, label, 64, y + 2 + 3, 1, 1, 0);
                        y += 18;
                        cursorSlide = cursorSlide < 10 ? cursorSlide + 1 : 10;
                    } else {
                        graphics.setColor(12186788);
                        graphics.fillRect(15, y, 98, 16);
                        graphics.setColor(7579233);
                        graphics.fillRect(16, y + 1, 96, 14);
                        graphics.setColor(12186788);
                        graphics.fillRect(24, y + 1 + 3, 80, 7);
                        drawText(graphics, label, 64, y + 2 + 3, 1, 1, 2);
                        y += 18;
                    }
                }
                // listScroll changes only when it is already above 0, so starting from 0 it stays
                // 0 and the cursor simply wraps over the seven rows. cursorSlide restarts so the
                // new row slides open.
                if (anyKeyPressed(16)) {
                    if (menuSelection == listScroll + 7 - 1) {
                        if (listScroll == 0) {
                            listScroll = 0;
                        } else {
                            listScroll++;
                        }
                    }
                    menuSelection = wrapIndex(++menuSelection, 7);
                    cursorSlide = 0;
                } else if (anyKeyPressed(1)) {
                    if (menuSelection == listScroll) {
                        if (listScroll == 0) {
                            listScroll = 0;
                        } else {
                            listScroll--;
                        }
                    }
                    menuSelection = wrapIndex(--menuSelection, 7);
                    cursorSlide = 0;
                }
                // Confirm with mask 256 (key 5 or code -5) or 8192. The row is kept in
                // savedMenuIndex, so enterScreen(201) later reopens on it.
                if (anyKeyPressed(256) || anyKeyPressed(8192)) {
                    savedMenuIndex = menuSelection;
                    switch (menuSelection) {
                        // Row 0: a single match in menuMode 0, starting with team selection.
                        case 0:
                            menuMode = 0;
                            enterScreen(206);
                            break;
                        case 1:
                            // Row 1: tournament. roundNumber -1 means no tournament is under way,
                            // but entering page 203 loads the saved record, which replaces it when
                            // one exists.
                            menuMode = 1;
                            roundNumber = -1;
                            eliminated = false;
                            enterScreen(203);
                            break;
                        case 2:
                            // Row 2 starts a match at once with teams 17 and 5 in gameMode 2,
                            // where the clock stays still, the HUD is reduced, and of the away
                            // side only the goalkeeper runs its AI and side-1 units other than
                            // slot 0 are not drawn.
                            loadTeamStats(0, 17, 0);
                            loadTeamStats(1, 5, 0);
                            gameMode = 2;
                            setScreen(3);
                            break;
                        case 3:
                            // Row 3 toggles sound; the playing sound is stopped first so it does
                            // not carry on after sound is turned off.
                            try {
                                stopSound();
                            } catch (Exception e) {
                            }
                            soundEnabled = !soundEnabled;
                            break;
                        case 4:
                            enterScreen(215);
                            break;
                        case 5:
                            enterScreen(205);
                            break;
                        case 6:
                            confirmMode = 1;
                            enterScreen(216);
                            break;
                        default:
                            break;
                    }
                }
                // The cheat key sequence is checked only on this page.
                updateCheat();
                break;
            }
            case 202: {
                clearScreen(5474232);
                drawPanel(4, 30, 120, 70, 44, 2, menuSelection, 10066329, 20);
                // Length in minutes from matchSetting 0..5: 3, 5, 7, then 10, 15, 20. Example:
                // setting 4 gives -5 + 20 = 15.
                int lengthMinutes = matchSetting < 3 ? 3 + matchSetting * 2 : -5 + matchSetting * 5;
                drawText(graphics, texts[46 + difficulty], 82, 92, 1, 1, 1);
                drawText(graphics, "" + lengthMinutes, 85, 72, 1, 1, 1);
                drawText(graphics, texts[24], 64, 38, 0, 1, 0);
                moveMenuCursor(2);
                drawSoftKeys(true, true, true);
                // Left (mask 64, key 4 or code -3) and right (mask 4, key 6 or code -4) change the
                // value on the highlighted row. Back (mask 4096, code -7) returns to the kit page
                // in a single match or to page 203 in a tournament.
                if (!anyKeyPressed(64) && !anyKeyPressed(4)) {
                    if (!anyKeyPressed(256) && !anyKeyPressed(8192)) {
                        if (anyKeyPressed(4096)) {
                            if (menuMode == 0) {
                                enterScreen(208);
                                break;
                            }
                            enterScreen(203);
                        }
                        break;
                    }
                    // Stored in milliseconds: 15 minutes gives 900000. A single match then shows
                    // the line-up; a tournament goes on to team selection.
                    matchDuration = lengthMinutes * 60 * 1000;
                    if (menuMode == 0) {
                        enterScreen(218);
                        break;
                    }
                    if (menuMode == 1) {
                        enterScreen(206);
                    }
                    break;
                }
                if (menuSelection == 0) {
                    // matchSetting wraps over its six values and difficulty over three.
                    matchSetting = wrapIndex(matchSetting + (anyKeyPressed(64) ? -1 : 1), 6);
                    break;
                }
                if (menuSelection == 1) {
                    difficulty = wrapIndex(difficulty + (anyKeyPressed(64) ? -1 : 1), 3);
                }
                break;
            }
            case 203: {
                clearScreen();
                // Labels texts[57] and texts[58]; drawMenuList greys row 1 while roundNumber is 0
                // or below.
                drawButton(14, 28, 100, 60, 57, 2, menuSelection, 9539214);
                drawText(graphics, texts[94], 64, 35, 0, 1, 0);
                drawSoftKeys(true, true, true);
                moveMenuCursor(2);
                if (!anyKeyPressed(256) && !anyKeyPressed(8192)) {
                    if (anyKeyPressed(4096)) {
                        enterScreen(201);
                    }
                    break;
                }
                // Row 0 starts a new tournament: team i takes slot i, so group g holds teams
                // 4g..4g + 3, and each group gets its six fixtures in matchTable[g][0..5], two per
                // round.
                if (menuSelection == 0) {
                    roundNumber = -1;
                    eliminated = false;
                    for (int i = 0; i < 32; i++) {
                        groupAssignments[i] = (byte) i;
                    }
                    // Pairings of the four group members over the three group rounds
                    byte[][] combos = new byte[][]{{0, 1}, {2, 3}, {0, 2}, {1, 3}, {0, 3}, {1, 2}};
                    for (int i = 0; i < 8; i++) {
                        for (int c = 0; c < 6; c++) {
                            matchTable[i][c][0] = groupAssignments[i * 4 + combos[c][0]];
                            matchTable[i][c][1] = groupAssignments[i * 4 + combos[c][1]];
                        }
                    }
                    enterScreen(202);
                    break;
                }
                // Row 1 continues a saved tournament; with roundNumber 0 or below the key does
                // nothing. A finished or lost run goes to the end page, rounds below 4 to the
                // group table and later rounds to the bracket.
                if (roundNumber > 0) {
                    loadTeamStats(0, selectedTeamA, 0);
                    if (!eliminated && roundNumber != 7) {
                        if (roundNumber < 4) {
                            enterScreen(211);
                            break;
                        }
                        enterScreen(212);
                        break;
                    }
                    enterScreen(207);
                }
                break;
            }
            case 205:
                // Text page texts[89], centred and preceded by a version line. Back returns to the
                // pause menu when pauseRequested is set, otherwise to the main menu.
                drawScrollingMessage(texts[89]);
                drawSoftKeys(true, true, false);
                if (!anyKeyPressed(4096) && !anyKeyPressed(256)) {
                    break;
                }
                enterScreen(pauseRequested ? 217 : 201);
                break;
            case 206: {
                // Team list: seven rows of the 32 teams from listOffset 0..25. In step 1 the row
                // of the already chosen selectedTeamA is tinted when it is on screen.
                drawPanel(2, 132, true, 25);
                drawMenuList(4, 26, 122, 7, menuSelection, -1);
                if (setupStep > 0 && selectedTeamA - listOffset >= 0 && selectedTeamA - listOffset < 7) {
                    graphics.setColor(selectedTeamA - listOffset == menuSelection ? 12186788 : 10066329);
                    graphics.setClip(5, 27 + 15 * (selectedTeamA - listOffset), 117, 14);
                    graphics.fillRect(5, 27 + 15 * (selectedTeamA - listOffset), 117, 14);
                }
                for (int i = 0; i < 7; i++) {
                    drawTeamIcon(6, 28 + 15 * i, listOffset + i);
                    resetClip();
                    graphics.setColor(i == menuSelection ? 16777215 : 1730318);
                    graphics.fillRect(18, 28 + 15 * i + 3 - 1, 52, 7);
                    drawText(graphics, allTeamNames[listOffset + i], 18, 28 + 15 * i + 3, 1, 0, i == menuSelection ? 1 : 0);
                }
                // The grade panel slides in from the right: cursorSlide goes 0, 16, 32, 48 and
                // then stays at 47, so the panel is 3, 19, 35, 51 and then 50 pixels wide, and the
                // grades appear from the fourth frame after a move.
                int slideWidth = cursorSlide + 3;
                graphics.setClip(75 + sliderMax - slideWidth, 26 + 15 * menuSelection, slideWidth, 16);
                graphics.setColor(10066329);
                graphics.fillRect(75 + sliderMax - slideWidth, 26 + 15 * menuSelection, slideWidth, 16);
                graphics.setColor(3232045);
                graphics.drawRect(75 + sliderMax - slideWidth, 26 + 15 * menuSelection, slideWidth - 1, 15);
                // In a single match, step 1 also keeps selectedTeamA's grades on its own row;
                // grade 0 shows as S and grade 3 as C.
                if (menuMode == 0 && setupStep > 0 && selectedTeamA - listOffset < 7 && selectedTeamA - listOffset >= 0) {
                    int rowA = selectedTeamA - listOffset;
                    graphics.setClip(75, 26 + 15 * rowA, sliderMax, 16);
                    graphics.setColor(10066329);
                    graphics.fillRect(75, 26 + 15 * rowA, sliderMax, 16);
                    graphics.setColor(3232045);
                    graphics.drawRect(75, 26 + 15 * rowA, sliderMax - 1, 15);
                    resetClip();
                    graphics.setColor(2374681);
                    graphics.fillRect(75, 28 + 15 * rowA + 3 - 1, 15, 7);
                    graphics.fillRect(99, 28 + 15 * rowA + 3 - 1, 15, 7);
                    drawText(graphics, texts[73] + " " + "SABC".charAt(skillGrades[0][0]), 76, 28 + 15 * rowA + 3, 1, 0, 0);
                    drawText(graphics, texts[74] + " " + "SABC".charAt(skillGrades[0][1]), 100, 28 + 15 * rowA + 3, 1, 0, 0);
                }
                if (cursorSlide >= sliderMax - 3) {
                    resetClip();
                    graphics.setColor(2374681);
                    graphics.fillRect(75, 28 + 15 * menuSelection + 3 - 1, 15, 7);
                    graphics.fillRect(99, 28 + 15 * menuSelection + 3 - 1, 15, 7);
                    // The highlighted team's grades come from skillGrades of the side being
                    // chosen, which the loadTeamStats call at the end of this case refreshes every
                    // frame.
                    drawText(graphics, texts[73] + " " + "SABC".charAt(skillGrades[setupStep][0]), 76, 28 + 15 * menuSelection + 3, 1, 0, 0);
                    drawText(graphics, texts[74] + " " + "SABC".charAt(skillGrades[setupStep][1]), 100, 28 + 15 * menuSelection + 3, 1, 0, 0);
                    drawCursorArrows(1, 90, 24 + 15 * menuSelection + 7, 12, true);
                }
                cursorSlide = cursorSlide < sliderMax * 2 / 3 ? cursorSlide + sliderMax / 3 : sliderMax - 3;
                drawSoftKeys(true, true, true);
                // Back in step 1 returns to step 0 with team 0 highlighted; back in step 0 leaves
                // to the settings page in a tournament or to the main menu.
                if (!anyKeyPressed(1) && !anyKeyPressed(16)) {
                    if (!anyKeyPressed(256) && !anyKeyPressed(8192)) {
                        if (anyKeyPressed(4096)) {
                            if (setupStep == 1) {
                                setupStep = 0;
                                menuSelection = 0;
                                listOffset = 0;
                                defaultTeam = 0;
                                loadTeamStats(0, defaultTeam, 0);
                                break;
                            }
                            enterScreen(menuMode == 1 ? 202 : 201);
                        }
                        break;
                    }
                    // Tournament: the chosen team becomes the player's, round 0 is saved at once
                    // and the group table opens.
                    if (setupStep == 0 && menuMode == 1) {
                        selectedTeamA = menuSelection + listOffset;
                        roundNumber = 0;
                        saveGame(true);
                        enterScreen(211);
                        break;
                    }
                    if (setupStep == 0) {
                        // Single match, step 0: side 0 is chosen and the cursor jumps to team 0,
                        // or to team 1 when team 0 was taken, with that team loaded into side 1.
                        selectedTeamA = menuSelection + listOffset;
                        setupStep++;
                        if (menuSelection + listOffset == 0) {
                            menuSelection = 1;
                        } else {
                            menuSelection = 0;
                            listOffset = 0;
                        }
                        loadTeamStats(1, menuSelection + listOffset, 0);
                        break;
                    }
                    if (setupStep == 1) {
                        // Step 1: side 1 is chosen and the kit page follows.
                        selectedTeamB = menuSelection + listOffset;
                        setupStep++;
                        enterScreen(208);
                    }
                    break;
                }
                // Any up or down move hides the grade panel so it slides in again.
                cursorSlide = 0;
                scrollOffset = 0;
                // Scrolling keeps one row above the cursor while the list can still scroll up, and
                // stops the cursor at row 5 while it can still scroll down. Example: at listOffset
                // 25, the last offset because 25 + 7 = 32, the cursor can reach row 6, which is
                // team 31.
                if (anyKeyPressed(1)) {
                    if (listOffset > 0) {
                        if (menuSelection > 1) {
                            menuSelection--;
                        } else {
                            listOffset--;
                        }
                    } else if (listOffset == 0 && menuSelection > 0) {
                        menuSelection--;
                    }
                } else if (anyKeyPressed(16)) {
                    if (listOffset < 25) {
                        if (menuSelection < 5) {
                            menuSelection++;
                        } else {
                            listOffset++;
                        }
                    } else if (listOffset == 25 && menuSelection < 6) {
                        menuSelection++;
                    }
                }
                // The highlighted team is loaded into side setupStep every frame, which also
                // rewrites that side's palettes and player data.
                loadTeamStats(setupStep, menuSelection + listOffset, 0);
                break;
            }
            case 207:
                clearScreen();
                drawSoftKeys(true, false, true);
                drawButton(9, 55, 110, 40, -1, 0, 0, 0);
                // Tournament end: texts[83] after elimination, or texts[84] after winning the
                // final, with sound 10 on the page's second frame so it plays once.
                if (eliminated) {
                    drawText(graphics, texts[83], 64, 72, 1, 1, 0);
                } else if (roundNumber == 7) {
                    if (animFrame == 1) {
                        playSound(10);
                    }
                    drawText(graphics, texts[84], 64, 72, 1, 1, 0);
                }
                if (!anyKeyPressed(256) && !anyKeyPressed(8192)) {
                    break;
                }
                enterScreen(201);
                break;
            case 208: {
                drawPanel(2, 132, true, 26);
                drawSoftKeys(true, true, true);
                resetClip();
                graphics.setColor(1730318);
                graphics.fillRect(6, 36, 54, 7);
                graphics.fillRect(68, 36, 54, 7);
                drawText(graphics, teamNames[0], 33, 37, 1, 1, 0);
                drawText(graphics, teamNames[1], 95, 37, 1, 1, 0);
                graphics.setClip(0, 0, 128, 160);
                for (int i = 0; i < 4; i++) {
                    // Cell i pairs kit i / 2 of selectedTeamA with kit i % 2 of selectedTeamB;
                    // example: cell 2 is A's kit 1 against B's kit 0. Palette slots 0 and 1 are
                    // rebuilt for every cell just before it is drawn.
                    drawButton(7 + i % 2 * 58, 52 + (i >> 1) * 34, 56, 29, -1, 0, 0, menuSelection == i ? 12186788 : 9539214);
                    loadTeamColors(0, selectedTeamA, i / 2);
                    loadTeamColors(1, selectedTeamB, i % 2);
                    // Only the highlighted cell animates, advancing every second frame; the others
                    // show fixed frame 44.
                    if (animFrame % 2 == 0 && i == menuSelection) {
                        kitPreview.advanceFrame();
                    }
                    kitPreview.setState(26, false);
                    kitPreview.sprite.draw(graphics, 18 + i % 2 * 58, 75 + i / 2 * 34, kitPreview.flipX, kitPreview.flipY, menuSelection == i ? kitPreview.frame : 44, 0);
                    kitPreview.sprite.draw(graphics, 52 + i % 2 * 58, 75 + i / 2 * 34, kitPreview.flipX, kitPreview.flipY, menuSelection == i ? kitPreview.frame : 44, 1);
                }
                // Directions move inside the 2 x 2 grid without wrapping: left only from the right
                // column, right only from the left column, up only from the bottom row and down
                // only from the top row.
                if (!anyKeyPressed(64) && !anyKeyPressed(4) && !anyKeyPressed(1) && !anyKeyPressed(16)) {
                    if (!anyKeyPressed(256) && !anyKeyPressed(8192)) {
                        // Back: a tournament returns to the round's fixtures during the groups
                        // (roundNumber below 3) or to the bracket after them; a single match
                        // returns to team selection.
                        if (anyKeyPressed(4096)) {
                            if (menuMode == 1) {
                                enterScreen(roundNumber < 3 ? 219 : 212);
                                break;
                            }
                            enterScreen(206);
                            setupStep = 0;
                        }
                        break;
                    }
                    // The chosen kits are loaded for the match. Group matches may end level, so
                    // extra time and shoot-out are off; knockout matches turn both on.
                    loadTeamStats(0, selectedTeamA, menuSelection / 2);
                    loadTeamStats(1, selectedTeamB, menuSelection % 2);
                    if (menuMode == 1) {
                        if (roundNumber < 3) {
                            extraTimeEnabled = false;
                            shootOutEnabled = false;
                        } else {
                            extraTimeEnabled = true;
                            shootOutEnabled = true;
                        }
                        enterScreen(218);
                        break;
                    }
                    if (menuMode == 0) {
                        enterScreen(202);
                    }
                    break;
                }
                if (anyKeyPressed(64)) {
                    menuSelection = menuSelection % 2 > 0 ? menuSelection - 1 : menuSelection;
                    break;
                }
                if (anyKeyPressed(4)) {
                    menuSelection = menuSelection % 2 < 1 ? menuSelection + 1 : menuSelection;
                    break;
                }
                if (anyKeyPressed(1)) {
                    menuSelection = menuSelection > 1 ? menuSelection - 2 : menuSelection;
                    break;
                }
                if (anyKeyPressed(16)) {
                    menuSelection = menuSelection < 2 ? menuSelection + 2 : menuSelection;
                }
                break;
            }
            case 210: {
                // Final score of the match just played, with selectedTeamA as the home side.
                drawPanel(2, 128, true, 92);
                drawButton(5, 32, 118, 93, -1, 0, 0, 8355711);
                drawTeamIcon(17, 66, selectedTeamA);
                drawTeamIcon(104, 66, selectedTeamB);
                drawText(graphics, Integer.toString(World.homeTeam.score) + " - " + Integer.toString(World.awayTeam.score), 64, 69, 1, 1, 0);
                drawText(graphics, teamNames[0], 10, 89, 1, 0, 0);
                drawText(graphics, teamNames[1], 118, 89, 1, 2, 0);
                drawSoftKeys(true, false, true);
                if (anyKeyPressed(8448)) {
                    // A single match ends here; a tournament records the round before moving on.
                    if (menuMode == 0) {
                        enterScreen(201);
                        playSound(10);
                        break;
                    }
                    if (roundNumber < 3) {
                        // Group stage: store this result and simulate the other groups
                        for (int i = 0; i < 8; i++) {
                            for (int k = 0; k < 4; k++) {
                                // k runs 0..3 over both matches of this round and both sides of
                                // each: match roundNumber * 2 + k / 2, side k % 2, goals in column
                                // 2 + side. Teams other than the two playing get 0..4 random
                                // goals.
                                if (matchTable[i][roundNumber * 2 + k / 2][k % 2] == selectedTeamA) {
                                    matchTable[i][roundNumber * 2 + k / 2][2 + k % 2] = (byte) World.homeTeam.score;
                                } else if (matchTable[i][roundNumber * 2 + k / 2][k % 2] == selectedTeamB) {
                                    matchTable[i][roundNumber * 2 + k / 2][2 + k % 2] = (byte) World.awayTeam.score;
                                } else {
                                    matchTable[i][roundNumber * 2 + k / 2][2 + k % 2] = (byte) randomRange(0, 4);
                                }
                            }
                        }
                    } else {
                        // Knockout round roundNumber uses matchTable[roundNumber - 3] with
                        // matchCount matches. The player's match gets the real score in its own
                        // orientation; the others get random scores, and a simulated draw gives
                        // side 0 one extra goal so each simulated match has a winner. Example: a
                        // random 2-2 becomes 3-2.
                        for (int m = 0; m < matchCount; m++) {
                            if (matchTable[roundNumber - 3][m][0] == selectedTeamA) {
                                matchTable[roundNumber - 3][m][2] = (byte) World.homeTeam.score;
                                matchTable[roundNumber - 3][m][3] = (byte) World.awayTeam.score;
                            } else if (matchTable[roundNumber - 3][m][1] == selectedTeamA) {
                                matchTable[roundNumber - 3][m][3] = (byte) World.homeTeam.score;
                                matchTable[roundNumber - 3][m][2] = (byte) World.awayTeam.score;
                            } else {
                                matchTable[roundNumber - 3][m][2] = (byte) randomRange(0, 4);
                                matchTable[roundNumber - 3][m][3] = (byte) randomRange(0, 4);
                                if (matchTable[roundNumber - 3][m][2] == matchTable[roundNumber - 3][m][3]) {
                                    matchTable[roundNumber - 3][m][2]++;
                                }
                            }
                        }
                    }
                    // Page 220 advances roundNumber and decides where to go next.
                    enterScreen(220);
                }
                break;
            }
            case 211: {
                drawPanel(2, 124, true, 27);
                graphics.setClip(0, 0, 128, 160);
                graphics.setColor(3232045);
                graphics.fillRect(5, 42, 119, 64);
                resetClip();
                graphics.setColor(10066329);
                graphics.fillRect(32, 31, 38, 7);
                graphics.fillRect(78, 31, 18, 7);
                graphics.fillRect(102, 31, 20, 7);
                graphics.setColor(1730318);
                graphics.drawRect(32, 30, 38, 8);
                graphics.drawRect(77, 30, 18, 8);
                graphics.drawRect(101, 30, 20, 8);
                // Column headings come from texts[60]..texts[65].
                drawText(graphics, texts[60] + "/" + texts[61] + "/" + texts[62], 52, 32, 1, 1, 0);
                drawText(graphics, texts[63] + "/" + texts[64], 87, 32, 1, 1, 0);
                drawText(graphics, texts[65], 112, 32, 1, 1, 0);
                graphics.setClip(0, 0, 128, 160);
                drawButton(22, 42, 101, 62, -1, 0, 0, 8355711);
                graphics.setClip(0, 0, 128, 160);
                graphics.setColor(3232045);
                graphics.fillRect(41, 113, 50, 7);
                // Group letter from shownGroup; example: group 2 shows C.
                drawText(graphics, texts[66] + " " + (char) (65 + shownGroup), 66, 114, 1, 1, 0);
                drawCursorArrows(2, 64, 112, 35, true);
                drawSoftKeys(true, true, true);
                // Columns per slot as filled by updateStats: 0 points, 1 won, 2 lost, 3 drawn, 4
                // goals for, 5 goals against, 6 a ranking mark; ranks holds the slots in table
                // order.
                short[][] standings = new short[4][7];
                int[] ranks = new int[4];
                computeStandings(shownGroup, standings, ranks);
                for (int i = 0; i < 4; i++) {
                    byte team = groupAssignments[4 * shownGroup + ranks[i]];
                    // The player's team icon blinks, shown on 2 of every 4 frames.
                    if (selectedTeamA != team || animFrame % 4 < 2) {
                        drawTeamIcon(9, 46 + i * 14, team);
                    }
                }
                graphics.setColor(16777215);
                for (int i = 0; i < 4; i++) {
                    // Each row shows won/drawn/lost, goals for/against and points.
                    drawText(graphics, Integer.toString(standings[ranks[i]][1]) + "/" + Integer.toString(standings[ranks[i]][3]) + "/" + Integer.toString(standings[ranks[i]][2]), 52, 46 + i * 14 + 3, 1, 1, 0);
                    drawText(graphics, Integer.toString(standings[ranks[i]][4]) + "/" + Integer.toString(standings[ranks[i]][5]), 87, 46 + i * 14 + 3, 1, 1, 0);
                    drawText(graphics, Integer.toString(standings[ranks[i]][0]), 112, 46 + i * 14 + 3, 1, 1, 0);
                }
                // Left and right page through the eight groups.
                if (anyKeyPressed(64)) {
                    shownGroup = wrapIndex(--shownGroup, 8);
                    break;
                }
                if (anyKeyPressed(4)) {
                    shownGroup = wrapIndex(++shownGroup, 8);
                    break;
                }
                if (!anyKeyPressed(256) && !anyKeyPressed(8192)) {
                    if (anyKeyPressed(4096)) {
                        enterScreen(201);
                    }
                    break;
                }
                // During the groups the player's fixture is one of this round's two rows,
                // roundNumber * 2 or roundNumber * 2 + 1; the other side becomes selectedTeamB and
                // the round's fixtures are shown next.
                if (roundNumber < 3) {
                    if (matchTable[playerGroup][roundNumber * 2][0] == selectedTeamA) {
                        selectedTeamB = matchTable[playerGroup][roundNumber * 2][1];
                    } else if (matchTable[playerGroup][roundNumber * 2][1] == selectedTeamA) {
                        selectedTeamB = matchTable[playerGroup][roundNumber * 2][0];
                    } else if (matchTable[playerGroup][roundNumber * 2 + 1][0] == selectedTeamA) {
                        selectedTeamB = matchTable[playerGroup][roundNumber * 2 + 1][1];
                    } else if (matchTable[playerGroup][roundNumber * 2 + 1][1] == selectedTeamA) {
                        selectedTeamB = matchTable[playerGroup][roundNumber * 2 + 1][0];
                    }
                    loadTeamStats(1, selectedTeamB, 0);
                    enterScreen(219);
                    matchCount = 16;
                    break;
                }
                // After the groups (roundNumber 3) the player is out when in third or fourth
                // place.
                computeStandings(playerGroup, standings, ranks);
                eliminated = groupAssignments[playerGroup * 4 + ranks[2]] == selectedTeamA || groupAssignments[playerGroup * 4 + ranks[3]] == selectedTeamA;
                if (eliminated) {
                    enterScreen(207);
                    break;
                }
                matchCount = 8;
                // Group winners and runners-up fill the first knockout round
                for (int i = 0; i < matchCount; i++) {
                    computeStandings(i, standings, ranks);
                    // The winner of group i takes side 0 of match i and the runner-up side 1 of
                    // match 7 - i; example: group 0's winner meets group 7's runner-up. This
                    // writes over matchTable[0], which held group 0's fixtures.
                    matchTable[0][i][0] = groupAssignments[i * 4 + ranks[0]];
                    matchTable[0][7 - i][1] = groupAssignments[i * 4 + ranks[1]];
                }
                enterScreen(212);
                break;
            }
            case 212: {
                clearScreen();
                // Bracket page: left and right switch between the halves by setting bracketScrollX
                // to 0 or -123.
                drawBracket();
                drawButton(24, 3, 80, 16, -1, 0, 0, 10066329);
                drawText(graphics, texts[59], 64, 7, 0, 1, 0);
                drawSoftKeys(true, true, true);
                if (!anyKeyPressed(256) && !anyKeyPressed(8192)) {
                    if (anyKeyPressed(4096)) {
                        enterScreen(201);
                        break;
                    }
                    if (anyKeyPressed(64)) {
                        bracketScrollX = 0;
                        break;
                    }
                    if (anyKeyPressed(4)) {
                        bracketScrollX = -123;
                    }
                    break;
                }
                // roundNumber 7 means the final is decided, so confirming returns to the main
                // menu.
                if (roundNumber == 7) {
                    enterScreen(201);
                    break;
                }
                // Matches in this round are bitMasks[7 - roundNumber - 1]: 8 at roundNumber 3,
                // then 4, 2 and 1 up to roundNumber 6. The player's opponent is the other side of
                // the match holding selectedTeamA.
                matchCount = bitMasks[7 - roundNumber - 1];
                for (int i = 0; i < matchCount * 2; i++) {
                    if (matchTable[roundNumber - 3][i / 2][i % 2] == selectedTeamA) {
                        selectedTeamB = matchTable[roundNumber - 3][i / 2][1 - i % 2];
                    }
                }
                loadTeamStats(1, selectedTeamB, 0);
                enterScreen(208);
                break;
            }
            case 214:
                // Results of the round just played: roundNumber has already been advanced, so
                // drawRoundResults reads the rows of roundNumber - 1.
                drawRoundResults();
                drawSoftKeys(true, false, true);
                if (anyKeyPressed(8448)) {
                    enterScreen(211);
                }
                break;
            case 215:
                // Text page texts[87], left-aligned; it returns to the pause menu when
                // pauseRequested is set.
                drawScrollingMessage(texts[87]);
                drawSoftKeys(true, true, false);
                if (!anyKeyPressed(4096) && !anyKeyPressed(256)) {
                    break;
                }
                enterScreen(pauseRequested ? 217 : 201);
                break;
            case 216: {
                clearScreen();
                drawButton(14, 28, 100, 60, 33, 2, menuSelection, 9539214);
                // Question texts[54 + confirmMode]: 0 leaves the current match and 1 quits the
                // application. Row 1 and the back key both return to where the question came from.
                drawText(graphics, texts[54 + confirmMode], 64, 38, 0, 1, 0);
                drawSoftKeys(true, true, true);
                moveMenuCursor(2);
                if (!anyKeyPressed(256) && !anyKeyPressed(8192)) {
                    if (anyKeyPressed(4096)) {
                        if (pauseRequested) {
                            enterScreen(217);
                            break;
                        }
                        enterScreen(201);
                    }
                    break;
                }
                if (menuSelection == 1) {
                    if (pauseRequested) {
                        enterScreen(217);
                        break;
                    }
                    enterScreen(201);
                    break;
                }
                // Leaving the match: the menu returns to page 201 with sound 10 and the pause flag
                // cleared.
                if (confirmMode == 0) {
                    defaultTeam = 0;
                    enterScreen(201);
                    setScreen(2);
                    playSound(10);
                    pauseRequested = false;
                    break;
                }
                // Quit: run ends after this frame and destroys the MIDlet.
                quit();
                break;
            }
            case 217: {
                // Pause menu over the frozen match; drawingWorld is false here, so the entities do
                // not animate.
                drawTiles(cameraX, cameraY);
                drawEntities();
                // Rows texts[51]..texts[55]; row 1 is label 52, which drawMenuList shows with the
                // sound state appended.
                drawButton(16, 19, 96, 101, 51, 5, menuSelection, 10066329);
                drawText(graphics, texts[85], 64, 27, 0, 1, 0);
                drawSoftKeys(true, true, true);
                moveMenuCursor(5);
                // Back resumes the match; setScreen(4) also marks the HUD for redrawing. Row 2
                // opens page 215 with pauseRequested still set, so its back key comes here again.
                if (anyKeyPressed(4096)) {
                    setScreen(4);
                    pauseRequested = false;
                    break;
                }
                if (anyKeyPressed(8448)) {
                    if (menuSelection == 0) {
                        setScreen(4);
                        pauseRequested = false;
                        break;
                    }
                    if (menuSelection == 1) {
                        try {
                            stopSound();
                        } catch (Exception e) {
                        }
                        soundEnabled = !soundEnabled;
                        break;
                    }
                    if (menuSelection == 2) {
                        setScreen(2);
                        enterScreen(215);
                        break;
                    }
                    if (menuSelection == 3) {
                        confirmMode = 0;
                        enterScreen(216);
                        break;
                    }
                    if (menuSelection == 4) {
                        confirmMode = 1;
                        enterScreen(216);
                    }
                }
                break;
            }
            case 218: {
                drawPanel(2, 132, true, 29);
                // Line-up: five of the eleven home players from listOffset 0..6, each with
                // position label texts[79 + position], name and a rating of 1..5 arrows from
                // rankOf over stats 0..3. Example: rating 3 draws arrows at x 112, 107 and 102.
                drawMenuList(4, 28, 122, 5, menuSelection, -1);
                drawButton(2, 103, 124, 34, -1, 0, 0, 9539214);
                graphics.setClip(0, 0, 128, 160);
                for (int i = 0; i < 5; i++) {
                    graphics.setClip(0, 29 + i * 15, 128, 14);
                    graphics.setColor(8355711);
                    graphics.fillRect(5, 29 + i * 15, 25, 14);
                    graphics.setColor(3232045);
                    graphics.drawLine(30, 29 + i * 15, 30, 29 + i * 15 + 14);
                    resetClip();
                    graphics.setColor(1730318);
                    graphics.fillRect(8, 29 + i * 15 + 3, 20, 7);
                    graphics.fillRect(33, 29 + i * 15 + 3, 55, 7);
                    drawText(graphics, texts[79 + World.homeTeam.units[i + listOffset].position], 18, 30 + i * 15 + 3, 1, 1, 0);
                    drawText(graphics, playerNameTable[0][i + listOffset], 34, 30 + i * 15 + 3, 1, 0, 0);
                    int statBase = (i + listOffset) * 8;
                    int rating = rankOf(playerStats[statBase], playerStats[statBase + 1], playerStats[statBase + 2], playerStats[statBase + 3]);
                    for (int rank = 0; rank < rating; rank++) {
                        drawArrow(4, 112 - 5 * rank, 30 + i * 15, true);
                    }
                }
                graphics.setClip(0, 0, 128, 160);
                int base = (menuSelection + listOffset) * 8;
                graphics.setColor(16777215);
                // Six grades of the highlighted player, read from stats 2, 3, 1, 5, 0 and 6 in
                // that order and labelled texts[73]..texts[78], with grade 0 shown as S.
                for (int i = 0; i < 6; i++) {
                    int statIndex = 2;
                    if (i == 1) {
                        statIndex = 3;
                    }
                    if (i == 2) {
                        statIndex = 1;
                    }
                    if (i == 3) {
                        statIndex = 5;
                    }
                    if (i == 4) {
                        statIndex = 0;
                    }
                    if (i == 5) {
                        statIndex = 6;
                    }
                    resetClip();
                    graphics.setColor(2374681);
                    graphics.fillRect(12 + i % 3 * 38, 107 + i / 3 * 15 + 3 - 1, 16, 7);
                    drawText(graphics, texts[73 + i] + "  " + "SABC".charAt(playerStats[base + statIndex]), 26 + i % 3 * 38, 107 + i / 3 * 15 + 3, 1, 1, 0);
                }
                drawSoftKeys(true, true, true);
                // Confirm starts the match in gameMode 0; when pauseRequested is set, confirm and
                // back both return to the pause menu instead.
                if (anyKeyPressed(8448)) {
                    if (pauseRequested) {
                        enterScreen(217);
                        break;
                    }
                    gameMode = 0;
                    setScreen(3);
                    break;
                }
                // Back: a single match returns to settings, a tournament to kits.
                if (anyKeyPressed(4096)) {
                    if (pauseRequested) {
                        enterScreen(217);
                        break;
                    }
                    if (menuMode == 0) {
                        enterScreen(202);
                        break;
                    }
                    enterScreen(208);
                    break;
                }
                // Mask 85 is 1 | 4 | 16 | 64, the four direction masks. Scrolling works as on page
                // 206 with five rows: the cursor stops at row 3 while the list can scroll, and
                // listOffset ends at 6 because 6 + 5 = 11 players.
                if (anyKeyPressed(85)) {
                    if (anyKeyPressed(1)) {
                        if (listOffset > 0) {
                            if (menuSelection > 1) {
                                menuSelection--;
                                break;
                            }
                            listOffset--;
                            break;
                        }
                        if (listOffset == 0 && menuSelection > 0) {
                            menuSelection--;
                        }
                        break;
                    }
                    if (anyKeyPressed(16)) {
                        if (listOffset < 6) {
                            if (menuSelection < 3) {
                                menuSelection++;
                                break;
                            }
                            listOffset++;
                            break;
                        }
                        if (listOffset == 6 && menuSelection < 4) {
                            menuSelection++;
                        }
                    }
                }
                break;
            }
            case 219:
                // Fixtures of the coming round without scores; confirm goes on to kits, back to
                // the group table.
                drawRoundResults();
                if (anyKeyPressed(8448)) {
                    enterScreen(208);
                }
                if (anyKeyPressed(4096)) {
                    enterScreen(211);
                }
                break;
            case 220:
                // Transient page: it draws nothing and moves on after updating the tournament.
                roundNumber++;
                if (roundNumber > 3) {
                    // Knockout: winners of the previous round advance
                    eliminated = true;
                    // Winners advance: match i of the previous round sends its winner to side i %
                    // 2 of match i / 2, so matches 4 and 5 feed match 2. A level score counts as a
                    // win for side 0. The player stays in only if selectedTeamA is among the
                    // winners.
                    for (int i = 0; i < matchCount; i++) {
                        if (matchTable[roundNumber - 4][i][2] >= matchTable[roundNumber - 4][i][3]) {
                            matchTable[roundNumber - 3][i / 2][i % 2] = matchTable[roundNumber - 4][i][0];
                        } else {
                            matchTable[roundNumber - 3][i / 2][i % 2] = matchTable[roundNumber - 4][i][1];
                        }
                        if (matchTable[roundNumber - 3][i / 2][i % 2] == selectedTeamA) {
                            eliminated = false;
                        }
                    }
                    // The end page follows elimination or roundNumber 7, which comes after the
                    // final.
                    if (!eliminated && roundNumber != 7) {
                        enterScreen(212);
                    } else {
                        enterScreen(207);
                    }
                } else {
                    // Group rounds show that round's results next.
                    enterScreen(214);
                }
                // Saved after each group round, and after knockout rounds up to 6 while the player
                // is still in; the end of a run is not written, so the stored record keeps the
                // last saved round.
                if (roundNumber < 3) {
                    saveGame(true);
                    break;
                }
                if (roundNumber <= 6 && !eliminated) {
                    saveGame(true);
                }
                break;
            default:
                break;
        }
        resetClip();
        // animFrame counts frames since enterScreen reset it.
        animFrame++;
    }

    /**
     * Restores the clip to the full 128 x 160 screen that every page is laid out on.
     */
    public static final void resetClip() {
        graphics.setClip(0, 0, 128, 160);
    }

    /**
     * Called by Sprite after each packed draw. Sprites draw straight into the paint Graphics,
     * which the canvas shows when paint returns, so nothing is held back to flush.
     */
    public static final void flush() {
    }

    /**
     * Draws a small white triangle, 7 pixels across and 4 deep, around (cx, cy): direction 0
     * points up, 1 right, 2 down and 3 left, and other values draw nothing. It resets the clip and
     * leaves the colour white.
     */
    public static final void drawTriangle(Graphics g, int cx, int cy, int direction) {
        g.setClip(0, 0, 128, 160);
        g.setColor(16777215);
        switch (direction) {
            case 0:
                g.drawLine(cx, cy - 2, cx, cy - 2);
                g.drawLine(cx - 1, cy - 1, cx + 1, cy - 1);
                g.drawLine(cx - 2, cy, cx + 2, cy);
                g.drawLine(cx - 3, cy + 1, cx + 3, cy + 1);
                return;
            case 1:
                g.drawLine(cx - 1, cy - 3, cx - 1, cy + 3);
                g.drawLine(cx, cy - 2, cx, cy + 2);
                g.drawLine(cx + 1, cy - 1, cx + 1, cy + 1);
                g.drawLine(cx + 2, cy, cx + 2, cy);
                return;
            case 2:
                g.drawLine(cx, cy + 2, cx, cy + 2);
                g.drawLine(cx - 1, cy + 1, cx + 1, cy + 1);
                g.drawLine(cx - 2, cy, cx + 2, cy);
                g.drawLine(cx - 3, cy - 1, cx + 3, cy - 1);
                return;
            case 3:
                g.drawLine(cx + 1, cy - 3, cx + 1, cy + 3);
                g.drawLine(cx, cy - 2, cx, cy + 2);
                g.drawLine(cx - 1, cy - 1, cx - 1, cy + 1);
                g.drawLine(cx - 2, cy, cx - 2, cy);
                return;
            default:
                return;
        }
    }

    /**
     * Draws the row-th 10 x 10 cell of the icon strip teamIcons at (x, y), with a black shadow on
     * the right and bottom edges, keeping the caller's colour.
     */
    static final void drawTeamIcon(int x, int y, int row) {
        int i = graphics.getColor();
        graphics.setColor(0);
        graphics.drawLine(x + 10, y + 1, x + 10, y + 10);
        graphics.drawLine(x + 1, y + 10, x + 10, y + 10);
        graphics.setColor(i);
        graphics.setClip(x, y, 10, 10);
        // The strip holds one 10-pixel row per team, so it is shifted up by row * 10 and clipped
        // to one cell; example: row 3 is drawn at y - 30.
        graphics.drawImage(teamIcons, x, y - row * 10, 0);
        resetClip();
    }

    /**
     * Scrolls a message up one pixel a frame inside the panel on screens 205 and 215, and restarts
     * at y 134 once the last line passes y -8. Example: 10 lines of 18 pixels restart when
     * messageY drops below -188.
     */
    private static void drawScrollingMessage(String message) {
        // Title texts[39] on page 215 and texts[40] on page 205.
        drawPanel(2, 132, true, 39 + (currentScreen == 215 ? 0 : 1));
        drawButton(5, 32, 118, 97, -1, 0, 0, 8355711);
        graphics.setClip(5, 37, 118, 87);
        int i;
        if (currentScreen == 205) {
            // Page 205 centres its lines at x 64; page 215 starts them at x 12.
            i = drawWrappedText(message, 64, messageY, 18, 0, 1);
        } else {
            i = drawWrappedText(message, 12, messageY, 18, 0, 0);
        }
        messageY--;
        if (messageY + i * 18 < -8) {
            messageY = 134;
        }
    }

    /**
     * Adds one result: a win earns 3 points, a draw 1 for each team, and goals for and against are
     * summed. slotA and slotB are slots 0..3 within the group.
     */
    static final void updateStats(short[][] stats, byte slotA, byte slotB, byte goalsA, byte goalsB) {
        // Column 1 counts wins, column 2 losses and column 3 draws.
        if (goalsA > goalsB) {
            stats[slotA][0] = (short) (stats[slotA][0] + 3);
            stats[slotA][1] = (short) (stats[slotA][1] + 1);
            stats[slotB][2] = (short) (stats[slotB][2] + 1);
        } else if (goalsA == goalsB) {
            stats[slotA][0] = (short) (stats[slotA][0] + 1);
            stats[slotB][0] = (short) (stats[slotB][0] + 1);
            stats[slotA][3] = (short) (stats[slotA][3] + 1);
            stats[slotB][3] = (short) (stats[slotB][3] + 1);
        } else {
            stats[slotB][0] = (short) (stats[slotB][0] + 3);
            stats[slotA][2] = (short) (stats[slotA][2] + 1);
            stats[slotB][1] = (short) (stats[slotB][1] + 1);
        }
        stats[slotA][4] = (short) (stats[slotA][4] + goalsA);
        stats[slotA][5] = (short) (stats[slotA][5] + goalsB);
        stats[slotB][4] = (short) (stats[slotB][4] + goalsB);
        stats[slotB][5] = (short) (stats[slotB][5] + goalsA);
    }

    /**
     * Returns the team's position 0..3 within the group's four slots; a team not found in the
     * group gives 0.
     */
    private static int findSlot(int groupIndex, int teamIndex) {
        int idx = 0;
        for (int i = groupIndex * 4; i < (groupIndex * 4) + 4; i++) {
            if (groupAssignments[i] == teamIndex) {
                idx = i;
                break;
            }
        }
        return idx % 4;
    }

    /**
     * Rebuilds one group's table from the fixtures played so far, which are the first roundNumber
     * * 2 rows, then ranks the four slots by repeated selection on points, then goal difference,
     * then goals for, with column 6 marking slots already placed. On a full tie the later slot
     * wins, because >= replaces the choice. rankOrder[i] is the slot in place i; with roundNumber
     * 0 or below every team is level and the order is 3, 2, 1, 0.
     */
    static final void computeStandings(int group, short[][] stats, int[] rankOrder) {
        int i;
        int j;
        for (i = 0; i < 4; i++) {
            for (j = 0; j < 7; j++) {
                stats[i][j] = 0;
            }
        }
        for (i = 0; i < roundNumber * 2; i++) {
            updateStats(stats, (byte) findSlot(group, matchTable[group][i][0]), (byte) findSlot(group, matchTable[group][i][1]), matchTable[group][i][2], matchTable[group][i][3]);
        }
        // Column 6 marks teams already ranked
        for (i = 0; i < 4; i++) {
            rankOrder[i] = -1;
            for (j = 0; j < 4; j++) {
                if (stats[j][6] == 0) {
                    if (rankOrder[i] == -1) {
                        rankOrder[i] = j;
                    } else if (stats[j][0] > stats[rankOrder[i]][0]) {
                        rankOrder[i] = j;
                    } else if (stats[j][0] >= stats[rankOrder[i]][0]) {
                        if (stats[j][4] - stats[j][5] > stats[rankOrder[i]][4] - stats[rankOrder[i]][5]) {
                            rankOrder[i] = j;
                        } else if (stats[j][4] - stats[j][5] >= stats[rankOrder[i]][4] - stats[rankOrder[i]][5]) {
                            if (stats[j][4] >= stats[rankOrder[i]][4]) {
                                rankOrder[i] = j;
                            }
                        }
                    }
                }
            }
            stats[rankOrder[i]][6] = 1;
        }
    }

    /**
     * Stores or loads the tournament in record 1 of the store rfsav as 293 bytes: settings, team,
     * round and eliminated flag in bytes 0..4, groupAssignments in 5..36, and matchTable in
     * 37..292 with four bytes per match at 37 + 32 * i + 4 * j. Loading with no record creates an
     * all-zero one, so record 1 exists for later saves. Errors are swallowed.
     */
    static final void saveGame(boolean save) {
        byte[] data = new byte[293];
        try {
            RecordStore store = RecordStore.openRecordStore("rfsav", true);
            int i;
            if (save) {
                data[0] = (byte) matchSetting;
                data[1] = (byte) difficulty;
                data[2] = (byte) selectedTeamA;
                data[3] = (byte) roundNumber;
                data[4] = (byte) (eliminated ? 1 : 0);
                System.arraycopy(groupAssignments, 0, data, 5, 32);
                for (i = 0; i < 8; i++) {
                    for (int j = 0; j < 8; j++) {
                        System.arraycopy(matchTable[i][j], 0, data, 37 + (i * 8 * 4) + (j * 4), 4);
                    }
                }
                // The first save adds the record; later saves overwrite record 1 in place.
                if (store.getNumRecords() == 0) {
                    store.addRecord(data, 0, data.length);
                } else {
                    store.setRecord(1, data, 0, data.length);
                }
            } else if (store.getNumRecords() > 0) {
                store.getRecord(1, data, 0);
                // Bytes come back signed, so roundNumber -1 survives the round trip.
                matchSetting = data[0];
                // The saved length, worked out as page 202 does.
                matchDuration = (matchSetting < 3 ? 3 + matchSetting * 2 : -5 + matchSetting * 5) * 60 * 1000;
                difficulty = data[1];
                selectedTeamA = data[2];
                roundNumber = data[3];
                eliminated = data[4] == 1;
                System.arraycopy(data, 5, groupAssignments, 0, 32);
                for (i = 0; i < 8; i++) {
                    for (int c = 0; c < 8; c++) {
                        System.arraycopy(data, 37 + (i * 8 * 4) + (c * 4), matchTable[i][c], 0, 4);
                    }
                }
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /**
     * Draws a framed box and, unless labelBase is -1, rows texts[labelBase + i] of rowHeight
     * pixels set against its bottom edge. Example from page 202: y 30, height 70 and two 20-pixel
     * rows start at 30 + 70 - 2 - 40 = 58. fillColor -2 leaves the inside unfilled. The three
     * border rectangles are drawn last, over the rows.
     */
    public static final void drawPanel(int x, int y, int width, int height, int labelBase, int rows, int activeRow, int fillColor, int rowHeight) {
        graphics.setClip(x, y, width + 1, height + 1);
        if (fillColor != -2) {
            graphics.setColor(fillColor);
            graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
        }
        if (labelBase != -1) {
            drawOptionList(x + 2, y + height - 2 - rowHeight * rows, width - 2, rows, activeRow, labelBase, rowHeight);
        }
        graphics.setColor(0);
        graphics.drawRect(x, y, width, height);
        graphics.setColor(16777215);
        graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
        graphics.setColor(3232045);
        graphics.drawRect(x + 2, y + 2, width - 4, height - 4);
    }

    /**
     * Same frame as drawPanel with 15-pixel rows drawn by drawMenuList; example from page 203: y
     * 28, height 60 and two rows start at 28 + 60 - 2 - 30 = 56.
     */
    public static final void drawButton(int x, int y, int width, int height, int labelBase, int rows, int activeRow, int fillColor) {
        graphics.setClip(x, y, width + 1, height + 1);
        if (fillColor != -2) {
            graphics.setColor(fillColor);
            graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
        }
        if (labelBase != -1) {
            drawMenuList(x + 2, y + height - 2 - 15 * rows, width - 2, rows, activeRow, labelBase);
        }
        graphics.setColor(0);
        graphics.drawRect(x, y, width, height);
        graphics.setColor(16777215);
        graphics.drawRect(x + 1, y + 1, width - 2, height - 2);
        graphics.setColor(3232045);
        graphics.drawRect(x + 2, y + 2, width - 4, height - 4);
    }

    /**
     * Draws rowCount 15-pixel rows, lighter for activeRow with moving chevrons around it. Label 52
     * gets the sound state appended, label 58 is greyed while roundNumber is 0 or below, and on
     * page 202 labels are left-aligned at x + 5 instead of centred at 64. labelBase -1 draws only
     * the rows, for pages that write their own content.
     */
    public static final void drawMenuList(int x, int y, int width, int rowCount, int activeRow, int labelBase) {
        int i = 0;
        while (i < rowCount) {
            graphics.setClip(x, y, width + 1, (15 * rowCount) + 1);
            graphics.setColor(i == activeRow ? 12186788 : 7579233);
            graphics.fillRect(x, y + (15 * i), width - 2, 15);
            graphics.setColor(3232045);
            graphics.drawRect(x, y + (15 * i), width - 2, 15);
            if (labelBase != -1) {
                if (i == activeRow) {
                    drawCursorArrows(0, x + (width >> 1), y + 3 + (15 * activeRow), (width - 10) >> 1, true);
                }
                graphics.setColor(i == activeRow ? 0 : 6710886);
                if (labelBase + i == 52) {
                    drawText(graphics, texts[labelBase + i] + " " + texts[42 + (soundEnabled ? 0 : 1)], 64, (y + 2) + (15 * i) + 3, 1, 1, 1);
                } else if (labelBase + i == 58 && roundNumber <= 0) {
                    drawText(graphics, texts[labelBase + i], currentScreen == 202 ? x + 5 : 64, (y + 2) + (15 * i) + 3, 1, currentScreen == 202 ? 0 : 1, 2);
                } else {
                    drawText(graphics, texts[labelBase + i], currentScreen == 202 ? x + 5 : 64, (y + 2) + (15 * i) + 3, 1, currentScreen == 202 ? 0 : 1, 1);
                }
            }
            i++;
        }
        graphics.setColor(3232045);
        graphics.setClip(0, 0, 176, 204);
        graphics.drawLine(x, y - 1, (x + width) - 2, y - 1);
        graphics.drawLine(x, (y + 1) + (15 * rowCount), (x + width) - 2, (y + (15 * rowCount)) + 1);
    }

    /**
     * Like drawMenuList but with a chosen row height and without the chevrons or the greyed label
     * 58.
     */
    public static final void drawOptionList(int x, int y, int width, int rowCount, int activeRow, int labelBase, int rowSpacing) {
        int i = 0;
        while (i < rowCount) {
            graphics.setClip(x, y, width + 1, (rowSpacing * rowCount) + 1);
            graphics.setColor(i == activeRow ? 12186788 : 7579233);
            graphics.fillRect(x, y + (rowSpacing * i), width - 2, rowSpacing);
            graphics.setColor(3232045);
            graphics.drawRect(x, y + (rowSpacing * i), width - 2, rowSpacing);
            if (labelBase != -1) {
                if (i == activeRow) {
                    graphics.setColor(i == activeRow ? 0 : 6710886);
                }
                if (labelBase + i == 52) {
                    drawText(graphics, texts[labelBase + i] + " " + texts[42 + (soundEnabled ? 0 : 1)], 64, (y + 2) + (rowSpacing * i) + 3, 1, 1, 1);
                } else {
                    drawText(graphics, texts[labelBase + i], currentScreen == 202 ? x + 5 : 64, (y + 2) + (rowSpacing * i) + 3, 1, currentScreen == 202 ? 0 : 1, 1);
                }
            }
            i++;
        }
        graphics.setColor(3232045);
        graphics.setClip(0, 0, 176, 204);
        graphics.drawLine(x, y - 1, (x + width) - 2, y - 1);
        graphics.drawLine(x, (y + 1) + (rowSpacing * rowCount), (x + width) - 2, (y + (rowSpacing * rowCount)) + 1);
    }

    /**
     * Fills the whole screen with one colour.
     */
    public static final void clearScreen(int color) {
        graphics.setClip(0, 0, 128, 160);
        graphics.setColor(color);
        graphics.fillRect(0, 0, 128, 160);
    }

    /**
     * When animate is set, scrollTick cycles 0..3 and moves the arrows in and out by up to 3
     * pixels. Style 0 draws chevrons around a list row, 40 pixels further right on 202. Style 1
     * draws up/down arrows, hidden at the list ends on 206 and 218. Style 2 draws left/right
     * arrows; on 212 there is only one, pointing right when bracketScrollX is 0 and left otherwise.
     */
    public static final void drawCursorArrows(int style, int x, int y, int spread, boolean animate) {
        if (style == 0) {
            graphics.setColor(0);
            int shift = currentScreen == 202 ? 40 : 0;
            graphics.drawLine(x + shift - spread + scrollTick, y, x + shift + scrollTick - spread + 4, y + 4);
            graphics.drawLine(x + shift - spread + scrollTick, y + 9 - 1, x + shift + scrollTick - spread + 4, y + 4);
            graphics.drawLine(x - scrollTick + spread, y, x - scrollTick + spread - 4, y + 4);
            graphics.drawLine(x - scrollTick + spread, y + 9 - 1, x - scrollTick + spread - 4, y + 4);
        } else if (style == 1) {
            if (currentScreen == 206 && menuSelection != 6 || currentScreen == 218 && menuSelection != 4) {
                drawArrow(1, x, y + spread - scrollTick, true);
            }
            if (menuSelection != 0) {
                drawArrow(1, x, y - spread + scrollTick, false);
            }
        } else if (style == 2) {
            if (currentScreen == 212) {
                drawArrow(2, x + spread - scrollTick, y, bracketScrollX == 0);
            } else {
                drawArrow(2, x + spread - scrollTick, y, true);
                drawArrow(2, x - spread + scrollTick, y, false);
            }
        }
        if (animate) {
            scrollTick = scrollTick < 3 ? scrollTick + 1 : 0;
        }
    }

    /**
     * Draws an arrow cell from arrowImage: kind 1 is 9 x 5 at (0, 0), kind 2 is 5 x 9 at (0, 5),
     * kind 3 is 9 x 18 at (9, 0) and kind 4 is 11 x 11 at (18, 0). With forward false only kinds 1
     * and 2 are drawn, mirrored.
     */
    public static final void drawArrow(int kind, int x, int y, boolean forward) {
        if (forward) {
            if (kind == 1) {
                graphics.setClip(x, y, 9, 5);
                graphics.drawImage(arrowImage, x, y, 0);
                return;
            }
            if (kind == 2) {
                graphics.setClip(x, y, 5, 9);
                graphics.drawImage(arrowImage, x, y - 5, 0);
                return;
            }
            if (kind == 3) {
                graphics.setClip(x, y, 9, 18);
                graphics.drawImage(arrowImage, x - 9, y, 0);
                return;
            }
            if (kind == 4) {
                graphics.setClip(x, y, 11, 11);
                graphics.drawImage(arrowImage, x - 18, y, 0);
                return;
            }
        } else {
            if (kind == 1) {
                graphics.setClip(x, y, 9, 5);
                DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
                directGraphics.drawImage(arrowImage, x, y - 18 + 5, 0, DirectGraphics.FLIP_VERTICAL);
            }
            if (kind == 2) {
                graphics.setClip(x, y, 5, 9);
                DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
                directGraphics.drawImage(arrowImage, x - 29 + 5, y - 5, 0, DirectGraphics.FLIP_HORIZONTAL);
            }
        }
    }

    /**
     * Draws the bottom soft-key bar and its labels: the right label is texts[31], or texts[23] on
     * the group and bracket pages; the left is texts[32], or texts[30] on pages 216 and 217.
     */
    public static final void drawSoftKeys(boolean showBar, boolean showRight, boolean showLeft) {
        if (showBar) {
            graphics.setClip(2, 141, 124, 18);
            graphics.setColor(10395294);
            graphics.fillRect(2, 141, 124, 18);
            graphics.setColor(1730318);
            graphics.fillRect(2, 146, 124, 7);
            graphics.setColor(16777215);
            graphics.drawRect(2, 141, 123, 17);
            graphics.setColor(3232045);
            graphics.drawRect(3, 142, 121, 15);
        }
        graphics.setColor(0);
        graphics.setClip(0, 0, 128, 160);
        if (showRight) {
            drawText(graphics, texts[currentScreen != 211 && currentScreen != 212 ? 31 : 23], 123, 147, 1, 2, 0);
        }
        if (showLeft) {
            drawText(graphics, texts[currentScreen != 217 && currentScreen != 216 ? 32 : 30], 5, 147, 1, 0, 0);
        }
    }

    public static final void clearScreen() {
        graphics.setClip(0, 0, 128, 160);
        // While paused the frozen match stays visible behind the menu
        if (pauseRequested) {
            drawTiles(cameraX, cameraY);
            drawEntities();
            return;
        }
        graphics.setColor(5474232);
        graphics.fillRect(0, 0, 128, 160);
    }

    /**
     * Full-page frame: background (or the frozen match while paused), a framed box from y of the
     * given height, a 24-pixel title strip with texts[titleIndex] centred, and a lighter body
     * below it.
     */
    public static final void drawPanel(int y, int height, boolean unused, int titleIndex) {
        clearScreen();
        drawButton(2, y, 124, height, -1, 0, 0, 9539214);
        graphics.setColor(7579233);
        graphics.setClip(0, 0, 128, 160);
        graphics.fillRect(5, y + 24, 119, height - 2 - 24);
        graphics.setColor(3232045);
        graphics.drawLine(5, y + 24, 124, y + 24);
        graphics.drawLine(5, y + 24 + 1, 124, y + 24 + 1);
        drawText(graphics, texts[titleIndex], 64, y + 5 + 3, 0, 1, 0);
    }

    /**
     * Turns four grades 0..3 (0 best) into a rating of 1..5 by counting how many of each occur.
     * Two grade-0 stats, or one with two grade-1 stats, give 5; a grade 0 with a grade 1, three
     * grade-1 stats, or two each of grades 1 and 2 give 4; a single grade 0 otherwise gives 3.
     * Examples: 3, 3, 3, 3 gives 1; 2, 2, 2, 3 gives 2; 1, 1, 1, 3 gives 4; 0, 0, 3, 3 gives 5.
     */
    public static final int rankOf(int stamina, int speed, int ac_rate, int sp_sk) {
        int[] counts = {0, 0, 0, 0};
        counts[stamina]++;
        counts[speed]++;
        counts[ac_rate]++;
        counts[sp_sk]++;
        if (counts[0] < 2 && (counts[0] < 1 || counts[1] < 2)) {
            if (counts[0] >= 1 && counts[1] >= 1 || counts[1] >= 3 || counts[1] >= 2 && counts[2] >= 2) {
                return 4;
            }
            if (counts[0] < 1 && counts[1] < 2 && (counts[1] < 1 || counts[2] < 2)) {
                if (counts[1] < 1 && counts[2] < 3) {
                    return 1;
                }
                return 2;
            }
            return 3;
        }
        return 5;
    }

	/**
	 * Draws the knockout bracket, which is wider than the screen: the 16 first-round teams in two
	 * columns of eight, then connecting lines over four levels, coloured once teams have reached
	 * them. bracketScrollX shifts everything so that either half is on screen.
	 */
	private static void drawBracket() {
		for (int i = 0; i < 8; i++) {
			int rowY = 26 + i * 14;
			int leftX = bracketScrollX + 1;
			graphics.setClip(0, 0, 128, 160);
			// Row i shows side i % 2 of first-round match i / 2: matches 0..3 on the left and 4..7
			// on the right. bracketScrollX 0 or -123 selects which part of the wide bracket is on
			// screen.
			int isOwnLeft = matchTable[0][i / 2][i % 2] == selectedTeamA ? 1 : 0;
			// The player's row is tinted and its icon blinks, shown on 5 of every 10 frames.
			graphics.setColor(isOwnLeft != 0 ? 11264151 : 7905130);
			graphics.fillRect(leftX, rowY - 1, 76, 13);
			resetClip();
			graphics.setColor(1730318);
			graphics.fillRect(leftX + 2 + 14, rowY + 3 - 1, 59, 7);
			drawText(graphics, allTeamNames[matchTable[0][i / 2][i % 2]], leftX + 2 + 15, rowY + 3, 1, 0, 0);
			if (matchTable[0][i / 2][i % 2] != selectedTeamA || animFrame % 10 < 5) {
				drawTeamIcon(leftX + 2, rowY, matchTable[0][i / 2][i % 2]);
			}
			// The right column starts 196 pixels right of bracketScrollX, so it is on screen only
			// at -123, where it begins at x 73.
			int rightX = bracketScrollX + 1 + 31 + 164;
			graphics.setClip(0, 0, 128, 160);
			int isOwnRight = matchTable[0][4 + i / 2][i % 2] == selectedTeamA ? 1 : 0;
			graphics.setColor(isOwnRight != 0 ? 11264151 : 7905130);
			graphics.fillRect(rightX - 3 - 20, rowY - 1, 76, 13);
			resetClip();
			graphics.setColor(1730318);
			graphics.fillRect(rightX - 22, rowY + 3 - 1, 59, 7);
			drawText(graphics, allTeamNames[matchTable[0][4 + i / 2][i % 2]], rightX + 39, rowY + 3, 1, 2, 0);
			if (matchTable[0][4 + i / 2][i % 2] != selectedTeamA || animFrame % 10 < 5) {
				drawTeamIcon(rightX + 40, rowY, matchTable[0][4 + i / 2][i % 2]);
			}
			graphics.setClip(0, 0, 128, 160);
		}
		graphics.setClip(0, 0, 128, 160);
		// Connecting lines; played paths are coloured, green for the own team
		for (int level = 4; level > 0; level--) {
			// Level L draws 2^L line stubs for the teams in matchTable[4 - L]; level 4 starts from
			// the 16 first-round rows and level 1 holds the two finalists. A level is coloured
			// once roundNumber is above 6 - L, green when the stub's team is selectedTeamA and
			// orange otherwise, and grey before that.
			for (int j = 0; j < 2 << level - 1; j++) {
				int side;
				int dir = (side = j % 2) * 2 - 1;
				if (roundNumber > 6 - level) {
					if (level == 1) {
						if (matchTable[4 - level][0][side] == selectedTeamA) {
							graphics.setColor(40, 244, 25);
						} else {
							graphics.setColor(244, 180, 25);
						}
					} else if (matchTable[4 - level][side * bitMasks[level - 2] + (j >> 2)][(j >> 1) % 2] == selectedTeamA) {
						graphics.setColor(40, 244, 25);
					} else {
						graphics.setColor(244, 180, 25);
					}
				} else {
					graphics.setColor(85, 85, 85);
				}
				// Row spacing doubles per level: fromY = 7 * (s - 1) + (j / 2) * 14 * s with s =
				// bitMasks[4 - level]; example: level 3 with j 2 gives s 2 and 7 + 28 = 35. toY is
				// the same formula for the next level.
				int fromY = 7 * (bitMasks[4 - level] - 1) + j / 2 * 14 * bitMasks[4 - level];
				int toY = 7 * (bitMasks[4 - level + 1] - 1) + j / 2 / 2 * 14 * bitMasks[4 - level + 1];
				for (int k = 0; k < 2; k++) {
					// Each stub is 2 pixels thick; side 0 runs on the left half (dir -1) and side
					// 1 on the right, each level moving 10 pixels toward the centre.
					graphics.drawLine(bracketScrollX + 1 + 41 + 164 * side - 35 * dir - 10 * (4 - level) * dir + side, 30 + fromY + k,
							bracketScrollX + 1 + 41 + 164 * side - 35 * dir - 10 * (4 - level + 1) * dir, 30 + fromY + k);
				}
				// Lengthens the vertical joint by one pixel at its lower end so it meets the
				// 2-pixel stub.
				if (fromY > toY) {
					fromY++;
				} else {
					toY++;
				}
				if (level != 1) {
					// The vertical joint is coloured only when the next level's slot holds this
					// stub's team, that is, when that team won through.
					if (roundNumber > 6 - level + 1 && matchTable[4 - (level - 1)][level == 2 ? 0 : j % 2 * bitMasks[level - 1 - 2] + (j >> 3)][level == 2
							? j % 2 : (j >> 2) % 2] == matchTable[4 - level][side * bitMasks[level - 2] + (j >> 2)][(j >> 1) % 2]) {
						if (matchTable[4 - level][side * bitMasks[level - 2] + (j >> 2)][(j >> 1) % 2] == selectedTeamA) {
							graphics.setColor(40, 244, 25);
						} else {
							graphics.setColor(244, 180, 25);
						}
					} else {
						graphics.setColor(85, 85, 85);
					}
					for (int k = 0; k < 2; k++) {
						graphics.drawLine(bracketScrollX + 1 + 41 + 164 * side - 35 * dir - 10 * (4 - level + 1) * dir + k, 30 + fromY,
								bracketScrollX + 1 + 41 + 164 * side - 35 * dir - 10 * (4 - level + 1) * dir + k, 30 + toY);
					}
				}
			}
		}
		// Hint arrows point toward the half that is off screen.
		drawCursorArrows(2, bracketScrollX == 0 ? 118 : 5, 114, 0, true);
		drawArrow(3, bracketScrollX == 0 ? 116 : 3, 72, true);
	}

	/**
	 * Lists the 16 fixtures of one group round, two per group, scrolling up 2 pixels a frame, and
	 * draws rows only between y 37 and 114. Page 214 shows the round just played with scores, page
	 * 219 the coming one without. Each group block takes 34 pixels of heading and 32 per match.
	 */
	public static final void drawRoundResults() {
		drawPanel(2, 132, true, currentScreen == 214 ? 28 : 59);
		drawButton(5, 32, 118, 97, -1, 0, 0, 8355711);
		drawSoftKeys(true, true, true);
		resultRowY = scrollOffset;
		graphics.setColor(16777215);
		for (int i = 0; i < 16; i++) {
			int group = i / 2;
			// roundNumber has already moved on when page 214 is shown, so it steps back one round
			// there.
			int match = (roundNumber - (currentScreen == 214 ? 1 : 0)) * 2 + i % 2;
			if (i % 2 == 0) {
				resultRowY += 10;
				if (resultRowY > 37 && resultRowY < 114) {
					drawText(graphics, texts[66] + " " + (char) (65 + (i >> 1)), 64, resultRowY + 3, 1, 1, 0);
				}
				resultRowY += 24;
			}
			if (resultRowY > 37 && resultRowY < 114) {
				if (currentScreen == 214) {
					drawText(graphics, "" + matchTable[group][match][2] + " - " + matchTable[group][match][3], 64, resultRowY + 3, 1, 1, 0);
				}
				drawTeamIcon(30, resultRowY, matchTable[group][match][0]);
				drawTeamIcon(88, resultRowY, matchTable[group][match][1]);
			}
			resultRowY += 14;
			if (resultRowY > 37 && resultRowY < 114) {
				drawText(graphics, allTeamNames[matchTable[group][match][0]], 35, resultRowY + 3, 1, 1, 0);
				drawText(graphics, allTeamNames[matchTable[group][match][1]], 93, resultRowY + 3, 1, 1, 0);
			}
			resultRowY += 18;
		}
		scrollOffset -= 2;
		// The list restarts from y 134 once scrollOffset falls below -920.
		if (scrollOffset + 952 < 32) {
			scrollOffset = 134;
		}
	}

    /**
     * Prepares a new match: controllers, kick-off direction, scores, unit stats and the opening
     * phase, then starts stage 1. Controller 20 is what drawEntities and updatePowerBar test for
     * the aiming dots and the power bar; gameMode 3 gives both sides controller 61, and gameMode 2
     * shifts the home side by startOffsetX and startOffsetY.
     */
    public static final void setupMatch() {
        World.homeTeam.controller = 20;
        World.awayTeam.controller = 61;
        if (gameMode == 3) {
            World.homeTeam.controller = 61;
        } else if (gameMode == 2) {
            World.homeTeam.offsetX = startOffsetX;
            World.homeTeam.offsetY = startOffsetY;
        }
        World.activeTeam = 0;
        World.homeTeam.attacksRight = true;
        World.awayTeam.attacksRight = false;
        World.homeTeam.score = 0;
        World.awayTeam.score = 0;
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 11; j++) {
                World.teams[i].units[j].loadStats();
            }
        }
        if (gameMode == 2) {
            World.setPhase(2, World.activeTeam, 0, 0);
        }
        World.setPhase(2, World.activeTeam, 0, 0);
        // gameStage 0 here becomes 1 inside startRound.
        gameStage = 0;
        startRound();
    }

	/**
	 * Leaves the match for result page 210 in the menu state.
	 */
	public static final void showMatchResult() {
		setScreen(2);
		enterScreen(210);
	}

	/**
	 * The match ends after stage 2 unless extraTimeEnabled is set and the score is level, and after
	 * stage 4 likewise with shootOutEnabled. The shoot-out stage always ends it.
	 */
	public static final boolean isMatchOver() {
		boolean over = false;
		if (gameStage == 2) {
			over = !extraTimeEnabled || World.homeTeam.score != World.awayTeam.score;
		} else if (gameStage == 4) {
			over = !shootOutEnabled || World.homeTeam.score != World.awayTeam.score;
		} else if (gameStage == 100) {
			over = true;
		}
		return over;
	}

	/**
	 * Called at the end of each period. isMatchOver is checked first, so a level score after stage
	 * 4 reaches the shoot-out only when shootOutEnabled is set.
	 */
	public static final void nextStage() {
		if (isMatchOver()) {
			showMatchResult();
		} else if (gameStage == 4) {
			// Still level after extra time: penalty shoot-out
			gameStage = 100;
			World.penaltyCount = 0;
			World.activeTeam = 0;
			World.homeTeam.attacksRight = true;
			World.awayTeam.attacksRight = false;
			World.setPhase(8, World.activeTeam, 107008, 0);
		} else {
			// Between periods the other team kicks off and both sides change ends before the next
			// stage starts.
			World.activeTeam = 1 - World.activeTeam;
			World.homeTeam.attacksRight = !World.homeTeam.attacksRight;
			World.awayTeam.attacksRight = !World.awayTeam.attacksRight;
			World.setPhase(2, World.activeTeam, 0, 0);
			startRound();
		}
		// Sounds 4 and 5 are the ones enterScreen(210) starts, so they are left playing over the
		// result page.
		try {
			if (currentSound != sounds[5] && currentSound != sounds[4]) {
				stopSound();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Begins the next stage: 1 and 2 are 45-minute halves, 3 and 4 are 15-minute extra periods.
	 * The clock restarts from zero, and minutes is preset to the shown start, 45 or 15, until
	 * updateTimer runs.
	 */
	public static final void startRound() {
		gameStage++;
		elapsedMillis = 0L;
		minutes = gameStage == 2 ? 45 : gameStage == 4 ? 15 : 0;
		seconds = 0;
		timeUp = false;
		timeLimitMinutes = gameStage <= 2 ? 45 : 15;
	}

	/**
	 * Called at each goal once the score is counted. The restart belongs to World (setPhase 1),
	 * and the clock does not run outside open play, so Engine has nothing to reset.
	 */
	public static final void resetRound() {
	}

	/**
	 * Called at each goal with the scoring side. Ends change only between periods (nextStage), so
	 * a goal leaves the sides as they are.
	 */
	public static final void switchSide(int team) {
	}

	public static final void updateTimer() {
		// Only open play (gameType 0) advances the clock, and not on the first frame after
		// entering the match state; otherwise lastTickMillis is just resynced, so time spent in
		// other phases, menus or pauses is not counted. gameMode 2 and the shoot-out leave the
		// clock untouched.
		if (stateTimer != 1 && World.gameType == 0) {
			if (gameMode == 2) {
				return;
			}
			if (gameStage == 100) {
				return;
			}
			if (!timeUp) {
				long now = System.currentTimeMillis();
				elapsedMillis += now - lastTickMillis;
				lastTickMillis = now;
				// Scale real time so that a half lasts matchDuration / 2
				seconds = (int) (5400L * elapsedMillis / matchDuration);
				// Example: matchDuration 300000 with 60000 ms elapsed gives 1080 seconds, shown as
				// 18:00.
				minutes = seconds / 60;
				seconds %= 60;
			}
			// At the limit, phase 9 starts at the ball and timeUp stays false when two things
			// hold: the ball is in play (Stage.mode not 0, 1 or 2), and the side on or last on the
			// ball has not yet passed x ±67584 toward the goal it attacks. Otherwise the clock
			// stops at the limit.
			if (minutes >= timeLimitMinutes) {
				if (Stage.mode != 2 && Stage.mode != 0 && Stage.mode != 1
						&& ((Unit.ballHolder == null ? Unit.lastHolder : Unit.ballHolder).side.attacksRight ? Stage.ball.posX < 67584 : Stage.ball.posX > -67584)) {
					World.setPhase(9, World.activeTeam, Stage.ball.posX, Stage.ball.posY);
					timeUp = false;
				} else {
					timeUp = true;
				}
				minutes = timeLimitMinutes;
				seconds = 0;
			}
			// Second periods are shown from 45 and from 15, so the second extra period runs from
			// 15 to 30.
			if (gameStage == 2) {
				minutes += 45;
				return;
			}
			if (gameStage == 4) {
				minutes += 15;
			}
			return;
		}
		lastTickMillis = System.currentTimeMillis();
	}

	/**
	 * Advances one match step: entities of kind 12 step first, then, unless World is frozen, the
	 * world, both teams and each unit's AI from slot 10 down to 0; the ball moves last in both
	 * cases. In gameMode 1 and 2 only the away goalkeeper runs its AI.
	 */
	public static final void updateEntities() {
		for (int i = Stage.entityCount - 1; i >= 0; i--) {
			Stage entity;
			if ((entity = Stage.entities[i]).kind == 12) {
				entity.step();
			}
		}
		if (World.isFrozen()) {
			Stage.ball.updatePhysics();
			return;
		}
		World.update();
		World.homeTeam.updateTeam();
		World.awayTeam.updateTeam();
		for (int i = 10; i >= 0; i--) {
			World.homeTeam.units[i].updateAI();
			if (gameMode != 2 && gameMode != 1) {
				World.awayTeam.units[i].updateAI();
			} else if (i == 0) {
				World.awayTeam.goalkeeper.updateAI();
			}
		}
		Stage.ball.updatePhysics();
	}

	/**
	 * Returns the camera to automatic following (mode 0); with snap it jumps to its target on the
	 * next update.
	 */
	public static final void setCameraSnap(boolean snap) {
		cameraMode = 0;
		cameraSnap = snap;
	}

	/**
	 * Starts a scripted pan (mode 2) toward (x, y) plus a look-ahead for direction 0..7 of 21
	 * pixels across and 10 up or down, centred on the 128 x 160 view and clamped to the map. The
	 * step is speed pixels on the longer axis and proportional on the other, in 8.8 fixed point.
	 * Example: distances 100 and 50 with speed 4 give speedX 1024 and speedY 512. A call with an
	 * unchanged target keeps the pan already running.
	 */
	public static final void panCamera(boolean snap, int x, int y, int speed, int direction) {
		switch (direction) {
			case 0:
				x -= 21;
				y -= 10;
				break;
			case 1:
				y -= 10;
				break;
			case 2:
				x += 21;
				y -= 10;
				break;
			case 3:
				x += 21;
				break;
			case 4:
				x += 21;
				y += 10;
				break;
			case 5:
				y += 10;
				break;
			case 6:
				x -= 21;
				y += 10;
				break;
			case 7:
				x -= 21;
				break;
			default:
				break;
		}
		cameraMode = 2;
		cameraSnap = snap;
		if (targetX != x - 64 || targetY != y - 80) {
			targetX = x - 64;
			targetY = y - 80;
			targetX = clamp(targetX, 0, maxScrollX);
			targetY = clamp(targetY, 0, maxScrollY);
			if (useCustomCamera) {
				cameraX = customCameraX;
				cameraY = customCameraY;
			}
			int distX = Math.abs(targetX - cameraX);
			int distY = Math.abs(targetY - cameraY);
			if (distX != 0 && distY != 0) {
				if (distX > distY) {
					speedX = clamp(speed, 0, distX) << 8;
					speedY = speedX * distY / distX;
				} else {
					speedY = clamp(speed, 0, distY) << 8;
					speedX = speedY * distX / distY;
				}
			} else {
				speedX = clamp(speed, 0, distX) << 8;
				speedY = clamp(speed, 0, distY) << 8;
			}
			if (targetX < cameraX) {
				speedX = -speedX;
			}
			if (targetY < cameraY) {
				speedY = -speedY;
			}
			stepCount = 0;
			startX = cameraX;
			startY = cameraY;
		}
	}

	/**
	 * Moves the camera once per frame. snap, or a pending cameraSnap, jumps straight to the target
	 * and forces a full tile redraw. Mode 2 follows a pan from panCamera; modes 0 and 1 chase
	 * cameraTarget, which mode 0 chooses itself. The result is always clamped to the map.
	 */
	public static final void updateCamera(boolean snap) {
		if (useCustomCamera) {
			cameraX = customCameraX;
			cameraY = customCameraY;
		}
		if (cameraSnap) {
			snap = true;
			cameraSnap = false;
		}
		if (cameraMode == 0) {
			// Mode 0 follows the ball holder once it has held the ball more than 2 frames in open
			// play, or at once outside open play, except in gameMode 4; otherwise it follows the
			// ball.
			if (gameMode != 4 && Unit.ballHolder != null && (Unit.heldFrames > 2 || World.gameType != 0)) {
				if (Unit.ballHolder != null) {
					cameraTarget = Unit.ballHolder;
				}
				followingPlayer = true;
			} else {
				cameraTarget = Stage.ball;
				followingPlayer = false;
			}
		}
		if (cameraMode == 0 || cameraMode == 1) {
			projectPoint(cameraTarget.posX, cameraTarget.posY, 0);
			// speedX and speedY here become the gap between the target's projected point and its
			// screenX and screenY, which cameraStep adds to each chase step.
			speedX = projectedX - cameraTarget.screenX;
			speedY = projectedY - cameraTarget.screenY;
			targetX = projectedX - 64;
			targetY = projectedY - 80;
			if (followingPlayer) {
				// Look ahead in the player's running direction
				switch (((Unit) cameraTarget).heading) {
					case 0:
						targetY -= 10;
						break;
					case 1:
					case 2:
					case 3:
						targetX += 21;
						break;
					case 4:
						targetY += 10;
						break;
					case 5:
					case 6:
					case 7:
						targetX -= 21;
						break;
					default:
						break;
				}
			}
		}
		// A snap also marks the tile buffer dirty, because the view may have jumped further than
		// the strips drawTiles redraws.
		if (snap) {
			cameraDirty = true;
			cameraX = targetX;
			cameraY = targetY;
			cameraVelX = 0;
			cameraVelY = 0;
		} else if (cameraMode == 2) {
			// The pan position is start + speed * steps rather than a running sum, so rounding
			// does not build up; when the next step would reach or pass the target, crossesLine
			// detects it and the camera lands exactly on it, and cameraArrived turns true on the
			// next frame.
			cameraArrived = false;
			int nextX = startX + (speedX * stepCount >> 8);
			int nextY = startY + (speedY * stepCount >> 8);
			if (crossesLine(targetX, targetY, cameraX, cameraY, nextX, nextY)) {
				cameraX = targetX;
				cameraY = targetY;
			} else if (cameraX == targetX && cameraY == targetY) {
				cameraArrived = true;
			} else {
				cameraX = nextX;
				cameraY = nextY;
				stepCount++;
			}
		} else {
			int dx = targetX - cameraX;
			int dy = targetY - cameraY;
			int stepX = cameraStep(dx, speedX);
			int stepY = cameraStep(dy, speedY);
			// A step against last frame's direction is dropped for one frame, so the camera stops
			// on that axis before reversing.
			if (cameraVelX > 0 && stepX < 0 || cameraVelX < 0 && stepX > 0) {
				stepX = 0;
			}
			if (cameraVelY > 0 && stepY < 0 || cameraVelY < 0 && stepY > 0) {
				stepY = 0;
			}
			cameraX += stepX;
			cameraY += stepY;
			cameraVelX = stepX;
			cameraVelY = stepY;
		}
		// The result is clamped even after a snap, so a target near the edge still leaves the view
		// inside the map.
		cameraX = clamp(cameraX, 0, maxScrollX);
		cameraY = clamp(cameraY, 0, maxScrollY);
		// With a custom camera the unshifted position is stored for the next frame, and the view
		// itself is drawn 20 pixels lower.
		if (useCustomCamera) {
			customCameraX = cameraX;
			customCameraY = cameraY;
			cameraY += 20;
			cameraX = clamp(cameraX, 0, maxScrollX);
			cameraY = clamp(cameraY, 0, maxScrollY);
		}
	}

	/**
	 * Chase step for one axis: a gap larger than the size of speed moves by that size plus 1, or
	 * plus 2 from 16 pixels on, toward the target; a smaller gap is closed in one step. Examples:
	 * gap 40 with speed 3 gives 5, gap -10 with speed 3 gives -4, gap 3 with speed 3 gives 3.
	 */
	public static final int cameraStep(int distance, int speed) {
		if ((distance >= 0 ? distance : -distance) > (speed >= 0 ? speed : -speed)) {
			if (distance > 0) {
				int step;
				if (distance < 16) {
					step = 1;
				} else {
					step = 2;
				}
				if (speed > 0) {
					distance = step + speed;
				} else {
					distance = step - speed;
				}
			} else {
				int step;
				if (distance > -16) {
					step = -1;
				} else {
					step = -2;
				}
				if (speed < 0) {
					distance = step + speed;
				} else {
					distance = step - speed;
				}
			}
		}
		return distance;
	}

	/**
	 * Creates the wrap-around tile buffer, 136 x 176 pixels (17 x 22 tiles), one tile wider and
	 * two taller than the view; it must exist before drawTiles runs.
	 */
	public static final void createBackBuffer() {
		backBuffer = Image.createImage(bufferWidth, bufferHeight);
		backBufferGraphics = backBuffer.getGraphics();
		backBufferDirect = DirectUtils.getDirectGraphics(backBufferGraphics);
	}

	// The back buffer wraps around; only newly exposed tile rows and columns are redrawn
	public static final void drawTiles(int viewX, int viewY) {
		// Tile ranges are inclusive, so a view spans up to 17 columns and 21 rows; example: viewX
		// 100 covers columns 12..28.
		int left = viewX >> 3;
		int top = viewY >> 3;
		int right = viewX + 128 >> 3;
		int bottom = viewY + 160 >> 3;
		// A dirty camera redraws every visible tile; otherwise only the columns and rows that
		// entered the view since the last call are drawn, picking the left or right (top or
		// bottom) strip by the direction of the move. Example: left moving from 12 to 11 renders
		// column 11 only.
		if (cameraDirty) {
			cameraDirty = false;
			renderTiles(left, top, right, bottom);
			dirtyMinX = left;
			dirtyMinY = top;
			dirtyMaxX = right;
			dirtyMaxY = bottom;
		} else {
			if (dirtyMinX != left || dirtyMaxX != right) {
				int from;
				int to;
				if (dirtyMinX >= left && dirtyMaxX >= right) {
					from = left;
					to = dirtyMinX - 1;
				} else {
					from = dirtyMaxX + 1;
					to = right;
				}
				renderTiles(from, top, to, bottom);
				dirtyMinX = left;
				dirtyMaxX = right;
			}
			if (dirtyMinY != top || dirtyMaxY != bottom) {
				int from;
				int to;
				if (dirtyMinY >= top && dirtyMaxY >= bottom) {
					from = top;
					to = dirtyMinY - 1;
				} else {
					from = dirtyMaxY + 1;
					to = bottom;
				}
				renderTiles(left, from, right, to);
				dirtyMinY = top;
				dirtyMaxY = bottom;
			}
		}
		// Each map pixel sits in the back buffer at its coordinate modulo the buffer size, so the
		// 128 x 160 view can straddle the buffer's right or bottom edge and is then copied in two
		// or four pieces. Example: viewX 100 gives srcX 100 and endX 228 % 136 = 92, so 36
		// columns come from x 100..135 and the remaining 92 from x 0.
		int srcX = viewX % bufferWidth;
		int srcY = viewY % bufferHeight;
		int endX = (viewX + 128) % bufferWidth;
		int endY = (viewY + 160) % bufferHeight;
		if (endX > srcX) {
			if (endY > srcY) {
				blitBackBuffer(srcX, srcY, 128, 160, 0, 0);
			} else {
				// Wrapped only vertically: the top part comes from srcY down to the buffer's
				// bottom edge and the rest from buffer row 0.
				blitBackBuffer(srcX, srcY, 128, 160 - endY, 0, 0);
				blitBackBuffer(srcX, 0, 128, endY, 0, 160 - endY);
			}
		} else if (endY > srcY) {
			blitBackBuffer(srcX, srcY, 128 - endX, 160, 0, 0);
			blitBackBuffer(0, srcY, endX, 160, 128 - endX, 0);
		} else {
			blitBackBuffer(srcX, srcY, 128 - endX, 160 - endY, 0, 0);
			blitBackBuffer(srcX, 0, 128 - endX, endY, 0, 160 - endY);
			blitBackBuffer(0, srcY, endX, 160 - endY, 128 - endX, 0);
			blitBackBuffer(0, 0, endX, endY, 128 - endX, 160 - endY);
		}
		graphics.setClip(0, 0, 128, 160);
	}

	/**
	 * Draws map tiles left..right by top..bottom, all inclusive, into the back buffer at their
	 * wrapped positions. rowSkip steps mapIndex from the end of one row's range to the start of
	 * the next; example: columns 12..28 on the 112-wide map give rowSkip 95.
	 */
	public static final void renderTiles(int left, int top, int right, int bottom) {
		int mapIndex = top * mapWidthTiles + left;
		int rowSkip = mapWidthTiles - 1 - right + left;
		int bufY = (top << 3) % bufferHeight;
		int startBufX = (left << 3) % bufferWidth;
		for (int row = top; row <= bottom; row++) {
			int bufX = startBufX;
			for (int col = left; col <= right; col++) {
				byte tile;
				// Bits 6 and 7 of a tile byte hold its mirroring
				int transform = Sprite.drawFlags(((tile = tileMap[mapIndex++]) & 0x40) != 0, (tile & 0x80) != 0);
				byte tileId;
				// The low 6 bits are the tile number in an atlas 7 tiles wide; example: tile 10
				// sits at 24, 8.
				int srcX = (tileId = (byte) (tile & 0x3f)) % tilesPerRow << 3;
				int srcY = tileId / tilesPerRow << 3;
				backBufferGraphics.setClip(bufX, bufY, tileWidth, tileHeight);
				if (transform == 0) {
					Sprite.drawImage(backBufferGraphics, tileImage, bufX - srcX, bufY - srcY, 0);
				} else {
					// Flipping mirrors the whole atlas, so the source cell is mirrored too before
					// the image is offset.
					if ((transform & DirectGraphics.FLIP_HORIZONTAL) != 0) {
						srcX = tileImage.getWidth() - srcX - tileWidth;
					}
					if ((transform & DirectGraphics.FLIP_VERTICAL) != 0) {
						srcY = tileImage.getHeight() - srcY - tileHeight;
					}
					backBufferDirect.drawImage(tileImage, bufX - srcX, bufY - srcY, Graphics.TOP | Graphics.LEFT, transform);
				}
				// Buffer coordinates wrap at the buffer size, matching the modulo drawTiles uses
				// when copying to the screen.
				if ((bufX += tileWidth) >= bufferWidth) {
					bufX -= bufferWidth;
				}
			}
			mapIndex += rowSkip;
			if ((bufY += tileHeight) >= bufferHeight) {
				bufY -= bufferHeight;
			}
		}
	}

	/**
	 * Copies the buffer rectangle at (srcX, srcY) to (destX, destY) by clipping the destination
	 * and offsetting the whole buffer image.
	 */
	public static final void blitBackBuffer(int srcX, int srcY, int width, int height, int destX, int destY) {
		graphics.setClip(destX, destY, width, height);
		graphics.drawImage(backBuffer, destX - srcX, destY - srcY, 0);
	}

	/**
	 * Draws the pitch markings from pitchLines in map pixels shifted by the camera: 17 lines of
	 * four values, then 7 arcs of six values from index 68, then 2 filled rectangles of four
	 * values from index 110.
	 */
	static final void drawPitchLines() {
		graphics.setClip(0, 0, 128, 160);
		graphics.setColor(16777215);
		for (int i = 0; i < 17; i++) {
			graphics.drawLine(pitchLines[i * 4] - cameraX, pitchLines[i * 4 + 1] - cameraY, pitchLines[i * 4 + 2] - cameraX, pitchLines[i * 4 + 3] - cameraY);
		}
		for (int i = 0; i < 7; i++) {
			graphics.drawArc(pitchLines[i * 6 + 68] - cameraX, pitchLines[i * 6 + 69] - cameraY, pitchLines[i * 6 + 70], pitchLines[i * 6 + 71],
					pitchLines[i * 6 + 72], pitchLines[i * 6 + 73]);
		}
		for (int i = 0; i < 2; i++) {
			graphics.fillRect(pitchLines[i * 4 + 110] - cameraX, pitchLines[i * 4 + 111] - cameraY, pitchLines[i * 4 + 112], pitchLines[i * 4 + 113]);
		}
		resetClip();
	}

	/**
	 * Draws the visible entities back to front: they are insertion-sorted by screenY into
	 * Stage.drawList, a new entity going before entries with the same Y. Kind 64 is skipped, kind
	 * 98 is drawn at once, before the sorted ones, and in gameMode 2 side-1 units other than slot
	 * 0 are left out. The goal is drawn first, behind everything, while the ball is within x
	 * ±135168; beyond that it is sorted and the ball is reordered against it.
	 */
	public static final void drawEntities() {
		Stage.drawCount = 0;
		int ballX = 0;
		int ballY = 0;
		Stage goal = null;
		int drawGoalFirst = 0;
		// Collect visible entities sorted by screen Y
		for (int i = 0; i < Stage.entityCount; i++) {
			Stage entity;
			if ((entity = Stage.entities[i]).kind != 64) {
				entity.updateVisibility(cameraX, cameraY);
				if (entity.visible) {
					if (entity.kind == 98) {
						entity.render(graphics, cameraX, cameraY);
					} else {
						if (entity.entityType == 2) {
							ballX = entity.screenX;
							ballY = entity.screenY;
							// The ball is sorted by Stage.shadowX/Y instead of its own screen
							// position. Its real position, kept in ballX/ballY, is restored before
							// anything sorted is rendered.
							entity.screenX = Stage.shadowX;
							entity.screenY = Stage.shadowY;
						}
						Unit unit;
						if (gameMode != 2 || entity.entityType != 0 || (unit = (Unit) entity).side.index != 1 || unit.slot == 0) {
							if (entity.entityType == 3) {
								goal = entity;
								if (Stage.ball.posX < 135168 && Stage.ball.posX > -135168) {
									drawGoalFirst = 1;
								} else {
									int pos;
									for (pos = 0; pos < Stage.drawCount && Stage.drawList[pos].screenY < entity.screenY; pos++) {}
									for (int k = Stage.drawCount; k > pos; k--) {
										Stage.drawList[k] = Stage.drawList[k - 1];
									}
									Stage.drawList[pos] = entity;
									Stage.drawCount++;
								}
							} else {
								int pos;
								for (pos = 0; pos < Stage.drawCount && Stage.drawList[pos].screenY < entity.screenY; pos++) {}
								for (int k = Stage.drawCount; k > pos; k--) {
									Stage.drawList[k] = Stage.drawList[k - 1];
								}
								Stage.drawList[pos] = entity;
								Stage.drawCount++;
							}
						}
					}
				}
			}
		}
		Stage.ball.screenX = ballX;
		Stage.ball.screenY = ballY;
		// Three aiming dots at 20, 40 and 60 times the cos and sin of World.shotAngle from the
		// ball, shown when the controlling side has controller 20, gameType is 3..7 and matchPhase
		// is 5.
		if (World.controllingTeam.controller == 20 && (World.gameType == 3 || World.gameType == 4 || World.gameType == 5 || World.gameType == 6 || World.gameType == 7) && World.matchPhase == 5) {
			// Aiming dots in front of the ball
			graphics.setColor(16711680);
			for (int k = 0; k < 3; k++) {
				projectPoint(Stage.ball.posX + cos(World.shotAngle) * 20 * (k + 1), Stage.ball.posY + sin(World.shotAngle) * 20 * (k + 1), 0);
				graphics.fillArc(projectedX - cameraX - 2, projectedY - cameraY - 2, 5, 5, 0, 360);
			}
		}
		if (Stage.ball.posX > 135168 || Stage.ball.posX < -135168) {
			int goalIndex = -1;
			int ballIndex = -1;
			for (int k = 0; k < Stage.drawCount; k++) {
				Stage entity;
				if ((entity = Stage.drawList[k]).entityType == 3) {
					goalIndex = k;
				} else if (entity.entityType == 2) {
					ballIndex = k;
				}
			}
			// When isBallInFront() is false the ball moves to just before the goal in the list, and
			// when true to just after it. Other entries keep their order.
			if (goalIndex != -1 && ballIndex != -1) {
				if (goalIndex < ballIndex) {
					if (!Stage.isBallInFront()) {
						for (int k = ballIndex; k > goalIndex; k--) {
							Stage.drawList[k] = Stage.drawList[k - 1];
						}
						Stage.drawList[goalIndex] = Stage.ball;
					}
				} else if (Stage.isBallInFront()) {
					for (int k = ballIndex; k < goalIndex; k++) {
						Stage.drawList[k] = Stage.drawList[k + 1];
					}
					Stage.drawList[goalIndex] = Stage.ball;
				}
			}
		}
		if (drawGoalFirst != 0) {
			goal.render(graphics, cameraX, cameraY);
		}
		for (int k = 0; k < Stage.drawCount; k++) {
			Stage.drawList[k].render(graphics, cameraX, cameraY);
		}
		if (drawingWorld) {
			for (int k = 0; k < Stage.entityCount; k++) {
				Stage entity;
				if ((entity = Stage.entities[k]).entityType == 2) {
					// The ball animates faster the faster it moves
					int speed;
					if ((speed = (entity.velX >= 0 ? entity.velX : -entity.velX) + (entity.velY >= 0 ? entity.velY : -entity.velY)
							+ (entity.velZ >= 0 ? entity.velZ : -entity.velZ)) > 1024) {
						speed = 1024;
					}
					// delay is 10 minus speed / 64, and frames advance only when it is below 8, so
					// a ball with speed under 192 holds its frame. Example: speed 192 advances
					// every 8th frame and speed 1024, the cap, every frame.
					int delay = 10 - (speed >> 6);
					if (drawCounter++ >= delay && delay < 8) {
						drawCounter = 0;
						entity.advanceFrame();
					}
				} else if (entity.kind != 64) {
					entity.advanceFrame();
				}
			}
		}
	}

	/**
	 * Draws a centred banner only while matchPhase is below 3, or in gameType 9.
	 */
	private static void drawBanner(String message) {
		if (World.matchPhase >= 3 && 9 != World.gameType) {
			return;
		}
		drawButton(5, 40, 118, 24, -1, 0, 0, 8355711);
		drawText(graphics, message, 64, 48, 0, 1, 0);
	}

	private static void drawHud() {
		// gameMode 2 shows only the small triangle mark.
		if (gameMode == 2) {
			graphics.setColor(0);
			graphics.fillRect(0, 160, 128, 0);
			graphics.setColor(16777215);
			drawTriangle(graphics, 5, 155, 2);
			return;
		}
		// Overlays by World.gameType: 1 a score panel, 3..7 banners, 8 the shoot-out board during
		// stage 100, and 9 the period banners, texts[91] at stages 1 and 3 and texts[90] at stages
		// 2 and 4.
		switch (World.gameType) {
			case 1: {
				drawButton(18, 55, 92, 40, -1, 0, 0, 8355711);
				graphics.setColor(16381083);
				drawText(graphics, texts[93], 64, 60, 0, 1, 0);
				// The home icon blinks when World.restartTeam is 1 and the away icon when it is 0,
				// each visible 2 of every 4 ticks.
				if (World.restartTeam != 1 || (World.tickIndex & 3) <= 1) {
					drawTeamIcon(23, 78, selectedTeamA);
				}
				if (World.restartTeam != 0 || (World.tickIndex & 3) <= 1) {
					drawTeamIcon(95, 78, selectedTeamB);
				}
				graphics.setColor(16777215);
				graphics.drawString(" - ", 64, 74, Graphics.TOP | Graphics.HCENTER);
				graphics.drawString(Integer.toString(World.homeTeam.score), 47, 74, Graphics.TOP | Graphics.HCENTER);
				graphics.drawString(Integer.toString(World.awayTeam.score), 81, 74, Graphics.TOP | Graphics.HCENTER);
				break;
			}
			case 3:
				drawBanner(texts[69]);
				break;
			case 4:
				drawBanner(texts[67]);
				break;
			case 5:
				drawBanner(texts[68]);
				break;
			case 6:
				drawBanner(texts[71]);
				break;
			case 7:
				drawBanner(texts[72]);
				break;
			case 8:
				if (gameStage == 100) {
					// Penalty shoot-out scoreboard
					drawTeamIcon(40, 125, selectedTeamA);
					drawTeamIcon(40, 138, selectedTeamB);
					graphics.setClip(39, 123, 12, 26);
					graphics.setColor(3232045);
					graphics.drawRect(39, 124, 11, 11);
					graphics.drawRect(39, 137, 11, 11);
					graphics.setClip(0, 0, 128, 160);
					for (int i = 0; i < 5; i++) {
						graphics.setColor(3232045);
						graphics.fillRect(40 + 13 * (i + 1), 124, 12, 12);
						graphics.fillRect(40 + 13 * (i + 1), 137, 12, 12);
					}
					graphics.setColor(16777215);
					// Shows up to 9 kicks in alternating rows: kick i goes to column i / 2 and row
					// i % 2, with the home icon's row on top. Example: kick 5 is drawn at x 85, y
					// 143. On 3 of every 6 frames the newest kick is hidden, so it blinks. A true
					// result draws a circle, a false one a cross.
					int shown = World.penaltyCount % 10;
					if (ticks % 6L > 2L) {
						shown--;
					}
					for (int i = 0; i < shown; i++) {
						int cx = 59 + 13 * (i / 2);
						int cy = 130 + 13 * (i % 2);
						if (World.penaltyResults[i]) {
							graphics.drawArc(cx - 5, cy - 5, 10, 10, 0, 360);
						} else {
							graphics.drawLine(cx - 3, cy - 3, cx + 3, cy + 3);
							graphics.drawLine(cx - 3, cy + 3, cx + 3, cy - 3);
						}
					}
					return;
				}
				break;
			case 9:
				if (gameStage != 1 && gameStage != 3) {
					if (gameStage != 2 && gameStage != 4) {
						break;
					}
					drawBanner(texts[90]);
					break;
				}
				drawBanner(texts[91]);
				break;
			default:
				break;
		}
		if (screenState == 4) {
			graphics.setColor(10066329);
			graphics.setColor(4868416);
			graphics.setColor(16777215);
			graphics.setColor(10066329);
			graphics.setFont(font);
			StringBuffer buffer = new StringBuffer();
			// The clock string is rebuilt on the flagged frame or every fourth tick and cached in
			// clockText; example: 7 minutes 5 seconds gives 07:05, and the shoot-out shows 30:00.
			if (clockDirty || (ticks & 3L) == 0L) {
				graphics.setColor(0);
				graphics.fillRect(80, 0, 48, 0);
				graphics.setColor(16777215);
				if (gameStage == 100) {
					buffer.append("30:00");
				} else {
					if (minutes < 10) {
						buffer.append('0');
					}
					buffer.append(minutes).append(":");
					if (seconds < 10) {
						buffer.append('0');
					}
					buffer.append(seconds);
				}
				clockText = buffer.toString();
			}
			if (clockText != null) {
				graphics.setColor(0);
				graphics.drawString(clockText, 105, 4, Graphics.TOP | Graphics.HCENTER);
			}
			graphics.setColor(0);
			graphics.fillRect(0, 0, 80, 0);
			graphics.setColor(16777215);
			buffer.setLength(0);
			buffer.append(World.homeTeam.score).append('-').append(World.awayTeam.score);
			font.stringWidth(buffer.toString());
			// Score as home-away between the two team icons, then the player info box.
			drawTeamIcon(31, 8, selectedTeamA);
			graphics.drawString(buffer.toString(), 58, 4, Graphics.TOP | Graphics.HCENTER);
			drawTeamIcon(75, 8, selectedTeamB);
			graphics.setColor(4868416);
			graphics.drawRect(30, 7, 11, 11);
			graphics.drawRect(74, 7, 11, 11);
			graphics.setColor(0);
			graphics.fillRect(0, 160, 128, 0);
			graphics.setColor(16777215);
			drawTriangle(graphics, 5, 155, 2);
			drawPlayerInfo();
		}
		graphics.setClip(0, 0, 128, 160);
	}

	/**
	 * Shows the selected unit's name and marks its stat 0..3 in a four-slot bar. The name is
	 * looked up only while selectionChanged is set and is cached otherwise.
	 */
	private static void drawPlayerInfo() {
		Unit selected;
		if ((selected = Unit.selectedUnit) != null) {
			if (selectionChanged) {
				playerName = playerNameTable[selected.side.index][selected.slot];
			}
			if (playerName != null) {
				graphics.setColor(8157818);
				graphics.fillRect(60, 140, 65, 19);
				graphics.setColor(10526880);
				graphics.fillRect(60, 140, 65, 4);
				graphics.setColor(12040119);
				graphics.drawRect(60, 140, 64, 18);
				graphics.drawLine(60, 143, 124, 143);
				for (int i = 0; i < 5; i++) {
					graphics.drawLine(60 + i * 16, 140, 60 + i * 16, 143);
				}
				// Colour and marker slot follow the unit's position 0..3; the marker sits at x 61
				// + 16 * position.
				graphics.setColor(selected.position == 0 ? 14432010 : selected.position == 1 ? 3309019 : selected.position == 2 ? 969216 : 16176941);
				graphics.fillRect(61 + selected.position * 16, 141, 15, 2);
				drawText(graphics, playerName, 93, 148, 1, 1, 0);
			}
		}
		graphics.setClip(0, 0, 128, 160);
	}

	/**
	 * Index of a character's glyph in a font strip: letters 0..25, digits from 26, and four
	 * symbols whose place differs between fontSize 0 and 1. Any other character gives -1, which
	 * textWidth and drawText then look up in the symbol and accent lists.
	 */
	public static final int glyphIndex(char ch, int fontSize) {
		if (ch >= 'A' && ch <= 'Z') {
			return ch - 65;
		}
		if (ch >= '0' && ch <= '9') {
			return 26 + ch - 48;
		}
		if (ch == '-') {
			if (fontSize == 0) {
				return 27;
			}
			return 38;
		}
		if (ch == '\'') {
			if (fontSize == 0) {
				return 26;
			}
			return 39;
		}
		if (ch == '\u0141') {
			if (fontSize == 0) {
				return 28;
			}
			return 50;
		}
		if (ch == '.') {
			if (fontSize == 0) {
				return 29;
			}
			return 37;
		}
		return -1;
	}

	/**
	 * Measures text the way drawText advances its pen: glyph width plus charSpacing, symbol width
	 * plus 1, the base letter's width for an accented letter, and spaceWidth for anything unknown,
	 * a space included. Lower-case accented letters are matched by subtracting 32 from their code.
	 * drawText adds one more pixel after # in font 1, which this sum leaves out.
	 */
	public static final int textWidth(String text, int fontSize) {
		int width = 0;
		int length = text.length();
		for (int i = 0; i < length; i++) {
			char ch;
			int glyph;
			if ((glyph = glyphIndex(ch = text.charAt(i), fontSize)) == -1) {
				int symbol;
				if ((symbol = ":.-',%#?\u00bf/+()\u00a9\u0141".indexOf(ch)) == -1) {
					int accented;
					if ((accented = "\u00c4\u00d6\u00dc\u00cb\u00cf\u00c1\u00c9\u00cd\u00d3\u00da\u00dd\u0106\u0143\u015a\u0179\u00c0\u00c8\u00cc\u00d2\u00d9\u010c\u010e\u011a\u0147\u0158\u0160\u0164\u017d\u011e\u00ca\u00ce\u00d4\u00db\u00c2\u00c3\u00d5\u00d1\u016e\u017b\u0130\u00c7\u015e\u0104\u0118"
							.indexOf(ch)) == -1) {
						accented = "\u00c4\u00d6\u00dc\u00cb\u00cf\u00c1\u00c9\u00cd\u00d3\u00da\u00dd\u0106\u0143\u015a\u0179\u00c0\u00c8\u00cc\u00d2\u00d9\u010c\u010e\u011a\u0147\u0158\u0160\u0164\u017d\u011e\u00ca\u00ce\u00d4\u00db\u00c2\u00c3\u00d5\u00d1\u016e\u017b\u0130\u00c7\u015e\u0104\u0118"
								.indexOf(ch - 32);
					}
					if (accented == -1) {
						width += spaceWidth[fontSize];
					} else {
						int base = accentCodes[accented] - 65;
						width += charWidths[fontSize][base] + charSpacing[fontSize];
					}
				} else {
					width += charWidths[fontSize][36 + symbol] + 1;
				}
			} else {
				width += charWidths[fontSize][glyph] + charSpacing[fontSize];
			}
		}
		return width;
	}

	/**
	 * Draws s in upper case with the bitmap fonts and returns its width. align 0 is left, 1
	 * centred on x, 2 right-aligned at x. Each strip in fontImages holds one glyph per
	 * charHeights[fontSize] pixels, so a glyph is drawn by offsetting the strip upward and
	 * clipping to one cell. fontSize + style must index entries 0..3; the accent strips are 4
	 * entries further on. A null string draws nothing and returns 0.
	 */
	public static final int drawText(Graphics g, String s, int x, int y, int fontSize, int align, int style) {
		if (s == null) {
			return 0;
		}
		String upper;
		int width = textWidth(upper = s.toUpperCase(), fontSize);
		int penX = x;
		if (align == 1) {
			penX = x - (width >> 1);
		} else if (align == 2) {
			penX = x - width;
		}
		// The clip is one line high from the pen start and is intersected with the
		// clipX..clipHeight window, so only the wanted row of each strip shows; it is restored the
		// same way after each accent.
		g.setClip(penX, y, width + 20, charHeights[fontSize]);
		g.clipRect(clipX, clipY, clipWidth, clipHeight);
		int length = upper.length();
		for (int i = 0; i < length; i++) {
			char ch;
			int glyph;
			if ((glyph = glyphIndex(ch = upper.charAt(i), fontSize)) == -1) {
				int symbol;
				if ((symbol = ":.-',%#?\u00bf/+()\u00a9\u0141".indexOf(ch)) == -1) {
					int accented;
					if ((accented = "\u00c4\u00d6\u00dc\u00cb\u00cf\u00c1\u00c9\u00cd\u00d3\u00da\u00dd\u0106\u0143\u015a\u0179\u00c0\u00c8\u00cc\u00d2\u00d9\u010c\u010e\u011a\u0147\u0158\u0160\u0164\u017d\u011e\u00ca\u00ce\u00d4\u00db\u00c2\u00c3\u00d5\u00d1\u016e\u017b\u0130\u00c7\u015e\u0104\u0118"
							.indexOf(ch)) == -1) {
						accented = "\u00c4\u00d6\u00dc\u00cb\u00cf\u00c1\u00c9\u00cd\u00d3\u00da\u00dd\u0106\u0143\u015a\u0179\u00c0\u00c8\u00cc\u00d2\u00d9\u010c\u010e\u011a\u0147\u0158\u0160\u0164\u017d\u011e\u00ca\u00ce\u00d4\u00db\u00c2\u00c3\u00d5\u00d1\u016e\u017b\u0130\u00c7\u015e\u0104\u0118"
								.indexOf(ch - 32);
					}
					if (accented == -1) {
						penX += spaceWidth[fontSize];
					} else {
						// Accented letter: base glyph plus an accent drawn above or below it
						int base = accentCodes[accented] - 65;
						g.drawImage(fontImages[fontSize + style], penX, y - base * charHeights[fontSize], Graphics.TOP | Graphics.LEFT);
						// Accent entries below 40 put the mark above the letter and the last four
						// put it below; accentOffsets picks the mark's row in the accent strip.
						if (accented < 40) {
							int wide = fontSize == 0 && base == 8 ? 1 : 0;
							g.setClip(penX - (wide != 0 ? 1 : 0), y - accentHeight[fontSize],
									wide != 0 ? charWidths[fontSize][base] + 2 : accentWidth[fontSize], accentHeight[fontSize]);
							g.clipRect(clipX, clipY, clipWidth, clipHeight);
							g.drawImage(fontImages[fontSize + 4 + style], penX - (wide != 0 ? 1 : 0),
									y - accentHeight[fontSize] - accentHeight[fontSize] * accentOffsets[accented], Graphics.TOP | Graphics.LEFT);
						} else {
							g.setClip(penX, y + charHeights[fontSize], accentWidth[fontSize], accentHeight[fontSize]);
							g.clipRect(clipX, clipY, clipWidth, clipHeight);
							g.drawImage(fontImages[fontSize + 4 + style], penX, y + charHeights[fontSize] - accentHeight[fontSize] * accentOffsets[accented], Graphics.TOP | Graphics.LEFT);
						}
						g.setClip(penX, y, width + 20, charHeights[fontSize]);
						g.clipRect(clipX, clipY, clipWidth, clipHeight);
						penX += charWidths[fontSize][base] + charSpacing[fontSize];
					}
				} else {
					g.drawImage(fontImages[fontSize + style], penX, y - (36 + symbol) * charHeights[fontSize], Graphics.TOP | Graphics.LEFT);
					if (ch == '#' && fontSize == 1) {
						penX++;
					}
					penX += charWidths[fontSize][36 + symbol] + 1;
				}
			} else {
				g.drawImage(fontImages[fontSize + style], penX, y - glyph * charHeights[fontSize], Graphics.TOP | Graphics.LEFT);
				penX += charWidths[fontSize][glyph] + charSpacing[fontSize];
			}
		}
		g.setClip(0, 0, 128, 160);
		return width;
	}

	// Lines are separated by '^'; returns the number of lines
	private static int drawWrappedText(String str, int x, int y, int lineHeight, int unused, int align) {
		// Each line is drawn lineHeight below the last, but only while y is strictly inside the
		// visible band, 42..114 on pages 205 and 215 and the screen otherwise. Page 205 gets an
		// extra first line with the MIDlet version. Example: A^B counts two lines; a trailing ^
		// adds none.
		String text;
		int length = (text = currentScreen == 205 ? "DPF " + appVersion + "^" + str : str).length();
		int start = 0;
		int lines = 0;
		int top = 0;
		int bottom = 160;
		if (currentScreen == 205 || currentScreen == 215) {
			top = 42;
			bottom = 114;
		}
		while (start < length) {
			int end;
			if ((end = text.indexOf('^', start)) == -1) {
				end = length;
			}
			if (y > top && y < bottom) {
				drawText(graphics, text.substring(start, end), x, y, 1, align, 0);
			}
			y += lineHeight;
			start = end + 1;
			lines++;
		}
		return lines;
	}

	/**
	 * keysPressed holds the keys that went down since the previous frame. anyKeyPressed therefore
	 * fires once per press, while keyHeld stays true for as long as the key is down.
	 */
	public static final void updateKeys() {
		keysPressed = ~keysPrevHeld & keysHeld;
		keysPrevHeld = keysHeld;
	}

	/**
	 * Applies the releases keyReleased deferred, now that the frame has seen those keys go down.
	 */
	public static final void clearPressedKeys() {
		keysHeld &= ~keysReleased;
		keysReleased = 0;
	}

	/**
	 * Called on the UI thread; it only sets the key's bit, and paint turns it into a press at its
	 * next updateKeys.
	 */
	protected final void keyPressed(int keyCode) {
		keysHeld |= mapKey(keyCode);
	}

	protected final void keyReleased(int keyCode) {
		// A key released before its press was seen is kept until the next frame
		if ((keysPrevHeld & mapKey(keyCode)) != 0) {
			keysHeld &= ~mapKey(keyCode);
			return;
		}
		keysReleased |= mapKey(keyCode);
	}

	/**
	 * True while any key in mask is down.
	 */
	public static final boolean keyHeld(int mask) {
		if ((keysHeld & mask) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * True only on the frame a key in mask went down.
	 */
	public static final boolean anyKeyPressed(int mask) {
		if ((keysPressed & mask) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * 4095 covers masks 1..2048, every mapped key except the two soft keys.
	 */
	public static final boolean anyKeyPressed() {
		return anyKeyPressed(4095);
	}

	/**
	 * Maps key codes to single-bit masks: code -6 gives 8192 and -7 gives 4096, codes -1..-5 share
	 * masks with keys 2, 8, 4, 6 and 5, and the remaining digit, star and pound keys get their own
	 * bits; anything else maps to 0.
	 */
	private static int mapKey(int keyCode) {
		switch (keyCode) {
			case -7:
				return 4096;
			case -6:
				return 8192;
			case -5:
			case KEY_NUM5:
				return 256;
			case -4:
			case KEY_NUM6:
				return 4;
			case -3:
			case KEY_NUM4:
				return 64;
			case -2:
			case KEY_NUM8:
				return 16;
			case -1:
			case KEY_NUM2:
				return 1;
			case KEY_POUND:
				return 1024;
			case KEY_STAR:
				return 2048;
			case KEY_NUM0:
				return 512;
			case KEY_NUM1:
				return 128;
			case KEY_NUM3:
				return 2;
			case KEY_NUM7:
				return 32;
			case KEY_NUM9:
				return 8;
			default:
				return 0;
		}
	}

	/**
	 * The power bar shows in open play or free play when the ball is loose or held by the
	 * controller-20 side, a unit is selected and its computeBounds returns true, and the last
	 * tackler is not the last outfield holder. It swings between 83 and 123 by the unit's
	 * powerStep each frame; example: step 10 from 118 upward clamps at 123 and turns back.
	 */
	public static final void updatePowerBar() {
		barVisible = (World.gameType == 0 || World.freePlay) && (Unit.ballHolder == null || Unit.ballHolder.side.controller == 20) && Unit.selectedUnit != null && Unit.selectedUnit.computeBounds()
				&& Unit.lastTackler != Unit.lastOutfieldHolder;
		if (!barVisible) {
			return;
		}
		// The bar holds still while Unit.pushMode is 3 or the selected unit's state is 4, unless
		// play is outside gameType 0 and not in matchPhase 9.
		if (Unit.pushMode != 3 && (Unit.selectedUnit == null || Unit.selectedUnit.state != 4) || World.gameType != 0 && World.matchPhase != 9) {
			barPosition += barGoingUp ? Unit.selectedUnit.powerStep : -Unit.selectedUnit.powerStep;
			if (barPosition >= 123) {
				barPosition = 123;
				barGoingUp = false;
				return;
			}
			if (barPosition <= 83) {
				barPosition = 83;
				barGoingUp = true;
			}
		}
	}

    /**
     * Big-endian 32-bit read; bytes 01 02 03 04 give 0x01020304.
     */
    public static final int readInt32(byte[] arr, int pos) {
		return (arr[pos] & 0xff) << 24 | (arr[pos + 1] & 0xff) << 16 | (arr[pos + 2] & 0xff) << 8 | arr[pos + 3] & 0xff;
	}

    /**
     * Big-endian signed 16-bit read; bytes FF FE give -2.
     */
    public static final short readInt16(byte[] arr, int pos) {
		return (short) ((arr[pos] & 0xff) << 8 | arr[pos + 1] & 0xff);
	}

    /**
     * Little-endian 32-bit read; bytes 01 02 03 04 give 0x04030201.
     */
    public static final int readInt32LE(byte[] arr, int pos) {
		return (arr[pos + 3] & 0xff) << 24 | (arr[pos + 2] & 0xff) << 16 | (arr[pos + 1] & 0xff) << 8 | arr[pos] & 0xff;
	}

	/**
	 * Limits value to min..max. max is tested first, so when max is below min, values above max
	 * give max and the rest give min.
	 */
	public static final int clamp(int value, int min, int max) {
		if (value > max) {
			return max;
		}
		if (value < min) {
			return min;
		}
		return value;
	}

	/**
	 * Random integer from min to max inclusive, given in either order; example: 0 and 4 give one
	 * of five values.
	 */
	public static final int randomRange(int min, int max) {
		if (max == min) {
			return min;
		}
		if (max < min) {
			int swap = min;
			min = max;
			max = swap;
		}
		return Math.abs(random.nextInt()) % (max - min + 1) + min;
	}

	// Octagonal approximation of the vector length
	public static final int distance(int dx, int dy) {
		// Computes dx + dy minus about 5/8 of the smaller component, using shifts: (3, 4) gives 6
		// and (100, 100) gives 137.
		if (dx < 0) {
			dx = -dx;
		}
		if (dy < 0) {
			dy = -dy;
		}
		int min = dx > dy ? dy : dx;
		return dx + dy - (min >> 1) - (min >> 2) + (min >> 3);
	}

	/**
	 * Vector length for 8.8 fixed-point components: each square is scaled down by 256 before
	 * sqrtFixed, so the result is in 8.8 too.
	 */
	public static final int length(int dx, int dy) {
		if (dx < 0) {
			dx = -dx;
		}
		if (dy < 0) {
			dy = -dy;
		}
		return sqrtFixed((dx >> 8) * dx + (dy >> 8) * dy);
	}

	/**
	 * Scales x by 256 / 200 and y by 256 / 175 before distance; example: (200, 0) gives 256.
	 */
	public static final int scaledDistance(int dx, int dy) {
		return distance((dx << 8) / 200, (dy << 8) / 175);
	}

	/**
	 * True when (x2, y2) and (x3, y3) lie on opposite sides of the line through (x1, y1) at right
	 * angles to the direction between them, a point exactly on it counting as the non-positive
	 * side. updateCamera passes the target, the current and the next position, so it turns true
	 * once the step would reach or pass the target.
	 */
	public static final boolean crossesLine(int x1, int y1, int x2, int y2, int x3, int y3) {
		int dx = x2 - x3;
		int dy = y2 - y3;
		int c = x3 * x1 - x2 * x1 + y3 * y1 - y2 * y1;
		return dx * x2 + dy * y2 + c > 0 ^ dx * x3 + dy * y3 + c > 0;
	}

	/**
	 * The same side test as crossesLine, plus the perpendicular distance from (x1, y1) to the line
	 * through the other two points must be below radius, with distance as the segment
	 * length.
	 */
	public static final boolean nearSegment(int x1, int y1, int x2, int y2, int x3, int y3, int radius) {
		int dx = x2 - x3;
		int dy = y2 - y3;
		int c = x3 * x1 - x2 * x1 + y3 * y1 - y2 * y1;
		if (((dx * x2 + dy * y2 + c > 0 ? 1 : 0) ^ (dx * x3 + dy * y3 + c > 0 ? 1 : 0)) != 0) {
			if (Math.abs(-dy * x1 + dx * y1 + (x3 * y2 - x2 * y3)) < radius * distance(dx, dy)) {
				return true;
			}
			return false;
		}
		return false;
	}

	// Newton iteration on 8.8 fixed point values
	public static final int sqrtFixed(int value) {
		// Each step is next = (guess + value / guess * 256) / 2, stopping when a step changes by
		// less than 256 (1.0) and returning the last guess, not the refined one. value must be
		// above 0, since the first step divides by it. Example: 2560 (10.0) goes 2560, 1408, 832
		// and returns 832, about 3.25.
		int guess = value;
		while (true) {
			int next = guess + value / guess * 256 >> 1;
			if ((guess >= next ? guess - next : next - guess) < 256) {
				return guess;
			}
			guess = next;
		}
	}

	/**
	 * Sine of a whole degree 0..360 scaled by 256, from the quarter table; example: sin(90) is 256
	 * and sin(270) is -256.
	 */
	static final int sin(int angle) {
		if (angle <= 90) {
			return sineTable[angle];
		}
		if (angle <= 180) {
			return sineTable[180 - angle];
		}
		if (angle <= 270) {
			return -sineTable[angle - 180];
		}
		return -sineTable[360 - angle];
	}

	/**
	 * Cosine from the same table; example: cos(0) is 256 and cos(180) is -256.
	 */
	static final int cos(int angle) {
		if (angle <= 90) {
			return sineTable[90 - angle];
		}
		if (angle <= 180) {
			return -sineTable[angle - 90];
		}
		if (angle <= 270) {
			return -sineTable[270 - angle];
		}
		return sineTable[angle - 270];
	}

	/**
	 * Angle of the point (x, y) found by a binary search of sineTable for the size of y * 256 /
	 * length, taking the nearer neighbour when no entry matches exactly, then placed in its
	 * quadrant by the signs of x and y. length must not be 0. Example: a search result of 30 with
	 * x and y both negative gives 210.
	 */
	static final int asinAngle(int x, int y, int length) {
		int ratio;
		if ((ratio = (y << 8) / length) < 0) {
			ratio = -ratio;
		}
		int low = 0;
		int high = 90;
		int mid = 45;
		while (sineTable[mid] != ratio && low < high) {
			if (low + 1 != high) {
				if (ratio < sineTable[mid]) {
					high = mid;
				} else {
					low = mid;
				}
				mid = low + high >> 1;
				continue;
			}
			if (ratio - sineTable[low] < sineTable[high] - ratio) {
				mid = low;
			} else {
				mid = high;
			}
			break;
		}
		if (x >= 0) {
			if (y >= 0) {
				return mid;
			}
			return 360 - mid;
		}
		if (y >= 0) {
			return 180 - mid;
		}
		return mid + 180;
	}

	/**
	 * Binary search of atanTable for atanInput, which atan2 sets beforehand; it returns the
	 * matching degree, or the last midpoint tried when no entry matches.
	 */
	public static final int atanLookup() {
		int low = 0;
		int high = 89;
		int mid = 44;
		while (low + 1 < high) {
			mid = low + high >> 1;
			if (atanInput == atanTable[mid]) {
				return mid;
			}
			if (atanInput < atanTable[mid]) {
				high = mid;
				continue;
			}
			low = mid;
		}
		return mid;
	}

	/**
	 * Angle in whole degrees of (x, y) from the tangent y * 256 / x, looked up in atanTable. A
	 * tangent above atanLimit, the table's last entry, or x of 0 gives 90 or 270 by the sign of y,
	 * and 0 when y is also 0. Example: (256, 256) finds 45, and (-256, -256) gives 180 + 45 = 225.
	 */
	public static final int atan2(int x, int y) {
		if (x == 0) {
			atanInput = atanLimit + 1;
		} else {
			atanInput = (y << 8) / x;
		}
		if (atanInput < 0) {
			atanInput = -atanInput;
		}
		if (atanInput > atanLimit) {
			if (y > 0) {
				return 90;
			}
			if (y == 0) {
				return 0;
			}
			return 270;
		}
		if (x > 0) {
			if (y > 0) {
				return atanLookup();
			}
			if (y == 0) {
				return 0;
			}
			return 360 - atanLookup();
		}
		if (y > 0) {
			return 180 - atanLookup();
		}
		if (y == 0) {
			return 180;
		}
		return 180 + atanLookup();
	}

	/**
	 * Reads the first 1504 bytes of /aa.b into dataBuffer: 13-byte team records at 32 + 13 * team
	 * and 352 three-byte player records from 448, which end exactly at 1504. The name arrays are
	 * only allocated here; loadPlayerNames fills them once a language is chosen.
	 */
	static final void loadPlayerData() {
		dataBuffer = new byte[1504];
		allTeamNames = new String[32];
		allPlayerNames = new String[352];
		readResource("/aa.b", dataBuffer);
		buildShortNames();
	}

	static final void loadPlayerNames() {
		try {
			DataInputStream stream;
			(stream = new DataInputStream("/aa.b".getClass().getResourceAsStream("/aa.b"))).skip(1504L);
			short[] offsets = new short[11];
			for (int i = 0; i < 11; i++) {
				offsets[i] = stream.readShort();
			}
			if (language > 0) {
				// The chosen language's team names start offsets[language - 1] bytes after
				// the offset table; language 0 starts right away.
				stream.skip(offsets[language - 1]);
			}
			for (int i = 0; i < 32; i++) {
				allTeamNames[i] = stream.readUTF();
			}
			// The skip is measured from the end of the team names as offsets[language]. Player
			// names are then read from offsets[9], or from offsets[10] when language is 8.
			stream.skip(offsets[12 - (language == 8 ? 2 : 3)] - offsets[language]);
			for (int i = 0; i < 352; i++) {
				allPlayerNames[i] = stream.readUTF();
			}
			stream.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * Takes the first 3 bytes of each team record as its short name, decoded with the platform's
	 * default encoding.
	 */
	public static final void buildShortNames() {
		for (int i = 0; i < 32; i++) {
			shortNames[i] = new String(dataBuffer, 32 + 13 * i, 3);
		}
	}

	/**
	 * Loads team into side (0 home, 1 away): name, strategy, grades and all 11 players, and
	 * builds kit palettes from kit A (kit 0) or kit B. Team records are 13 bytes at 32 + 13 *
	 * team: a 3-letter short name, six kit colour bytes, a strategy byte, a 16-bit value and a
	 * grade byte.
	 */
	static final void loadTeamStats(int side, int team, int kit) { 
		int pos = 32 + 13 * team;
		teamNames[side] = getName(team, -5);
		pos += 3;
		byte kitA1 = dataBuffer[pos];
		pos++;
		byte kitA2 = dataBuffer[pos];
		pos++;
		byte kitA3 = dataBuffer[pos];
		pos++;
		byte kitB1 = dataBuffer[pos];
		pos++;
		byte kitB2 = dataBuffer[pos];
		pos++;
		byte kitB3 = dataBuffer[pos];
		pos++;
		if (side == 0) {
			homeStrategy = dataBuffer[pos];
			World.homeTeam.setStrategy(homeStrategy);
		} else {
			awayStrategy = dataBuffer[pos];
			World.awayTeam.setStrategy(awayStrategy);
		}
		pos++;
		// teamRank takes the first colour byte of the chosen kit.
		teamRank[side] = kit == 0 ? kitA1 : kitB1;
		short playerOffset = readInt16(dataBuffer, pos);
		pos += 2;
		loadPlayerStats(team, side, playerOffset);
		byte grades = dataBuffer[pos];
		// Grade fields are stored inverted, so field value 3 gives grade 0, shown as S. Example: a
		// grades byte of 11 10 01 00 in binary gives grades 0, 1, 2, 3.
		skillGrades[side][0] = (byte) (3 - (grades >> 6 & 3));
		skillGrades[side][1] = (byte) (3 - (grades >> 4 & 3));
		skillGrades[side][2] = (byte) (3 - (grades >> 2 & 3));
		skillGrades[side][3] = (byte) (3 - (grades & 3));
		// Players sharing the same colour pair share one palette slot
		byte paletteCount = 0;
		byte[][] palettes = new byte[11][2];
		// Players 1..10 get palette slots; player 0 keeps its colour byte as read. Example: the
		// third new colour pair on side 1 gets slot 4 + 11 + 2 = 17.
		for (int i = 1; i < 11; i++) {
			int base = side * 88 + i * 8;
			// Bits 6..7 give colorA 12..15 and bits 3..5 give colorB 15..22; a field value of 4
			// means same as colorA. Each new (colorB, colorA) pair gets palette slot 4 + 11 * side
			// + k, and the player's colour byte is replaced by that slot number.
			byte colorA = (byte) ((playerStats[base + 7] >> 6 & 3) + 12);
			byte colorB;
			if ((colorB = (byte) ((playerStats[base + 7] >> 3 & 7) + 15)) - 15 == 4) {
				colorB = colorA;
			}
			int found = 0;
			for (int k = 1; k < paletteCount; k++) {
				if (palettes[k][0] == colorB && palettes[k][1] == colorA) {
					found = 1;
					playerStats[base + 7] = (byte) (4 + 11 * side + k);
					break;
				}
			}
			if (found == 0) {
				palettes[paletteCount][0] = colorB;
				palettes[paletteCount][1] = colorA;
				if (kit == 0) {
					Sprite.buildPalette(4 + 11 * side + paletteCount, 11, kitA1, kitA2, kitA3, colorA, colorB);
				} else {
					Sprite.buildPalette(4 + 11 * side + paletteCount, 11, kitB1, kitB2, kitB3, colorA, colorB);
				}
				playerStats[base + 7] = (byte) (4 + 11 * side + paletteCount);
				paletteCount++;
			}
		}
	}

	/**
	 * Builds palette slot from the team's kit A (kit 0) or kit B colours alone, for the kit page
	 * preview.
	 */
	public static final void loadTeamColors(int slot, int team, int kit) {
		int pos = 32 + 13 * team + 3;
		byte kitA1 = dataBuffer[pos];
		pos++;
		byte kitA2 = dataBuffer[pos];
		pos++;
		byte kitA3 = dataBuffer[pos];
		pos++;
		byte kitB1 = dataBuffer[pos];
		pos++;
		byte kitB2 = dataBuffer[pos];
		pos++;
		byte kitB3 = dataBuffer[pos];
		if (kit == 0) {
			Sprite.buildPalette(slot, 11, kitA1, kitA2, kitA3, 0, 0);
			return;
		}
		Sprite.buildPalette(slot, 11, kitB1, kitB2, kitB3, 0, 0);
	}

	/**
	 * Fills side's 11 names and 8-byte stat blocks at side * 88 + i * 8 from the 3-byte player
	 * records: byte 7 takes the colour byte, bytes 0..3 four inverted 2-bit grades from the second
	 * byte, and bytes 5 and 6 two more from the third; byte 4 is not written. Example: a second
	 * byte of 0x1B gives grades 0, 1, 2, 3.
	 */
	static final void loadPlayerStats(int team, int side, int offset) {
		for (int i = 0; i < 11; i++) {
			int base = side * 88 + i * 8;
			int pos = 448 + 3 * (team * 11 + i);
			playerNameTable[side][i] = getName(team, i);
			playerStats[base + 7] = dataBuffer[pos];
			pos++;
			short bits = dataBuffer[pos];
			playerStats[base + 0] = (byte) (3 - (bits & 3));
			playerStats[base + 1] = (byte) (3 - (bits >> 2 & 3));
			playerStats[base + 2] = (byte) (3 - (bits >> 4 & 3));
			playerStats[base + 3] = (byte) (3 - (bits >> 6 & 3));
			pos++;
			playerStats[base + 5] = (byte) (3 - (dataBuffer[pos] & 3));
			playerStats[base + 6] = (byte) (3 - (dataBuffer[pos] >> 2 & 3));
		}
	}

	/**
	 * Reads the resource into output until it is full or the stream ends and returns the byte
	 * count; a longer file is cut at output.length, and -1 is returned when anything throws.
	 */
	public static final int readResource(String path, byte[] output) {
		try {
			DataInputStream stream;
			int read = (stream = new DataInputStream(path.getClass().getResourceAsStream(path))).read(output);
			// A stream may hand over less than asked: reads on until the buffer is full or the file
			// ends.
			for (int n; read > 0 && read < output.length && (n = stream.read(output, read, output.length - read)) > 0; read += n) {
			}
			stream.close();
			return read;
		} catch (Exception ex) {
			return -1;
		}
	}

	// Index -5 returns the team name, otherwise a player name of the team
	static final String getName(int team, int index) {
		if (index == -5) {
			return allTeamNames[team];
		}
		return allPlayerNames[team * 11 + index];
	}

	/**
	 * Loads /ee.b: a little-endian count, count little-endian offsets, then the sound data back to
	 * back. Sound i takes offsets[i + 1] - offsets[i] bytes, so count offsets give count - 1
	 * sounds and only the differences matter. A failure is swallowed and leaves the later sounds
	 * unloaded.
	 */
	static final void loadSounds() {
		byte[] header = new byte[4];
		String path = "/ee.b";
		try {
			DataInputStream in;
			(in = new DataInputStream(path.getClass().getResourceAsStream(path))).readFully(header);
			int count;
			soundCount = (count = readInt32LE(header, 0)) - 1;
			sounds = new Sound[soundCount];
			int[] offsets = new int[count];
			byte[] table = new byte[4 * count];
			in.readFully(table);
			for (int i = 0; i < count; i++) {
				offsets[i] = readInt32LE(table, 4 * i);
			}
			for (int i = 0; i < soundCount; i++) {
				int length;
				byte[] data = new byte[length = offsets[i + 1] - offsets[i]];
				in.readFully(data, 0, length);
				sounds[i] = new Sound(data, 1);
			}
			in.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * Plays sound id once at full gain after stopping the current one; ignored while sound is off
	 * or when id is above 11.
	 */
	static final void playSound(int id) {
		if (soundEnabled && id <= 11) {
			stopSound();
			currentSound = sounds[id];
			currentSound.setGain(255);
			currentSound.play(1);
		}
	}

	/**
	 * Stops the current sound only when it is playing.
	 */
	static final void stopSound() {
		if (currentSound != null && currentSound.getState() == Sound.SOUND_PLAYING) {
			currentSound.stop();
		}
	}

	/**
	 * Picks the value for difficulty 0 or 2; any other difficulty gives the middle value.
	 */
	public static final int byDifficulty(int easy, int normal, int hard) {
		if (difficulty == 0) {
			return easy;
		}
		if (difficulty == 2) {
			return hard;
		}
		return normal;
	}

	public static final boolean byDifficulty(boolean easy, boolean normal, boolean hard) {
		if (difficulty == 0) {
			return easy;
		}
		if (difficulty == 2) {
			return hard;
		}
		return normal;
	}

	// Key sequence #, 4, 1, 7 on the main menu enables cheat mode
	public static final void updateCheat() {
		if (!cheatEnabled) {
			// The sequence restarts on the second frame of each visit to the main page. A correct
			// key advances it, and any other non-soft key sends it back to 0. Once on, cheat mode
			// stays on.
			if (animFrame == 1) {
				cheatStep = 0;
			}
			if (cheatStep == 0 && anyKeyPressed(1024) || cheatStep == 1 && anyKeyPressed(64) || cheatStep == 2 && anyKeyPressed(128) || cheatStep == 3 && anyKeyPressed(32)) {
				cheatStep++;
			} else if (anyKeyPressed()) {
				cheatStep = 0;
			}
			if (cheatStep == 4) {
				cheatEnabled = true;
			}
		}
		if (cheatEnabled) {
			graphics.setClip(0, 0, 128, 160);
			graphics.setColor(16777215);
			graphics.drawString("Cheat mode enabled", 0, 0, 0);
		}
	}

	/**
	 * Cheat-only menu in open play, toggled with mask 2048 (star key). Mask 128 (key 1) sets
	 * gameStage 4 and ends the period through nextStage, so a level game with shootOutEnabled goes
	 * to penalties. Masks 1 (key 2) and 2 (key 3) add a goal for team 0 or team 1.
	 */
	public static final void updateDebugMenu() {
		if (World.gameType != 0) {
			return;
		}
		if (anyKeyPressed(2048)) {
			debugMenuOpen = !debugMenuOpen;
			if (!debugMenuOpen) {
				clockDirty = true;
			}
		}
		if (debugMenuOpen) {
			graphics.setClip(0, 0, 128, 160);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 128, 160);
			graphics.setColor(16777215);
			graphics.drawString("*: back", 0, 0, 0);
			graphics.drawString("1: power cut", 0, 15, 0);
			graphics.drawString("2: forza milan", 0, 30, 0);
			graphics.drawString("3: qiao inter", 0, 45, 0);
			if (anyKeyPressed(128)) {
				gameStage = 4;
				nextStage();
				debugMenuOpen = false;
				clockDirty = true;
				return;
			}
			if (anyKeyPressed(1)) {
				World.setPhase(1, 1, 0, 0);
				World.teams[0].score++;
				World.matchPhase = 3;
				debugMenuOpen = false;
				clockDirty = true;
				return;
			}
			if (anyKeyPressed(2)) {
				World.setPhase(1, 0, 0, 0);
				World.teams[1].score++;
				World.matchPhase = 3;
				debugMenuOpen = false;
				clockDirty = true;
			}
		}
	}

	/**
	 * Called when the canvas is hidden: the frame loop idles, held keys are dropped so none stays
	 * stuck, and a running match is paused on page 217.
	 */
	public final void hideNotify() {
		paused = true;
		keysHeld = 0;
		if (screenState == 4) {
			setScreen(2);
			enterScreen(217);
			pauseRequested = true;
		}
	}

	/**
	 * The loop resumes; a paused match stays on the pause menu until the player resumes it.
	 */
	public final void showNotify() {
		paused = false;
	}

	//Static Variables 
	// Projection results
	public static int projectedX;
	/**
	 * Output pair of projectPoint, overwritten by each call; projectedX is set alongside it.
	 */
	public static int projectedY;

	// Screen rendering state
	public static boolean running = true;
	/**
	 * Frames completed by run.
	 */
	public static long ticks = 0L;
	/**
	 * Top-level state: 8 loading, 13 picture, 14 language, 10 sound, 9 splash, 2 menus, 3 match
	 * setup, 4 match. It starts at 8.
	 */
	public static int screenState = 8;
	/**
	 * Stage.advanceFrame holds animations still while screenState is 2 and this is 3. Engine keeps
	 * the match drawn behind a menu still through drawingWorld instead, so it stays 0, and the kit
	 * preview on page 208 (screen 2) animates.
	 */
	public static int phaseCode;
	/**
	 * Frames since the last setScreen, raised at the end of paint.
	 */
	protected static int stateTimer = 0;   
	
	// Resources
	private static Image titleImage; 
	private static Image splashImage;
	private static Image arrowImage;
	private static Image[] fontImages = new Image[8];   
	public static boolean drawingWorld;
	
	/**
	 * The Graphics of the paint in progress; every static drawing helper draws through it, so they
	 * work only while paint is running.
	 */
	private static Graphics graphics; 
	/**
	 * All display strings: the data file's table, with entries 23..98 replaced for the chosen
	 * language.
	 */
	public static String[] texts;          
	/**
	 * Start offsets of the archive images; null once the splash ends.
	 */
	static int[] imageOffsets;
	
	private static byte[] imageData; 
	
	
	// Menu & game state
	
	public static String dataResourcePath = "/cc.b"; 
	/**
	 * Index of the chosen language, 0..9 from the language page.
	 */
	public static int language = 0;
	public static String textResourcePath = "/ms.b"; 
	                                 
	/**
	 * Strip of 10 x 10 team icons, one row per team.
	 */
	private static Image teamIcons;
	private static int animFrame;
	private static int savedMenuIndex = 0;    
	/**
	 * Highlighted row shared by all pages; enterScreen resets it.
	 */
	static int menuSelection = 0;        
	static int languageScroll = 0;        
	/**
	 * Set while the pause menu is active: pages return to 217 and clearScreen draws the frozen
	 * match.
	 */
	public static boolean pauseRequested = false;
	protected static int homeStrategy = 0;          
	protected static int awayStrategy = 0;          
	public static int mainMenuPage = 201;      

	/**
	 * Menu page code, 201..220, shown in menu state 2.
	 */
	private static int currentScreen = Engine.mainMenuPage;
	/**
	 * 0 for a single match, 1 for a tournament.
	 */
	static int menuMode = 0;
	/**
	 * Index 0..5 of the match length; 1 gives 5 minutes, matching matchDuration's start value.
	 */
	static int matchSetting = 1;
	/**
	 * Which side the team list is choosing: 0 home, 1 away, 2 both chosen.
	 */
	static int setupStep = 0;
	static int defaultTeam = 0;
	/**
	 * Team index of side 0, the player's team in a tournament.
	 */
	static int selectedTeamA = 0;
	static int selectedTeamB = 1;
	static int homeKit = 0;
	static int awayKit = 0;
	/**
	 * -1 no tournament, 0..2 group rounds played, 3..6 knockout rounds, 7 final decided; it rises
	 * on page 220.
	 */
	static int roundNumber;             
	/**
	 * Matches in the current knockout round; page 220 reads it for the round just played.
	 */
	static int matchCount;               
	static byte[][][] matchTable = new byte[8][8][4];
	static int shownGroup;       
	static boolean eliminated;        
	private static Unit kitPreview;
	private static int messageY;    

	private static final String appVersion = StarletFootball.instance.getAppProperty("MIDlet-Version");
	public static int scrollMargin = 12;
	private static int playerGroup;
	private static byte[] groupAssignments = new byte[32];
	public static int scrollTick = 0;   
	public static int cursorSlide = 0;                                    
	public static int scrollOffset = 0;                                    
	public static int listScroll = 0;    
	public static int marqueeX = 0;                                 
	public static int listOffset = 0;                                    
	public static int sliderMax = 50;                                    
	public static int resultRowY = 0;
	public static int confirmMode;
	public static int bracketScrollX = 0;
	static final short[] bitMasks = new short[]{1, 2, 4, 8, 16, 32, 64, 128, 256};
	public static int startOffsetX = -4;
	public static int startOffsetY = 8;
	public static int gameStage;
	public static long elapsedMillis;
	public static long lastTickMillis;
	public static int minutes;
	public static int seconds;
	public static int timeLimitMinutes;
	public static boolean timeUp;
	public static int maxScrollX;
	public static int maxScrollY;
	public static int cameraX;
	public static int cameraY;
	public static int cameraVelX;
	public static int cameraVelY;
	public static int cameraMode;
	public static boolean cameraSnap;
	public static Stage cameraTarget;
	public static boolean followingPlayer;

	public static int targetX;                           /* Camera pan target X */
	public static int targetY;                           /* Camera pan target Y */
	public static int speedX;                           /* Camera pan horizontal speed */
	public static int speedY;                           /* Camera pan vertical speed */
	public static int stepCount;
	public static int startX;
	public static int startY;
	public static boolean useCustomCamera = false;
	public static int customCameraX = 0, customCameraY = 0;   
	public static boolean cameraArrived = false;

	// Tile map
	public static int mapWidthTiles = 112, mapHeightTiles = 64;
	public static int tileWidth = 1 << 3, tileHeight = 1 << 3;
	public static byte[] tileMap;
	public static int bufferWidth = 17 << 3, bufferHeight = 22 << 3;
	public static Image backBuffer;
	public static Graphics backBufferGraphics;
	public static DirectGraphics backBufferDirect;
	public static Image tileImage;
	public static int tilesPerRow = 7;    
	public static boolean cameraDirty;  
	public static int dirtyMinX, dirtyMinY;
	public static int dirtyMaxX, dirtyMaxY;
	private static short[] pitchLines = new short[]{45, 439, 859, 439, 859, 439, 801, 81, 801, 81, 103, 81, 103, 81, 45, 439, 452, 439, 452, 81, 58, 359, 178, 359, 178, 359, 206, 160, 206, 160, 92, 160, 727, 359, 847, 359, 727, 359, 699, 160, 814, 160, 699, 160, 66, 311, 117, 311, 117, 311, 134, 208, 134, 208, 83, 208, 788, 311, 839, 311, 788, 311, 771, 208, 822, 208, 771, 208, 386, 210, 132, 100, 0, 360, 100, 192, 109, 124, 308, 87, 696, 198, 109, 124, 146, 87, 27, 424, 30, 30, 0, 66, 844, 429, 30, 30, 102, 56, 788, 61, 30, 30, 203, 57, 39, 66, 75, 30, 313, 40, 159, 260, 1, 1, 748, 260, 1, 1};
	public static int drawCounter = 0;
	private static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static boolean clockDirty;
	public static boolean selectionChanged;
	public static String clockText = null;
	public static String playerName = null;
	
	// Char widths
	static final byte[][] charWidths = new byte[][]{{6, 6, 6, 6, 6, 6, 6, 6, 2, 6, 6, 6, 8, 6, 6, 6, 7, 6, 6, 6, 6, 7, 8, 6, 6, 6, 8, 8, 8, 8}, {4, 4, 4, 4, 4, 4, 4, 4, 1, 3, 4, 3, 4, 4, 4, 4, 4, 4, 4, 3, 4, 4, 4, 4, 3, 4, 4, 1, 4, 4, 4, 4, 4, 4, 4, 4, 2, 2, 3, 2, 3, 4, 4, 4, 4, 4, 3, 2, 2, 4, 4, 4}};           
	static final byte[] charHeights = new byte[]{9, 5};                                                                  
	static final byte[] charSpacing = new byte[]{1, 1};                                                                      
	static final byte[] spaceWidth = new byte[]{6, 3};                                                                       
	static final byte[] accentHeight = new byte[]{3, 3};                                                                     
	static final byte[] accentWidth = new byte[]{11, 4};                                                                     
	static final byte[] accentCodes = new byte[]{65, 79, 85, 69, 73, 65, 69, 73, 79, 85, 89, 67, 78, 83, 90, 65, 69, 73, 79, 85, 67, 68, 69, 78, 82, 83, 84, 90, 71, 69, 73, 79, 85, 65, 65, 79, 78, 85, 90, 73, 67, 83, 65, 69};        /* Accent decode table */
	static final byte[] accentOffsets = new byte[]{4, 4, 4, 4, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 2, 7, 7, 7, 5, 6, 6, 9, 9, 8, 8};
	public static int clipX = 0, clipY = 0, clipWidth = 128, clipHeight = 160; 

	// Input state
	private static int keysHeld = 0;          
	private static int keysPressed = 0;        
	private static int keysPrevHeld = 0;     
	private static int keysReleased = 0;        
	
	public static int gameMode;            
	public static int barPosition = 0;         
	public static boolean barGoingUp = true;          
	public static boolean barVisible = false;         

	
	// Random
	public static Random random = new Random();

	public static int speedScale = 229;             
	static final short[] sineTable = new short[]{0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 87, 91, 95, 100, 104, 108, 112, 116, 120, 
		                                 124, 127, 131, 135, 139, 143, 146, 150, 154, 157, 161, 164, 167, 171, 174, 177, 181, 184, 187, 190, 193, 196, 198, 201, 204, 207, 209, 212, 214, 217, 
		                                 219, 221, 223, 226, 228, 230, 232, 233, 235, 237, 238, 240, 242, 243, 244, 246, 247, 248, 249, 250, 251, 252, 252, 253, 254, 254, 255, 255, 255, 255, 255, 256
		                                };
	public static int atanLimit = 14666;               
	static final int[] atanTable = new int[]{0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 45, 49, 54, 59, 63, 68, 73, 78, 83, 88, 93, 98, 103, 108, 113, 119, 124, 130, 136, 141,
		                                  147, 153, 159, 166, 172, 179, 185, 192, 200, 207, 214, 222, 230, 238, 247, 256, 265, 274, 284, 294, 305, 316, 327, 339, 352, 365, 379, 394, 409, 426, 443, 461, 
		                                  481, 502, 524, 548, 574, 603, 633, 666, 703, 743, 787, 837, 892, 955, 1026, 1108, 1204, 1317, 1451, 1616, 1821, 2084, 2435, 2926, 3660, 4884, 7330, 14666
		                                 };                                                        
	public static int atanInput;                               
	static byte[] dataBuffer;                          
	public static String[] allTeamNames;                   
	public static String[] allPlayerNames;                
	public static String[] shortNames = new String[32];
	static String[] teamNames = new String[2];      
	public static String[][] playerNameTable = new String[][]{new String[11], new String[11]}; 
	public static byte[][] skillGrades = new byte[][]{new byte[4], new byte[4]}; 
	public static byte[] playerStats = new byte[176];
	public static byte[] teamRank = new byte[2];
	
	// Sound
	static boolean soundEnabled = true;
	
	static Sound[] sounds;
	static Sound currentSound = null;
	static int soundCount;

	public static int difficulty = 0;
	public static int matchDuration;
	public static boolean extraTimeEnabled;
	public static boolean shootOutEnabled;
	public static final byte[] saveBuffer;
	public static int cheatStep;
	public static boolean cheatEnabled;
	public static boolean debugMenuOpen;
	public static boolean paused;

	static {
		matchDuration = 300000;
		extraTimeEnabled = true;
		shootOutEnabled = true;
		saveBuffer = new byte[693];
		paused = false;
	}
}
