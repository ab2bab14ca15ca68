import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

import org.junit.runner.RunWith;

/**
 * What the tests drive the game with. HostRunner has started the MIDlet; frames run back to back
 * on the host's event thread, where the host paints (Engine.run's 90 ms wait left out). Keys go in
 * through Engine's key callbacks on the same thread. Surefire starts a fresh JVM for each test
 * class.
 */
@RunWith(HostRunner.class)
public abstract class Harness {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_L = -6, SOFT_R = -7;
	static final int POUND = 35, STAR = 42, K1 = 49, K2 = 50, K3 = 51, K4 = 52, K7 = 55;

	/** A condition to run frames for. */
	abstract static class Until {
		abstract boolean done();
	}

	/**
	 * The canvas, once startApp has made it. From then on only the tests run frames: the game's
	 * own loop is held, as when the host hides the canvas.
	 */
	static Engine game() {
		if (StarletFootball.gameCanvas == null) {
			while (StarletFootball.gameCanvas == null) {
				Thread.yield();
			}
			Engine.paused = true;
		}
		return StarletFootball.gameCanvas;
	}

	/** Runs frames until the condition holds, at most max of them; returns whether it holds. */
	static boolean run(Until until, int max) {
		for (int i = 0; i < max && !until.done(); i++) {
			frames(1);
		}
		return until.done();
	}

	static boolean toScreen(final int state, int max) {
		return run(new Until() {
			boolean done() {
				return Engine.screenState == state;
			}
		}, max);
	}

	static void frames(final int n) {
		onHost(new Runnable() {
			public void run() {
				for (int i = 0; i < n; i++) {
					frame();
				}
			}
		});
	}

	/** Each key is pressed for one frame and released for one. */
	static void keys(final int... codes) {
		onHost(new Runnable() {
			public void run() {
				for (int code : codes) {
					game().keyPressed(code);
					frame();
					game().keyReleased(code);
					frame();
				}
			}
		});
	}

	/** A key held down for n frames. */
	static void hold(final int code, int n) {
		onHost(new Runnable() {
			public void run() {
				game().keyPressed(code);
			}
		});
		frames(n);
		onHost(new Runnable() {
			public void run() {
				game().keyReleased(code);
			}
		});
		frames(1);
	}

	/** What Engine.run does for one frame, without its 90 ms wait. */
	private static void frame() {
		game().serviceRepaints();
		Engine.ticks++;
	}

	static void onHost(final Runnable task) {
		final Throwable[] failure = new Throwable[1];
		final boolean[] done = new boolean[1];
		Display.getDisplay(StarletFootball.instance).callSerially(new Runnable() {
			public void run() {
				try {
					task.run();
				} catch (Throwable t) {
					failure[0] = t;
				}
				synchronized (done) {
					done[0] = true;
					done.notify();
				}
			}
		});
		synchronized (done) {
			while (!done[0]) {
				try {
					done.wait();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
	}

	/** An Engine private static, by name. */
	static Object get(String name) throws Exception {
		return field(name).get(null);
	}

	private static Field field(String name) throws Exception {
		Field f = Engine.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** The menu page shown while screenState is 2. */
	static int page() throws Exception {
		return (Integer) get("currentScreen");
	}

	/** Engine.enterScreen, private: the menu page a test starts from. */
	static void enterScreen(final int page) {
		onHost(new Runnable() {
			public void run() {
				try {
					Method m = Engine.class.getDeclaredMethod("enterScreen", int.class);
					m.setAccessible(true);
					m.invoke(null, page);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	/** Start-up with the first language and sound on, up to the main menu. */
	static void toMainMenu() {
		game();
		if (Engine.screenState != 2) {
			toScreen(14, 200);
			keys(FIRE, FIRE);
			toScreen(2, 100);
			frames(2);
			// From here on a test takes the same path each run.
			onHost(new Runnable() {
				public void run() {
					Engine.ticks = 0;
					Engine.random.setSeed(1);
				}
			});
		}
	}

	/** From the main menu: friendly, first two teams, first kits, 3 minutes, squad, kick-off. */
	static void startFriendly() {
		keys(FIRE, FIRE, FIRE, FIRE, FIRE, FIRE);
		toScreen(4, 10);
	}

	/** Waits for the kick-off, takes it with 5 for the player's team, and waits for open play. */
	static boolean kickOff() {
		for (int i = 0; i < 300 && World.gameType != 0; i++) {
			if (World.gameType == 2 && World.controllingTeam.controller == 20) {
				keys(FIRE);
			} else {
				frames(1);
			}
		}
		return World.gameType == 0;
	}

	/**
	 * Kicks off, lets the period's time run out (the clock reads real time, so the test moves its
	 * reference back) and waits for the end of the period.
	 */
	static boolean endPeriod() {
		final int stage = Engine.gameStage;
		kickOff();
		onHost(new Runnable() {
			public void run() {
				Engine.lastTickMillis -= Engine.matchDuration / 2;
			}
		});
		return run(new Until() {
			boolean done() {
				return Engine.gameStage != stage || Engine.screenState != 4;
			}
		}, 400);
	}
}
