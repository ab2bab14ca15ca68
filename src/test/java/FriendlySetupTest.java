import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 2: setting up a friendly match, pages 206, 208, 202 and 218. */
public class FriendlySetupTest extends Harness {

	@Test
	public void picksTeamsKitLengthAndLevelThenKicksOff() throws Exception {
		toMainMenu();
		keys(FIRE);
		assertEquals(206, page());
		// Seven of 32 teams shown: past row 5 the list scrolls.
		keys(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
		assertEquals(4, Engine.listOffset);
		keys(FIRE);
		assertEquals(9, Engine.selectedTeamA);
		assertEquals(1, Engine.setupStep);
		// Back undoes the team choice.
		keys(SOFT_R);
		assertEquals(0, Engine.setupStep);
		keys(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE, DOWN, FIRE);
		assertEquals(1, Engine.selectedTeamB);
		assertEquals(208, page());
		keys(RIGHT, DOWN);
		assertEquals(3, Engine.menuSelection);
		keys(FIRE);
		assertEquals(202, page());
		// Length 3, 5, 7, 10 ... minutes; level easy, normal, hard.
		keys(RIGHT, RIGHT, DOWN, RIGHT, RIGHT, FIRE);
		assertEquals(600000, Engine.matchDuration);
		assertEquals(2, Engine.difficulty);
		assertEquals(218, page());
		keys(SOFT_R);
		assertEquals(202, page());
		keys(FIRE, FIRE);
		assertEquals(4, Engine.screenState);
		assertEquals(0, Engine.gameMode);
		assertEquals(20, World.homeTeam.controller);
		assertEquals(61, World.awayTeam.controller);
	}
}
