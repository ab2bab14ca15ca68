/*
 * Walks main menu entry 6 (UP from the first entry reaches it): the first FIRE on the confirmation
 * page returns to page 201, while UP then FIRE destroys the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Job 10: exit, main menu entry 6 with its confirmation page. */
public class ExitTest extends Harness {

	@Test
	public void noReturnsYesDestroysTheMidlet() throws Exception {
		toMainMenu();
		keys(UP, FIRE);
		assertEquals(216, page());
		keys(FIRE);
		assertEquals(201, page());
		keys(FIRE, UP, FIRE);
		// The instance can be cleared after the keys have returned, so the test polls: at most 100
		// waits of 20 ms, two seconds in all.
		for (int i = 0; i < 100 && StarletFootball.instance != null; i++) {
			Thread.sleep(20);
		}
		assertNull(StarletFootball.instance);
		assertNull(StarletFootball.gameCanvas);
	}
}
