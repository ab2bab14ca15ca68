import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The rules a match rests on: period ends, balls out of play and goals, fouls, shots, the ball's
 * flight, the shoot-out's end and the camera. Each case is set up on the host's thread in a
 * friendly match, and its outcome read there.
 */
public class MatchRulesTest extends Harness {
	private static final int[] out = new int[12];

	/** A friendly under way. */
	private static void inMatch() throws Exception {
		toMainMenu();
		if (Engine.screenState != 4) {
			enterScreen(201);
			startFriendly();
			kickOff();
		}
	}

	/** Open play, home attacking +x (on the host's thread). */
	private static void openPlay() {
		World.gameType = 0;
		World.activeTeam = 0;
		World.homeTeam.attacksRight = true;
		World.awayTeam.attacksRight = false;
		Engine.gameStage = 1;
	}

	@Test
	public void periodEndsThenExtraTimeShootOutOrResult() throws Exception {
		inMatch();
		onHost(new Runnable() {
			public void run() {
				openPlay();
				World.homeTeam.score = World.awayTeam.score = 1;
				Engine.extraTimeEnabled = Engine.shootOutEnabled = true;
				out[0] = Engine.isMatchOver() ? 1 : 0;
				Engine.gameStage = 2;
				out[1] = Engine.isMatchOver() ? 1 : 0;
				Engine.extraTimeEnabled = false;
				out[2] = Engine.isMatchOver() ? 1 : 0;
				Engine.gameStage = 4;
				out[3] = Engine.isMatchOver() ? 1 : 0;
				World.homeTeam.score = 2;
				out[4] = Engine.isMatchOver() ? 1 : 0;
				// Half time: ends change, the other side kicks off, 45 more minutes.
				Engine.gameStage = 1;
				Engine.nextStage();
				out[5] = Engine.gameStage;
				out[6] = World.homeTeam.attacksRight ? 1 : 0;
				out[7] = World.activeTeam;
				out[8] = World.gameType;
				// Level after extra time: the shoot-out, home kicking first at +x.
				World.awayTeam.score = 2;
				Engine.gameStage = 4;
				Engine.nextStage();
				out[9] = Engine.gameStage;
				out[10] = World.gameType;
				out[11] = World.activeTeam;
			}
		});
		assertArrayEquals(new int[] {0, 0, 1, 0, 1, 2, 0, 1, 2, 100, 8, 0}, out);
		onHost(new Runnable() {
			public void run() {
				World.homeTeam.score = 3;
				Engine.gameStage = 2;
				Engine.nextStage();
			}
		});
		assertEquals(2, Engine.screenState);
		assertEquals(210, page());
	}

	/** The ball at rest at (x, y) for two steps, last touched by a home player. */
	private static void ballAt(int i, int x, int y) {
		openPlay();
		Unit.ballHolder = null;
		Unit.lastHolder = World.homeTeam.units[5];
		Stage ball = Stage.ball;
		Stage.outOfPlaySteps = 0;
		ball.posX = ball.prevX = x;
		ball.posY = ball.prevY = y;
		ball.posZ = ball.velX = ball.velY = ball.velZ = 0;
		ball.step();
		ball.step();
		restartInto(i);
	}

	@Test
	public void ballOverALineRestartsWithTheOtherSide() throws Exception {
		inMatch();
		onHost(new Runnable() {
			public void run() {
				// Over the goal line home attacks: goal kick; over its own: corner; over a
				// touchline: throw-in, just outside it.
				ballAt(0, 150000, 40000);
				ballAt(4, -150000, 40000);
				ballAt(8, 50000, -90000);
			}
		});
		assertArrayEquals(new int[] {4, 1, 117504, 10240, 5, 1, -133888, 84736, 3, 1, 50000, -87040}, out);
		onHost(new Runnable() {
			public void run() {
				World.homeTeam.score = 0;
				ballAt(0, 139264, 0);
				out[4] = World.homeTeam.score;
			}
		});
		// A goal in the +x net counts for home; away kicks off.
		assertArrayEquals(new int[] {1, 1, 1}, new int[] {out[0], out[1], out[4]});
	}

	/** The restart World set up: its type, side and spot, into out[i..i+3]. */
	private static void restartInto(int i) {
		out[i] = World.gameType;
		out[i + 1] = World.restartTeam;
		out[i + 2] = World.spotX;
		out[i + 3] = World.spotY;
	}

	/** A home player fouls at (x, y). */
	private static void foulAt(int i, int x, int y) {
		openPlay();
		Unit u = World.homeTeam.units[3];
		u.posX = x;
		u.posY = y;
		u.commitFoul();
		restartInto(i);
	}

	@Test
	public void foulInOwnBoxIsAPenaltyElsewhereAFreeKick() throws Exception {
		inMatch();
		onHost(new Runnable() {
			public void run() {
				foulAt(0, -110000, 20000);
				foulAt(4, 20000, 30000);
			}
		});
		assertArrayEquals(new int[] {8, 1, -107008, 0, 7, 1, 20000, 30000}, new int[] {out[0], out[1], out[2], out[3], out[4], out[5], out[6], out[7]});
	}

