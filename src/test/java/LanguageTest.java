import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** loadText for a language other than the first (job 1 rests on it). */
public class LanguageTest extends Harness {

	@Test
	public void anotherLanguageReadsItsOwnBlock() throws Exception {
		toScreen(14, 200);
		onHost(new Runnable() {
			public void run() {
				Engine.loadText(0);
			}
		});
		String[] first = Engine.texts.clone();
		String[] teams = Engine.allTeamNames.clone();
		String[] players = Engine.allPlayerNames.clone();
		onHost(new Runnable() {
			public void run() {
				for (int i = 23; i < 99; i++) {
					Engine.texts[i] = null;
				}
				Engine.allTeamNames[0] = Engine.allPlayerNames[351] = null;
				Engine.loadText(9);
			}
		});
		// The shipped languages share one block of texts and one of names.
		assertEquals(9, Engine.language);
		assertArrayEquals(first, Engine.texts);
		assertArrayEquals(teams, Engine.allTeamNames);
		assertArrayEquals(players, Engine.allPlayerNames);
	}
}
