import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 5: a tournament's first group round, saved, then continued from page 203. */
public class TournamentTest extends Harness {

	@Test
	public void playsAGroupRoundSavesAndContinues() throws Exception {
		toMainMenu();
		keys(DOWN, FIRE);
		assertEquals(203, page());
		// New tournament: settings, own team, then the standings of the drawn groups.
		keys(FIRE, FIRE, FIRE);
		assertEquals(211, page());
		assertEquals(0, Engine.roundNumber);
		// Group A's first round: team 0 meets team 1; fixtures, kit, squad, kick-off.
		keys(FIRE);
		assertEquals(219, page());
		assertEquals(1, Engine.selectedTeamB);
		keys(FIRE, FIRE, FIRE);
		assertEquals(4, Engine.screenState);
		assertTrue(!Engine.extraTimeEnabled && !Engine.shootOutEnabled);
		assertTrue(endPeriod());
		assertTrue(endPeriod());
		assertEquals(210, page());
		final int home = World.homeTeam.score;
		final int away = World.awayTeam.score;
		// The result is stored, the other matches simulated, the round saved.
		keys(FIRE);
		assertEquals(214, page());
		assertEquals(1, Engine.roundNumber);
		assertEquals(home, Engine.matchTable[0][0][2]);
		assertEquals(away, Engine.matchTable[0][0][3]);
		keys(FIRE);
		assertEquals(211, page());
		keys(SOFT_R);
		assertEquals(201, page());
		// The cursor is back on the tournament entry; page 203 loads the saved round.
		keys(FIRE);
		assertEquals(1, Engine.roundNumber);
		keys(DOWN, FIRE);
		assertEquals(211, page());
	}
}
