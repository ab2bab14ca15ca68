import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Job 1: start-up, from the loading screen to the main menu. */
public class StartUpTest extends Harness {
	private static final int[] pixel = new int[1];

	@Test
	public void loadsThenAsksLanguageAndSoundThenShowsTheMainMenu() throws Exception {
		assertTrue(toScreen(13, 100));
		// Screen 8 has loaded the course (texts, pitch, entities, sprites), sounds and team data.
		assertTrue(Engine.texts.length >= 99);
		assertTrue(Engine.tileMap.length >= 112 * 64);
		assertTrue(World.awayTeam.units[10] != null && Stage.ball != null);
		assertTrue(Sprite.sprites.length >= 6);
		assertTrue(Engine.sounds.length >= 12);
		assertTrue(toScreen(14, 50));
		// Ten languages, eight rows shown: moving down past the last row scrolls, then wraps.
		keys(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
		assertEquals(7, Engine.menuSelection);
		assertEquals(2, Engine.languageScroll);
		keys(DOWN, UP, UP);
		assertEquals(8, Engine.menuSelection + Engine.languageScroll);
		keys(FIRE);
		assertEquals(8, Engine.language);
		assertEquals(10, Engine.screenState);
		assertTrue(Engine.allTeamNames[31].length() > 0);
		assertTrue(Engine.allPlayerNames[351].length() > 0);
		// Sound: the second row is off.
		keys(DOWN, FIRE);
		assertFalse(Engine.soundEnabled);
		assertEquals(9, Engine.screenState);
		assertTrue(toScreen(2, 40));
		assertEquals(201, page());
	}

	@Test
	public void spriteRegionsReachPastX127() throws Exception {
		assertTrue(run(new Until() {
			boolean done() {
				return Sprite.sprites != null && Sprite.sprites[Sprite.sprites.length - 1] != null;
			}
		}, 100));
		onHost(new Runnable() {
			public void run() {
				Image sheet = Image.createImage(200, 8);
				Graphics g = sheet.getGraphics();
				g.setColor(0xFF0000);
				g.fillRect(128, 0, 72, 8);
				Image saved = Sprite.images[0];
				Sprite.images[0] = sheet;
				try {
					// Type 99: one 8 x 8 region at x 130, one frame showing it at (0, 0), no
					// animations.
					byte[] data = {0, 99, 1, (byte) 130, 0, 8, 8, 1, 0, 0, 1, 0, 0, 0, 0, 0};
					Sprite s = new Sprite();
					s.load(new DataInputStream(new ByteArrayInputStream(data)));
					Image screen = Image.createImage(128, 160);
					s.draw(screen.getGraphics(), 10, 10, false, false, 0, 0);
					screen.getRGB(pixel, 0, 1, 12, 12, 1, 1);
				} catch (Exception e) {
					throw new RuntimeException(e);
				} finally {
					Sprite.images[0] = saved;
				}
			}
		});
		assertEquals(0xFF0000, pixel[0] & 0xFFFFFF);
	}
}
