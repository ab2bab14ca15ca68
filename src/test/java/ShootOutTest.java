import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 6: a level match goes to extra time, then to a penalty shoot-out with a winner. */
public class ShootOutTest extends Harness {

	/** The period ends with the score level. */
	private static void levelPeriod() {
		kickOff();
		onHost(new Runnable() {
			public void run() {
				World.homeTeam.score = World.awayTeam.score = 0;
			}
		});
		assertTrue(endPeriod());
	}

	@Test
	public void levelAfterExtraTimeGoesToPenaltiesUntilOneSideWins() throws Exception {
		toMainMenu();
		startFriendly();
		levelPeriod();
		levelPeriod();
		assertEquals(3, Engine.gameStage);
		assertEquals(15, Engine.timeLimitMinutes);
		levelPeriod();
		levelPeriod();
		assertEquals(100, Engine.gameStage);
		assertEquals(8, World.gameType);
		assertEquals(0, World.penaltyCount);
		// Both sides kick in turn at the +x goal; the player shoots with 5.
		for (int i = 0; i < 400 && Engine.screenState == 4; i++) {
			keys(FIRE);
			frames(10);
		}
		assertEquals(210, page());
		assertTrue(World.penaltyCount >= 6);
		assertNotEquals(World.homeTeam.score, World.awayTeam.score);
	}
}
