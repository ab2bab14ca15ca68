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
	public static boolean diveOrdered;
	public static int sideDir;
	public static boolean timerRunning;
	public static long resumeTime;
	public static boolean gameOver;
	public static int penaltyCount;
	public static boolean[] penaltyResults = new boolean[10];
	public static int matchMode;
	public static int stage;
	/**
	 * The shapes setStrategy chooses from: x, y of slots 1 to 10 in units of 4096, for a team that
	 * attacks +x and stands in its own half. Slots run from defence to attack.
	 */
	static final byte[][] shapes = {
		{ -25, -14, -26, -5, -26, 5, -25, 14, -13, -15, -14, -5, -14, 5, -13, 15, -3, -6, -2, 6 },
		{ -25, -14, -26, -5, -26, 5, -25, 14, -15, -9, -14, 0, -15, 9, -4, -15, -2, 0, -4, 15 },
		{ -24, -17, -27, -8, -28, 0, -27, 8, -24, 17, -14, -10, -13, 0, -14, 10, -3, -6, -2, 6 }
	};
	// The restart being taken (gameType is 0 again once it is kicked) and its spot.
	static int setPiece;
	static int spotX;
	static int spotY;
	static long phaseStart;
	static long freezeUntil;
	// Kick-offs that start a period put everyone in place at once; after a goal they walk.
	static boolean teleport;
	static int[] kicksScored = new int[2];
	// Output of post()
	static int postX;
	static int postY;

	// Team
	public Unit[] units = new Unit[11];
	public Unit goalkeeper;
	public int index;
	public int controller;
	public boolean attacksRight;
	public int score;
	public int offsetX;
	public int offsetY;
	public int formation;
	// Momentum from good passes and goals (award, flash): it pushes the team's line forward.
	int drive;

	public World()
	{
	}

	/**
	 * Stops play for an event: 1 goal, 2 kick-off, 3 throw-in, 4 goal kick, 5 corner, 7 free kick,
	 * 8 penalty, 9 end of period. team takes the restart (after a goal, the side that conceded).
	 */
	public static void setPhase(int type, int team, int x, int y)
	{
		// Practice has no set pieces: every stop but a goal starts again from the practice spot.
		if (Engine.gameMode == 2 && type != 1)
		{
			type = 2;
			team = 0;
			x = homeTeam.offsetX << 12;
			y = homeTeam.offsetY << 12;
		}
		teleport = gameType != 1;
		gameType = setPiece = type;
		restartTeam = team;
		controllingTeam = teams[team];
		spotX = x;
		spotY = y;
		kicker = receiver = null;
		restartPending = freePlay = alwaysChase = false;
		Stage.throwInPending = Stage.ballHeld = false;
		matchMode = Engine.gameMode;
		stage = 2;
		tickIndex = 0;
		next(0);
		freezeUntil = type == 2 ? 0 : Engine.ticks + (type == 1 ? 20 : 8);
		if (type == 8)
		{
			gameOver = false;
			timerRunning = true;
			if (penaltyCount == 0)
			{
				kicksScored[0] = kicksScored[1] = 0;
			}
		}
		if (Unit.ballHolder != null)
		{
			Unit.ballHolder.deactivate();
		}
		Unit.deselectAll();
		Unit.clearQueues();
		for (int i = 0; i < 22; i++)
		{
			Unit u = teams[i & 1].units[i >> 1];
			u.ordered = false;
			u.clearAssignment();
			u.returnToIdle();
		}
	}

	/**
	 * Play stops for a moment after a whistle (only the ball still moves); the stop ends by itself.
	 */
	public static boolean isFrozen()
	{
		if (Engine.ticks < freezeUntil)
		{
			tickIndex++;
			return true;
		}
		return false;
	}

	public static void update()
	{
		tickIndex++;
		int t = (int) (Engine.ticks - phaseStart);
		switch (gameType)
		{
			case 0:
				if (kicker != null)
				{
					resume();
				}
				if (Engine.gameStage == 100)
				{
					shootOut(t);
				}
				return;

			case 1:
				// The goal banner, then the side that conceded kicks off.
				if (t > 20 && matchPhase < 3)
				{
					next(3);
				}
				if (t > 45)
				{
					setPhase(2, restartTeam, 0, 0);
				}
				return;

			case 9:
				// The period ends through Engine once; a match that is over stays in phase 9.
				if (t > 30 && matchPhase < 9)
				{
					next(9);
					Engine.nextStage();
				}
				return;
		}
		restart(teams[restartTeam], t);
	}

	static void next(int phase)
	{
		matchPhase = phase;
		phaseStart = Engine.ticks;
	}

	/**
	 * A restart: 0 whistle, 1 everyone to his place, 3 the taker gets the ball, 4 he stands at it,
	 * 5 he aims (the player, with the keys) or decides (the CPU), 9 the kick is ordered. Unit's
	 * kick sets gameType 0, which hands the match back to open play.
	 */
	static void restart(World s, int t)
	{
		switch (matchPhase)
		{
			case 0:
				if (t >= 12 || teleport)
				{
					place(s);
					next(1);
				}
				return;

			case 1:
				if (t < 60 && !inPlace() && Engine.gameMode != 2)
				{
					return;
				}
				settle(s);
				next(3);
				return;

			case 3:
				kicker.activate();
				restartSlot = kicker.slot;
				if (Engine.gameMode == 2)
				{
					gameType = 0;
					return;
				}
				Stage.throwInPending = setPiece == 3;
				int dx = s.relativeX(40960);
				int dy = -spotY * 2 / 3;
				shotAngle = Engine.asinAngle(dx, dy, Engine.length(dx, dy));
				kicker.heading = kicker.targetHeading = Unit.directionTo(dx, dy);
				if (setPiece == 2)
				{
					receiver = s.units[9];
					receiverX = receiver.posX;
					receiverY = receiver.posY;
				}
				next(4);
				tickIndex = 10000;
				return;

			case 4:
				// The taker at the ball; a thrower shows the throw-in pose from this phase on.
				if (t >= 6)
				{
					kicker.returnToIdle();
					if (s.controller == 20)
					{
						freePlay = setPiece >= 7;
						stage = 1;
					}
					else
					{
						kicker.delayMove(Engine.randomRange(8, 24));
					}
					next(5);
				}
				return;

			case 5:
				if (s.controller == 20)
				{
					aim();
				}
				else if (kicker.readyToMove())
				{
					cpuKick(s);
				}
				return;

			case 9:
				// A taker who lost his order is put back at the ball and tries again.
				if (t > 80)
				{
					kicker.posX = Stage.ball.posX - s.relativeX(1024);
					kicker.posY = Stage.ball.posY;
					kicker.returnToIdle();
					next(5);
				}
				return;
		}
	}

	/**
	 * Chooses the taker, puts the ball on the spot and sends everybody to his place for this
	 * restart: the opponents of the taker keep the distance (see settle).
	 */
	static void place(World s)
	{
		int x = spotX;
		int y = spotY;
		boolean shootOut = Engine.gameStage == 100;
		kicker = setPiece == 2 ? s.units[10] : setPiece == 4 ? s.goalkeeper : setPiece == 8 ? s.units[shootOut ? 10 - (penaltyCount >> 1) % 10 : 10] : closest(s, x, y);
		Stage.placeBall(x, y);
		for (int i = 0; i < 22; i++)
		{
			Unit u = teams[i & 1].units[i >> 1];
			World t = u.side;
			boolean own = t == s;
			if (u == kicker)
			{
				// Behind the ball, or on it for a throw-in.
				postX = setPiece == 3 ? x : x - t.relativeX(1536);
				postY = y;
			}
			else if (shootOut && (own || u.slot != 0))
			{
				// The shoot-out: all but the taker and the keeper wait on the halfway line.
				postX = -4096 + (t.index << 13);
				postY = (u.slot - 5) * 6144;
			}
			else if (u.slot == 0)
			{
				postX = t.relativeX(setPiece == 8 && !own ? -134144 : -131072);
				postY = 0;
			}
			else if (Engine.gameMode == 2 && t.index == 1)
			{
				// Practice: the away team's outfield players take no part.
				postX = 0;
				postY = -180000;
			}
			else if (setPiece == 2)
			{
				// Kick-off: each side in its own half, the taker's partner beside him.
				byte[] f = shapes[t.formation];
				postX = t.relativeX(own && u.slot == 9 ? -6144 : f[u.slot * 2 - 2] << 12);
				postY = own && u.slot == 9 ? 8192 : f[u.slot * 2 - 1] << 12;
				if (!own)
				{
					away(x, y);
				}
			}
			else
			{
				t.post(u.slot, x, y, own);
				if (setPiece == 8)
				{
					// Penalty: outside the box and the distance from the spot.
					postX = Engine.clamp(postX, -76288, 76288);
				}
				else if (!own)
				{
					away(x, y);
				}
			}
			if (u != kicker && u.slot != 0 && t.index == 0)
			{
				// Practice's offsets shift the player's team (they are 0 in a match).
				postX += t.offsetX << 12;
				postY += t.offsetY << 12;
			}
			if (teleport || shootOut || Engine.gameMode == 2)
			{
				u.posX = u.targetX = postX;
				u.posY = u.targetY = postY;
				u.heading = u.targetHeading = Unit.directionTo(x - postX, y - postY);
				u.returnToIdle();
			}
			else
			{
				u.moveTo(postX, postY);
			}
		}
	}

	/**
	 * Moves post() out of the circle of 30720 round (x, y) that Stage keeps ordered players out of.
	 */
	static void away(int x, int y)
	{
		if (Engine.distance(postX - x, postY - y) < 32768)
		{
			Unit.setVelocityToward(32768, postX - x, postY - y);
			postX = x + Unit.stepX;
			postY = y + Unit.stepY;
		}
	}

	/**
	 * True once every player stands in his place; those who have arrived turn to the ball.
	 */
	static boolean inPlace()
	{
		boolean all = true;
		for (int i = 0; i < 22; i++)
		{
			Unit u = teams[i & 1].units[i >> 1];
			if (u != kicker && u.state == 0 && u.heading != u.ballDirection)
			{
				u.alignHeading(-1);
			}
			all &= u.readyToMove();
		}
		return all;
	}

	/**
	 * Puts late players in place (the taker, and opponents still near the ball), then applies the
	 * distance rule: the taker's opponents are ordered, which stops them moving in close.
	 */
	static void settle(World s)
	{
		for (int i = 0; i < 22; i++)
		{
			Unit u = teams[i & 1].units[i >> 1];
			if (u == kicker || u.side != s && u.state != 0 && Engine.distance(u.posX - Stage.ball.posX, u.posY - Stage.ball.posY) < 32768)
			{
				u.posX = u.targetX;
				u.posY = u.targetY;
				u.returnToIdle();
			}
			u.ordered = u.side != s && u.slot != 0;
		}
		alwaysChase = true;
	}

	/**
	 * The player's restart: left and right turn the aim (the dots and the team-mate nearest it), 5
	 * passes, 0 lobs and # shoots. Penalties shoot with any of them; the bar sets the height.
	 */
	static void aim()
	{
		if (setPiece != 2 && setPiece != 8)
		{
			if (Engine.keyHeld(64))
			{
				shotAngle -= 6;
			}
			if (Engine.keyHeld(4))
			{
				shotAngle += 6;
			}
			shotAngle = (shotAngle + 360) % 360;
			receiver = kicker.unitNearAngle(shotAngle);
			if (receiver != null)
			{
				receiverX = receiver.posX;
				receiverY = receiver.posY;
			}
			else
			{
				receiverX = Stage.ball.posX + Engine.cos(shotAngle) * 80;
				receiverY = Stage.ball.posY + Engine.sin(shotAngle) * 80;
			}
		}
		int how = Engine.anyKeyPressed(256) ? 0 : Engine.anyKeyPressed(512) ? 1 : Engine.anyKeyPressed(1024) ? 2 : -1;
		if (how >= 0)
		{
			kick(setPiece == 8 ? 2 : setPiece == 2 ? 0 : how, receiverX, receiverY);
		}
	}

	/**
	 * The CPU's restart: a short pass at kick-off, a cross from a corner, a shot at a penalty or a
	 * free kick near goal, else a pass (a lob if need be) to a team-mate toward goal.
	 */
	static void cpuKick(World s)
	{
		Unit k = kicker;
		switch (setPiece)
		{
			case 2:
				kick(0, s.units[9].posX, s.units[9].posY);
				return;

			case 5:
				kick(1, s.relativeX(112640), Engine.randomRange(-16384, 16384));
				return;

			case 7:
				// A free kick in front of goal is shot at, half the time.
				if (s.relativeX(spotX) < 69632 || Math.abs(spotY) > 36864 || Engine.randomRange(0, 1) == 0)
				{
					break;
				}
			case 8:
				kick(2, 0, 0);
				return;
		}
		int d = Unit.directionTo(s.relativeX(135168) - k.posX, -k.posY);
		boolean near = setPiece != 4 && k.searchTargets(d, 0);
		if (!near && !k.searchTargets(d, 1))
		{
			Unit.hitX = k.posX + s.relativeX(40960);
			Unit.hitY = k.posY >> 1;
		}
		kick(near ? 0 : 1, Unit.hitX, Unit.hitY);
	}

	/**
	 * Orders the taker's kick: 0 a pass, 1 a lob (a throw-in is always one), 2 a shot.
	 */
	static void kick(int how, int x, int y)
	{
		Unit k = kicker;
		k.savedX = x;
		k.savedY = y;
		if (how == 2)
		{
			x = k.side.relativeX(135168);
			y = 0;
		}
		k.heading = k.targetHeading = Unit.directionTo(x - k.posX, y - k.posY);
		if (how == 2)
		{
			k.shootAt(Engine.randomRange(0, 7424));
		}
		else if (how == 1 || setPiece == 3)
		{
			k.lobTo(x, y, 5120);
		}
		else
		{
			k.passTo(x, y);
		}
		next(9);
	}

	/**
	 * The first frame of open play after a restart. After a penalty kick the keeper dives: to the
	 * side the player holds (up or down) or, for the CPU, at random.
	 */
	static void resume()
	{
		if (setPiece == 8)
		{
			World d = teams[1 - restartTeam];
			sideDir = d.controller == 20 ? Engine.keyHeld(131) ? -1 : Engine.keyHeld(56) ? 1 : 0 : Engine.randomRange(-1, 1);
			Unit.diveX = d.goalkeeper.posX;
			Unit.diveY = sideDir * 7168;
			Unit.diveZ = 1024;
			diveOrdered = true;
			d.goalkeeper.orderDive();
		}
		kicker = receiver = null;
		freePlay = alwaysChase = false;
		Stage.throwInPending = false;
		stage = 1;
		for (int i = 0; i < 22; i++)
		{
			teams[i & 1].units[i >> 1].ordered = false;
		}
	}

	/**
	 * After each shoot-out kick: records it once it has gone in or had its time, then ends the
	 * shoot-out (five each, stopping early when one side cannot catch up, then sudden death) or
	 * sets up the next kick. Every kick goes at the +x goal: the kicking side attacks right.
	 */
	static void shootOut(int t)
	{
		if (matchPhase > 10 || (timerRunning ? t < 150 : Engine.ticks < resumeTime || !gameOver && Engine.ticks < resumeTime + 15))
		{
			return;
		}
		if (matchPhase == 9)
		{
			penaltyResults[penaltyCount % 10] = gameOver;
			if (gameOver)
			{
				kicksScored[penaltyCount & 1]++;
			}
			penaltyCount++;
			next(10);
			return;
		}
		if (t < 25)
		{
			return;
		}
		int n = penaltyCount;
		int a = kicksScored[0];
		int b = kicksScored[1];
		if (n < 10 ? a + 5 - (n + 1 >> 1) < b || b + 5 - (n >> 1) < a : (n & 1) == 0 && a != b)
		{
			// The winner gets one more goal, so the result page and the tournament see him ahead.
			teams[a > b ? 0 : 1].score++;
			next(11);
			Engine.nextStage();
			return;
		}
		activeTeam = n & 1;
		teams[activeTeam].attacksRight = true;
		teams[1 - activeTeam].attacksRight = false;
		setPhase(8, activeTeam, 107008, 0);
	}

	/**
	 * The nearest outfield player of t to (x, y).
	 */
	static Unit closest(World t, int x, int y)
	{
		Unit best = null;
		int d = Integer.MAX_VALUE;
		for (int i = 1; i < 11; i++)
		{
			Unit u = t.units[i];
			int e = Engine.distance(u.posX - x, u.posY - y);
			if (e < d)
			{
				d = e;
				best = u;
			}
		}
		return best;
	}

	public final void initSlot(int i)
	{
		index = i;
		for (int k = 0; k < 11; k++)
		{
			units[k].side = this;
			units[k].opponents = teams[1 - i];
			units[k].slot = k;
		}
		goalkeeper = units[0];
	}

	public final void setStrategy(int strategy)
	{
		// The range of the strategy byte is not known: any value picks one of the shapes.
		formation = (strategy & 255) % shapes.length;
		// This runs before every match, so practice's offsets never reach the next one.
		offsetX = offsetY = 0;
	}

	/**
	 * Runs before any player ticks: every player's distance and direction to the ball, then the
	 * team's open play: the keeper, the player's selection, the man nearest the ball, marking,
	 * positions by the shape, and the CPU's man on the ball.
	 */
	public final void updateTeam()
	{
		Stage b = Stage.ball;
		for (int i = 0; i < 11; i++)
		{
			Unit u = units[i];
			u.distance = Engine.distance(b.posX - u.posX, b.posY - u.posY);
			u.ballDirection = Unit.directionTo(b.posX - u.posX, b.posY - u.posY);
		}
		if (drive > 0 && (Engine.ticks & 3) == 0)
		{
			drive--;
		}
		if (gameType != 0 || Engine.gameStage == 100)
		{
			return;
		}
		Unit h = Unit.ballHolder;
		boolean own = h != null && h.side == this;
		keeper(h);
		if (controller == 20)
		{
			human(h);
		}
		// Practice: only the away keeper plays.
		if (Engine.gameMode == 2)
		{
			if (own && h == goalkeeper && controller == 61)
			{
				play(h);
			}
			return;
		}
		Unit c = own ? null : Unit.findNearestUnit(index, false);
		World o = teams[1 - index];
		for (int i = 1; i < 11; i++)
		{
			Unit u = units[i];
			if (u == h || u.selected || u.inQueue || u.mode > 1 || u.state > 1)
			{
				continue;
			}
			if (u == c && controller == 61)
			{
				u.clearAssignment();
				chase(u, h);
			}
			else if (u.pendingAction != 0 && (Engine.ticks + i & 7) == 0)
			{
				Unit m = closest(o, u.posX, u.posY);
				if (h != null && !own && controller == 61 && relativeX(m.posX) < 16384 && Engine.distance(m.posX - u.posX, m.posY - u.posY) < 24576)
				{
					u.assignTarget(m.slot);
					continue;
				}
				post(i, b.posX, b.posY, own || h == null && Unit.lastHolder != null && Unit.lastHolder.side == this);
				if (Engine.distance(postX - u.posX, postY - u.posY) > 4096)
				{
					u.moveToNear(postX, postY);
				}
				else if (u.state == 0 && u.heading != u.ballDirection)
				{
					u.alignHeading(-1);
				}
			}
		}
		if (own && controller == 61)
		{
			play(h);
		}
	}

	/**
	 * The place of slot in the team's shape for a ball at (x, y), in postX/postY: the shape moves
	 * up and down the pitch with the ball, further up with the ball and with drive.
	 */
	final void post(int slot, int x, int y, boolean attacking)
	{
		byte[] f = shapes[formation];
		int px = f[slot * 2 - 2] * 3072 + (relativeX(x) >> 1) + (attacking ? 34000 : 20000) + (Math.min(drive, 64) << 8);
		postX = relativeX(Engine.clamp(px, -126976, 118784));
		postY = Engine.clamp((f[slot * 2 - 1] << 12) + y / 3, -81920, 81920);
	}

	/**
	 * The keeper: dives at a shot or a cross coming at his goal, picks up a loose ball in his box,
	 * rushes an attacker there, and otherwise stands between the ball and the middle of his goal.
	 */
	final void keeper(Unit h)
	{
		Unit k = goalkeeper;
		Stage b = Stage.ball;
		if (k == h || k.mode > 1 || k.state > 1)
		{
			return;
		}
		if (h == null)
		{
			// The frame (0 to 4 ahead, on Stage's predicted path) at which a shot or a cross
			// crosses the keeper's line, and how far to his side it does so.
			int f = 0;
			while (f < 5 && relativeX(Stage.pathX[f] - k.posX) > 0)
			{
				f++;
			}
			int dy = f < 5 ? Stage.pathY[f] - k.posY : 0;
			if ((Stage.mode == 2 || Stage.mode == 1 && inOwnBox(b.targetX, b.targetY)) && relativeX(b.posX - k.posX) > 0 && f <= Math.abs(dy) / 1280)
			{
				// orderDive() dives at diveX/Y/Z: a target 6144 aside makes the dive carry him
				// sideways at sideDir's pace (1280 a frame) to where the ball crosses.
				sideDir = dy > 1536 ? 1 : dy < -1536 ? -1 : 0;
				Unit.diveX = k.posX;
				Unit.diveY = k.posY + sideDir * 6144;
				Unit.diveZ = 0;
				diveOrdered = true;
				k.heading = k.targetHeading = k.ballDirection;
				k.orderDive();
				return;
			}
			if (inOwnBox(b.posX, b.posY) && b.posZ < 3072 && k.distance < Unit.findNearestUnit(index, false).distance)
			{
				k.moveToNear(b.posX, b.posY);
				return;
			}
		}
		else if (h.side != this && k.distance < 8192 && inOwnBox(h.posX, h.posY))
		{
			// pursue() makes the keeper dive at the attacker's feet.
			k.orderTackle();
			return;
		}
		if ((Engine.ticks & 3) == 0)
		{
			int tx = relativeX(Math.min(relativeX(b.posX) + 135168 >> 4, 6144) - 133120);
			int ty = Engine.clamp(b.posY >> 3, -8192, 8192);
			if (Engine.distance(tx - k.posX, ty - k.posY) > 1536)
			{
				k.moveToNear(tx, ty);
			}
			else if (k.state == 0 && k.heading != k.ballDirection)
			{
				k.alignHeading(-1);
			}
		}
	}

	/**
	 * The player's side: when the ball is loose or the other side has it, the selection goes to
	 * the nearest man; after a team-mate's pass he runs to the ball by himself (Unit's queue).
	 */
	final void human(Unit h)
	{
		Unit s = Unit.selectedUnit;
		Unit n = Unit.findNearestUnit(index, false);
		if (h != null && h.side == this || s == n || s != null && (s.state > 1 || s.mode > 1 || s.inQueue))
		{
			return;
		}
		if (s == null || (Engine.ticks & 7) == 0 && n.distance + 8192 < s.distance)
		{
			n.select();
			if (h == null && Unit.lastHolder != null && Unit.lastHolder.side == this)
			{
				n.enqueue();
			}
		}
	}

	/**
	 * The CPU's man nearest the ball: he runs to where it will be, or closes down the man on it
	 * and tackles (a standing tackle mostly, now and then a slide).
	 */
	static void chase(Unit u, Unit h)
	{
		Stage b = Stage.ball;
		if (h == null)
		{
			if (b.posZ > 2048)
			{
				u.moveToNear(b.targetX, b.targetY);
			}
			else
			{
				u.moveToNear(Stage.pathX[2], Stage.pathY[2]);
			}
		}
		else if (u.distance > 4096)
		{
			u.moveToNear(h.posX + h.velX * 3, h.posY + h.velY * 3);
		}
		else if (Engine.randomRange(0, 15) < Engine.byDifficulty(2, 3, 5))
		{
			u.orderTackle();
		}
		else if (Engine.randomRange(0, 47) == 0)
		{
			u.orderLunge();
		}
	}

	/**
	 * The CPU's man on the ball. The keeper clears it upfield. Others shoot in range, pass when
	 * pressed from the front or after holding it a while, and otherwise dribble toward goal,
	 * stepping round a man in front.
	 */
	final void play(Unit h)
	{
		if (h.slot == 0)
		{
			if (Unit.heldFrames > 24 && h.state != 3 && (h.mode == 8 || h.mode <= 1))
			{
				if (!h.searchTargets(h.heading, 1))
				{
					Unit.hitX = h.posX + relativeX(61440);
					Unit.hitY = h.posY >> 1;
				}
				h.lobTo(Unit.hitX, Unit.hitY, 5120);
			}
			return;
		}
		if (h.mode > 1 || h.state > 1 || (Engine.ticks & 3) != 0)
		{
			return;
		}
		int rx = relativeX(h.posX);
		Unit o = closest(teams[1 - index], h.posX, h.posY);
		int od = Engine.distance(o.posX - h.posX, o.posY - h.posY);
		if (rx >= 53248 && Math.abs(h.posY) < 53248 && Engine.randomRange(0, rx > 96256 || od < 6144 ? 2 : 11) == 0)
		{
			h.shootAt(Engine.randomRange(0, 7424));
			return;
		}
		boolean ahead = od < 12288 && h.isOnSide(o.posX, o.posY, attacksRight ? 0 : 4);
		if ((ahead && od < 7168 || Unit.heldFrames > 20 + (h.slot << 2)) && pass(h))
		{
			return;
		}
		h.moveTo(Engine.clamp(h.posX + relativeX(20480), -126976, 126976),
				Engine.clamp(h.posY + (ahead ? o.posY > h.posY ? -12288 : 12288 : rx > 32768 ? -h.posY >> 2 : 0), -77824, 77824));
	}

	/**
	 * A pass toward goal: along the ground to a team-mate ahead or to the side, else a lob.
	 */
	final boolean pass(Unit h)
	{
		int d = Unit.directionTo(relativeX(135168) - h.posX, -h.posY);
		for (int k = 0; k < 5; k++)
		{
			if (h.searchTargets(d + (k + 1 >> 1) * ((k & 1) == 0 ? -1 : 1) & 7, 0))
			{
				h.passTo(Unit.hitX, Unit.hitY);
				return true;
			}
		}
		if (h.searchTargets(d, 1))
		{
			h.lobTo(Unit.hitX, Unit.hitY, 5120);
			return true;
		}
		return false;
	}

	public final void award(int amount)
	{
		drive += amount;
	}

	/**
	 * A side that has conceded throws itself forward for a while.
	 */
	public final void flash(int amount)
	{
		drive = Math.max(drive, amount << 1);
	}

	public final boolean inOwnBox(int x, int y)
	{
		return Stage.inPenaltyBox(attacksRight, x, y);
	}

	public final int relativeX(int x)
	{
		return attacksRight ? x : -x;
	}

	/**
	 * A marking point for the opponent in slot: between him and this team's goal, closer for a
	 * shape with more defenders.
	 */
	public final void markTarget(int slot, int formation)
	{
		Unit o = teams[1 - index].units[slot];
		Unit.setVelocityToward(2048 + (formation << 10), relativeX(-135168) - o.posX, -o.posY);
		markX = o.posX + Unit.stepX;
		markY = o.posY + Unit.stepY;
	}

	/**
	 * Where the player's man in slot should run to take the ball off its holder: ahead of the
	 * holder by the time it takes him to get there (at most 8 frames).
	 */
	public final void requestPass(int slot)
	{
		Unit u = units[slot];
		Unit h = Unit.ballHolder;
		int t = Math.min(Engine.distance(h.posX - u.posX, h.posY - u.posY) / u.speed, 8);
		passX = h.posX + h.velX * t;
		passY = h.posY + h.velY * t;
	}
}
