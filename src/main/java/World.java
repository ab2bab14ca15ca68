/**
 * A team, and (in its statics) the match: restarts, goals, periods and the shoot-out.
 */
public final class World
{
	// Match state
	public static World[] teams;
	public static World homeTeam;
	public static World awayTeam;
	public static int gameType;
	public static int activeTeam;
	public static int matchPhase;
	public static int tickIndex;
	public static int restartTeam;
	public static int restartSlot;
	public static Unit kicker;
	public static World controllingTeam;
	public static int shotAngle;
	public static Unit receiver;
	public static int receiverX;
	public static int receiverY;
	public static int markX;
	public static int markY;
	public static int passX;
	public static int passY;
	public static boolean restartPending;
	public static boolean freePlay;
	public static boolean alwaysChase;
	public static boolean freeKickReady;
	public static int sideDir;
	public static boolean timerRunning;
	public static long resumeTime;
	public static boolean gameOver;
	public static int penaltyCount;
	public static boolean[] penaltyResults = new boolean[10];
	public static int matchMode;
	public static int stage;

	// Team
	public Unit[] units = new Unit[11];
	public Unit leadUnit;
	public int index;
	public int controller;
	public boolean attacksRight;
	public int score;
	public int offsetX;
	public int offsetY;
	public int formation;

	public World()
	{
	}

	public static void setPhase(int type, int team, int x, int y)
	{
		gameType = type;
	}

	public static boolean isFrozen()
	{
		return false;
	}

	public static void update()
	{
	}

	public final void initSlot(int i)
	{
	}

	public final void setStrategy(int strategy)
	{
	}

	public final void updateTeam()
	{
	}

	public final void award(int amount)
	{
	}

	public final void flash(int amount)
	{
	}

	public final boolean inOwnBox(int x, int y)
	{
		return false;
	}

	public final int relativeX(int x)
	{
		return attacksRight ? x : -x;
	}

	public final void markTarget(int slot, int formation)
	{
	}

	public final void requestPass(int slot)
	{
	}
}
