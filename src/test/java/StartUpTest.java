import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: start-up, from the loading screen to the main menu. */
public class StartUpTest extends Harness {

	@Test
	public void loadsThenAsksLanguageAndSoundThenShowsTheMainMenu() throws Exception {
		assertTrue(toScreen(13, 100));
		// Screen 8 has loaded the course (texts, pitch, entities, sprites), sounds and team data.
		assertTrue(Engine.texts.length >= 99);
		assertTrue(Engine.tileMap.length >= 112 * 64);
		assertTrue(World.awayTeam.units[10] != null && Stage.playerCar != null);
		assertTrue(Sprite.sprites.length >= 6);
		assertTrue(Engine.sounds.length >= 12);
		assertTrue(toScreen(14, 50));
		// Ten languages, eight rows shown: moving down past the last row scrolls, then wraps.
		keys(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
		assertEquals(7, Engine.menuSelection);
		assertEquals(2, Engine.subMenuSelection);
		keys(DOWN, UP, UP);
		assertEquals(8, Engine.menuSelection + Engine.subMenuSelection);
		keys(FIRE);
		assertEquals(8, Engine.currentLevel);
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
}
