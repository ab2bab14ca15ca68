import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules under the tournament: standings, grades, the knockout draw and the saved state. */
public class TournamentRulesTest extends Harness {

	/** Group g holds teams 4g..4g + 3, paired over its six matches as page 203 draws them. */
	private static void draw(int group, int... goals) throws Exception {
		byte[] slots = (byte[]) get("groupAssignments");
		int[][] pairs = {{0, 1}, {2, 3}, {0, 2}, {1, 3}, {0, 3}, {1, 2}};
		for (int k = 0; k < 4; k++) {
			slots[group * 4 + k] = (byte) (group * 4 + k);
		}
		for (int m = 0; m < 6; m++) {
			Engine.matchTable[group][m] = new byte[] {(byte) (group * 4 + pairs[m][0]), (byte) (group * 4 + pairs[m][1]), (byte) goals[2 * m], (byte) goals[2 * m + 1]};
		}
	}

	@Test
	public void standingsRankByPointsThenGoalDifferenceThenGoals() throws Exception {
		draw(0, 1, 0, 2, 2, 0, 1, 3, 0, 0, 0, 1, 1);
		draw(1, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1);
		short[][] stats = new short[4][7];
		int[] rank = new int[4];
		Engine.roundNumber = 3;
		Engine.computeStandings(0, stats, rank);
		// Points 4, 4, 5, 2: slot 1 is ahead of slot 0 on goal difference (+2 against 0).
		assertArrayEquals(new int[] {2, 1, 0, 3}, rank);
		// Slot 2: 5 points, won 1, lost 0, drawn 2, goals 4 for and 3 against.
		assertArrayEquals(new short[] {5, 1, 0, 2, 4, 3, 1}, stats[2]);
		// All level on points and goal difference: goals scored decide.
		Engine.computeStandings(1, stats, rank);
		assertArrayEquals(new int[] {1, 0, 2, 3}, rank);
		// After one round only its two matches count.
		Engine.roundNumber = 1;
		Engine.computeStandings(0, stats, rank);
		assertEquals(3, stats[0][0]);
		assertEquals(1, stats[2][0]);
	}

	@Test
	public void starsFollowTheGrades() {
		// Grades 0..3 are S, A, B, C.
		assertEquals(5, Engine.rankOf(0, 0, 2, 3));
		assertEquals(4, Engine.rankOf(1, 1, 1, 3));
		assertEquals(3, Engine.rankOf(0, 2, 2, 2));
		assertEquals(2, Engine.rankOf(2, 2, 2, 3));
		assertEquals(1, Engine.rankOf(3, 3, 3, 3));
	}

	/** Round 3 played: the first knockout round's results decide who meets whom in round 4. */
	private static void playKnockoutRound(final int player) throws Exception {
		toMainMenu();
		onHost(new Runnable() {
			public void run() {
				Engine.menuMode = 1;
				Engine.roundNumber = 3;
				Engine.matchCount = 8;
				Engine.selectedTeamA = player;
				for (int i = 0; i < 8; i++) {
					Engine.matchTable[0][i] = new byte[] {(byte) (2 * i), (byte) (2 * i + 1), 2, 1};
				}
				// Match 1 level: team A goes on. Match 2: team B wins.
				Engine.matchTable[0][1][3] = 2;
				Engine.matchTable[0][2][3] = 3;
			}
		});
		enterScreen(220);
		frames(2);
	}

	@Test
	public void groupsFillTheBracketAndKnockoutWinnersMeetInTheNextRound() throws Exception {
		toMainMenu();
		for (int g = 0; g < 8; g++) {
			draw(g, 1, 0, 2, 2, 0, 1, 3, 0, 0, 0, 1, 1);
		}
		onHost(new Runnable() {
			public void run() {
				Engine.menuMode = 1;
				Engine.roundNumber = 3;
				Engine.selectedTeamA = 2;
			}
		});
		enterScreen(211);
		keys(FIRE);
		// Every group ranks slots 2, 1, 0, 3: group i's winner meets group 7 - i's runner-up.
		assertEquals(212, page());
		assertArrayEquals(new byte[] {2, 29}, new byte[] {Engine.matchTable[0][0][0], Engine.matchTable[0][0][1]});
		assertArrayEquals(new byte[] {30, 1}, new byte[] {Engine.matchTable[0][7][0], Engine.matchTable[0][7][1]});
		playKnockoutRound(5);
		assertEquals(4, Engine.roundNumber);
		assertArrayEquals(new byte[] {0, 2}, new byte[] {Engine.matchTable[1][0][0], Engine.matchTable[1][0][1]});
		assertEquals(5, Engine.matchTable[1][1][0]);
		assertFalse(Engine.eliminated);
		assertEquals(212, page());
		playKnockoutRound(4);
		assertTrue(Engine.eliminated);
		assertEquals(207, page());
	}

	@Test
	public void savedTournamentReadsBack() throws Exception {
		onHost(new Runnable() {
			public void run() {
				Engine.matchSetting = 4;
				Engine.difficulty = 2;
				Engine.selectedTeamA = 13;
				Engine.roundNumber = 1;
				Engine.eliminated = false;
				Engine.matchTable[7][7][3] = 9;
				Engine.saveGame(true);
				// A second save replaces the first record.
				Engine.roundNumber = 2;
				Engine.saveGame(true);
				Engine.matchSetting = 0;
				Engine.difficulty = 0;
				Engine.selectedTeamA = 0;
				Engine.roundNumber = -1;
				Engine.eliminated = true;
				Engine.matchTable[7][7][3] = 0;
				Engine.matchDuration = 180000;
				Engine.saveGame(false);
			}
		});
		assertEquals(4, Engine.matchSetting);
		// Setting 4 is 15 minutes a match.
		assertEquals(900000, Engine.matchDuration);
		assertEquals(2, Engine.difficulty);
		assertEquals(13, Engine.selectedTeamA);
		assertEquals(2, Engine.roundNumber);
		assertFalse(Engine.eliminated);
		assertEquals(9, Engine.matchTable[7][7][3]);
	}
}
