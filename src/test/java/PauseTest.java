import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Job 4: the pause menu, page 217, over the frozen match. */
public class PauseTest extends Harness {

	@Test
	public void pausesFromTheSoftKeyOrWhenHiddenResumesAndQuits() throws Exception {
		toMainMenu();
		startFriendly();
		kickOff();
		keys(SOFT_L);
		assertEquals(2, Engine.screenState);
		assertEquals(217, page());
		// The match stands still behind the menu.
		int x = Stage.ball.posX;
		long clock = Engine.elapsedMillis;
		frames(20);
		assertEquals(x, Stage.ball.posX);
		assertEquals(clock, Engine.elapsedMillis);
		keys(FIRE);
		assertEquals(4, Engine.screenState);
		// The host hides the canvas: the game pauses itself.
		onHost(new Runnable() {
			public void run() {
				game().hideNotify();
			}
		});
		assertEquals(217, page());
		onHost(new Runnable() {
			public void run() {
				game().showNotify();
			}
		});
		boolean sound = Engine.soundEnabled;
		keys(DOWN, FIRE);
		assertEquals(!sound, Engine.soundEnabled);
		keys(DOWN, FIRE);
		assertEquals(215, page());
		keys(SOFT_R);
		assertEquals(217, page());
		// Quit asks first; no (the default) stays, yes leaves for the main menu.
		keys(DOWN, DOWN, DOWN, FIRE);
		assertEquals(216, page());
		keys(FIRE);
		assertEquals(217, page());
		keys(DOWN, DOWN, DOWN, FIRE, UP, FIRE);
		assertEquals(201, page());
		assertFalse(Engine.pauseRequested);
		assertEquals(2, Engine.screenState);
	}
}
