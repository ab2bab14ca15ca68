import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: a friendly match from the kick-off to the result page. */
public class MatchTest extends Harness {

	/** The ball comes to rest in the goal the player's team attacks. */
	private static void homeScores() {
		onHost(new Runnable() {
			public void run() {
				if (Unit.ballHolder != null) {
					Unit.ballHolder.deactivate();
				}
				Stage ball = Stage.ball;
				ball.posX = World.homeTeam.relativeX(139264);
				ball.posY = ball.posZ = ball.velX = ball.velY = ball.velZ = 0;
				Stage.mode = 6;
			}
		});
		assertTrue(run(new Until() {
			boolean done() {
				return World.gameType == 1;
			}
		}, 5));
	}

	@Test
	public void kickOffPlayGoalsHalfTimeAndFullTime() throws Exception {
		toMainMenu();
		startFriendly();
		assertEquals(1, Engine.gameStage);
		assertTrue(kickOff());
		// The kick-off pass reaches a team-mate, who runs with the ball toward the +x goal.
		frames(10);
		assertSame(World.homeTeam, Unit.ballHolder.side);
		assertSame(Unit.ballHolder, Unit.selectedUnit);
		int x = Stage.ball.posX;
		hold(RIGHT, 10);
		assertTrue(Stage.ball.posX > x + 8192);
		homeScores();
		assertEquals(1, World.homeTeam.score);
		// The side that conceded kicks off.
		assertTrue(run(new Until() {
			boolean done() {
				return World.gameType == 2;
			}
		}, 100));
		assertEquals(1, World.restartTeam);
		assertTrue(kickOff());
		int clock = Engine.minutes;
		frames(30);
		assertTrue(Engine.elapsedMillis > 0 && Engine.minutes >= clock);
		// Half time: the ends change and the other side kicks off.
		assertTrue(endPeriod());
		assertEquals(2, Engine.gameStage);
		assertFalse(World.homeTeam.attacksRight);
		assertEquals(1, World.activeTeam);
		assertTrue(kickOff());
		homeScores();
		assertEquals(2, World.homeTeam.score);
		assertTrue(endPeriod());
		assertEquals(2, Engine.screenState);
		assertEquals(210, page());
		keys(FIRE);
		assertEquals(201, page());
	}
}
