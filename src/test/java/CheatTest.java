import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 11: the cheat code on the main menu and the debug menu in a match. */
public class CheatTest extends Harness {

	@Test
	public void codeEnablesTheDebugMenuWhichScoresAndEndsThePeriod() throws Exception {
		toMainMenu();
		keys(POUND, K4, K1, K7);
		assertTrue(Engine.cheatEnabled);
		startFriendly();
		kickOff();
		keys(STAR);
		assertTrue(Engine.debugMenuOpen);
		keys(K2);
		assertEquals(1, World.homeTeam.score);
		assertEquals(1, World.gameType);
		kickOff();
		keys(STAR, K3);
		assertEquals(1, World.awayTeam.score);
		kickOff();
		// Level: ending the period goes straight to the shoot-out.
		keys(STAR, K1);
		assertEquals(100, Engine.gameStage);
		assertEquals(8, World.gameType);
	}
}
