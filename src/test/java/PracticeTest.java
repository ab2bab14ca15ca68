/*
 * Starts practice from main menu entry 2, checks its mode and fixed team names, then plays on with
 * the clock wound back and expects minute 0, stage 1 and away unit 5 unmoved.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 7: practice, main menu entry 2. */
public class PracticeTest extends Harness {

	@Test
	public void fixedTeamsOnlyTheAwayKeeperPlaysNoClock() throws Exception {
		toMainMenu();
		keys(DOWN, DOWN, FIRE);
		toScreen(4, 5);
		assertEquals(2, Engine.gameMode);
		assertEquals(Engine.getName(17, -5), Engine.teamNames[0]);
		assertEquals(Engine.getName(5, -5), Engine.teamNames[1]);
		kickOff();
		Unit away = World.awayTeam.units[5];
		int x = away.posX;
		int y = away.posY;
		onHost(new Runnable() {
			public void run() {
				// A full match length seemingly passed, yet the asserts below demand no minutes
				// and no stage change.
				Engine.lastTickMillis -= Engine.matchDuration;
			}
		});
		hold(RIGHT, 30);
		assertEquals(0, Engine.minutes);
		assertEquals(1, Engine.gameStage);
		assertEquals(x, away.posX);
		assertEquals(y, away.posY);
	}
}
