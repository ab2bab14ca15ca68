import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: help and about, main menu entries 4 and 5. */
public class HelpAboutTest extends Harness {

	@Test
	public void scrollingPagesBackWithASoftKeyAboutShowsTheVersion() throws Exception {
		toMainMenu();
		keys(DOWN, DOWN, DOWN, DOWN, FIRE);
		assertEquals(215, page());
		int y = (Integer) get("messageY");
		frames(10);
		assertTrue((Integer) get("messageY") < y);
		keys(SOFT_R);
		assertEquals(201, page());
		keys(DOWN, FIRE);
		assertEquals(205, page());
		// The version comes from the MIDlet properties.
		assertEquals("1.0.0", get("appVersion"));
		keys(SOFT_R);
		assertEquals(201, page());
	}
}