	@Test
	public void shotRisesWithItsCharge() throws Exception {
		inMatch();
		onHost(new Runnable() {
			public void run() {
				openPlay();
				Unit u = World.awayTeam.units[9];
				u.posX = World.awayTeam.relativeX(110000);
				u.posY = 0;
				// An uncharged shot stays low, a full charge aims high.
				u.shootAt(0);
				out[0] = u.phase <= u.attackRange ? 1 : 0;
				u.shootAt(7424);
				out[1] = u.phase >= 7424 ? 1 : 0;
				u.orderDive();
			}
		});
		assertArrayEquals(new int[] {1, 1}, new int[] {out[0], out[1]});
	}

	@Test
	public void ballOffThePostKeepsItsSpeedAndALongLobComesDown() throws Exception {
		inMatch();
		onHost(new Runnable() {
			public void run() {
				openPlay();
				Unit.ballHolder = null;
				Stage ball = Stage.ball;
				// Outward at 2048 into the post at y 11264: the kick halves the speed, which the
				// rebound splits between x and y.
				Engine.random.setSeed(3);
				ball.posX = 134000;
				ball.posY = 11264;
				ball.posZ = 1024;
				ball.velX = 2048;
				ball.velY = ball.velZ = 0;
				ball.collideWithGoal();
				out[0] = Math.abs(ball.velX) + Math.abs(ball.velY);
				out[1] = ball.velX < 0 ? 1 : 0;
				// A lob from corner to corner lands within the pitch.
				Stage.placeBall(-100000, -70000);
				Stage.startMotion(1, 100000, 70000, 0);
				out[2] = ball.gravity > 0 ? 1 : 0;
				for (int i = 0; out[2] == 1 && i < 100 && (i == 0 || ball.posZ > 0); i++) {
					ball.step();
					ball.updatePhysics();
				}
				out[3] = ball.posZ == 0 && Math.abs(ball.posX) < 135168 && Math.abs(ball.posY) < 86016 ? 1 : 0;
				Stage.placeBall(0, 0);
			}
		});
		assertArrayEquals(new int[] {1024, 1, 1, 1}, new int[] {out[0], out[1], out[2], out[3]});
	}

	/** The shoot-out after n kicks, home having scored a and away b, the last kick recorded. */
	private static void shootOutAfter(int i, int n, int a, int b) {
		openPlay();
		Engine.gameStage = 100;
		World.homeTeam.score = World.awayTeam.score = 0;
		World.penaltyCount = n;
		World.kicksScored[0] = a;
		World.kicksScored[1] = b;
		World.matchPhase = 10;
		World.phaseStart = Engine.ticks - 200;
		World.timerRunning = false;
		World.resumeTime = 0;
		World.update();
		out[i] = World.homeTeam.score - World.awayTeam.score;
		out[i + 1] = World.gameType == 8 ? World.activeTeam : -1;
	}

	@Test
	public void shootOutEndsWhenOneSideCannotCatchUpOrAfterASuddenDeathPair() throws Exception {
		inMatch();
		onHost(new Runnable() {
			public void run() {
				// 3-0 after three each: over. 3-1 after 3 and 2: away kicks next.
				shootOutAfter(0, 6, 3, 0);
				shootOutAfter(2, 5, 3, 1);
				// Sudden death: level after a pair goes on, so does a pair half taken; a pair that
				// splits them ends it.
				shootOutAfter(4, 10, 4, 4);
				shootOutAfter(6, 11, 5, 4);
				shootOutAfter(8, 12, 4, 5);
			}
		});
		assertArrayEquals(new int[] {1, -1, 0, 1, 0, 0, 0, 1, -1, -1}, new int[] {out[0], out[1], out[2], out[3], out[4], out[5], out[6], out[7], out[8], out[9]});
	}

	@Test
	public void cameraStaysOnTheMap() throws Exception {
		inMatch();
		onHost(new Runnable() {
			public void run() {
				openPlay();
				Engine.setCameraSnap(false);
				Unit.ballHolder = null;
				Stage.ball.posX = -300000;
				Stage.ball.posY = -200000;
				Engine.updateCamera(true);
				out[0] = Engine.cameraX;
				out[1] = Engine.cameraY;
				Stage.ball.posX = 300000;
				Stage.ball.posY = 200000;
				Engine.updateCamera(true);
				out[2] = Engine.cameraX - Engine.maxScrollX;
				out[3] = Engine.cameraY - Engine.maxScrollY;
				Engine.panCamera(true, 2000, -500, 8, 0);
				out[4] = Engine.targetX - Engine.maxScrollX;
				out[5] = Engine.targetY;
			}
		});
		assertArrayEquals(new int[] {0, 0, 0, 0, 0, 0}, new int[] {out[0], out[1], out[2], out[3], out[4], out[5]});
	}
}
