import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Job 8: sound on or off, from screen 10 and main menu entry 3; effects in a match. */
public class SoundTest extends Harness {

	@Test
	public void switchesOnAndOffAndPlaysEffects() throws Exception {
		toScreen(14, 300);
		keys(FIRE, DOWN, FIRE);
		assertFalse(Engine.soundEnabled);
		toScreen(2, 50);
		frames(2);
		// Main menu entry 3 switches it on and off again.
		keys(DOWN, DOWN, DOWN, FIRE);
		assertTrue(Engine.soundEnabled);
		keys(FIRE, UP, UP, UP);
		assertFalse(Engine.soundEnabled);
		// Off: the kick-off pass is silent.
		startFriendly();
		kickOff();
		assertNull(Engine.currentSound);
		// On again from the pause menu: the next kick or tackle is heard.
		keys(SOFT_L, DOWN, FIRE, SOFT_R);
		assertTrue(Engine.soundEnabled);
		assertTrue(run(new Until() {
			boolean done() {
				return Engine.currentSound != null;
			}
		}, 500));
		assertTrue(Arrays.asList(Engine.sounds).subList(0, 4).contains(Engine.currentSound));
	}
}
