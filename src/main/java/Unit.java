/**
 * Runs one unit of a side each tick. updateAI reads mode, which holds what the unit is doing now,
 * and state, which holds what it has been ordered to do. It turns the unit one step at a time
 * toward targetHeading, then hands off to the movement, pass, shot, tackle, dive or hold-ball
 * code. Order methods such as moveTo, passTo, lobTo, shootAt and orderTackle mostly record state,
 * targets and a wanted heading, and later ticks act on them. Possession lives in static fields
 * shared by every unit of both sides, and activate and deactivate update them on each hand-over.
 * Static scratch values such as stepX/stepY and hitX/hitY carry results out of setVelocity and
 * searchTargets, so callers read them straight after the call that wrote them.
 */
public final class Unit extends Stage
{
	/**
	 * The unit's own team. Its index picks the stats row, the queue slot in sideQueue and the
	 * restart side in commitFoul.
	 */
	public World side;
	public World opponents;
	/**
	 * Index of this unit in side.units, also used in the stats row. Slot 0 gets the keeper rules:
	 * its own stat formulas, picking up, diving and its own sprite sets.
	 */
	public int slot;
	public int stepCount;
	public int speed;
	public int speedSlow;
	public int speedCrawl;
	public int idleTime;
	public int attackRange;
	public int sightRange;
	public int powerStep = 5;
	/**
	 * A heading from 0 to 7 that is compared with heading all through the class. advanceMove runs
	 * straight at the ball when the two match and the unit has no ball. Nothing in this class
	 * writes it.
	 */
	public int ballDirection;
	/**
	 * Read in the ball tests: 1792 for a touch, 4096 for a pick-up or tackle, 12288 for input.
	 * findNearestUnit also reads it. Nothing in this class writes it.
	 */
	public int distance;
	/**
	 * When set, advanceMove does not work out a new velocity on a fresh phase 0 move.
	 */
	public boolean ordered;
	public int baseSpeed;
	public int baseIdleTime;
	public int baseAttackRange;
	public int baseSightRange;
	/**
	 * Stat 4 from the stats row. applyPosition measures its offset from 4.
	 */
	public int position = 2;
	public boolean arrived;
	public boolean didMove;
	/**
	 * Distance at which a phase 0 move counts as arrived. advanceMove rewrites it from the current
	 * speed.
	 */
	public int arrivalRadius;
	/**
	 * Engine tick before which readyToMove reports false. delayMove sets it, and every new order
	 * clears it.
	 */
	public long waitUntil;
	/**
	 * Current activity. 0 is idle, 1 is moving, 2 to 4 are kick animations, 5 is a tackle, 6 a
	 * lunge, 7 a dive, 8 holding the ball in hand and 9 a cooldown.
	 */
	public int mode;
	/**
	 * Pending order. 0 is none, 1 is travel, 2 pass, 3 lob, 4 shot, 5 tackle, 6 lunge, 7 dive and
	 * 8 hold.
	 */
	public int state;
	/**
	 * One of 8 headings, numbered as directionTo numbers them: 0 is negative y, 2 is positive x,
	 * and the numbers run clockwise.
	 */
	public int heading;
	public int targetHeading;
	public int targetX;
	public int targetY;
	/**
	 * Holds the move kind for travel: 0 means go to targetX/targetY, 3 means run along the
	 * heading. For passes, lobs and shots it holds the wanted height.
	 */
	public int phase;
	/**
	 * -1 means nothing pending, 0 means marking targetIndex, 1 means chase the loose ball and 3
	 * means run in to tackle.
	 */
	public int pendingAction = -1;
	public int targetIndex;
	/**
	 * Action buttoned while the ball was not yet held: 2 pass, 3 lob, 4 shot. takeBall carries it
	 * out, and activate clears it.
	 */
	public int queuedAction;
	/**
	 * Last direction key pressed while chasing. activate and select reset it to -1.
	 */
	public int queuedSlot;
	/**
	 * Engine tick at which a mode 9 cooldown may end.
	 */
	public long cooldownUntil;
	/**
	 * When set, updateDive catches some balls only by chance when lastHolder is outside the
	 * penalty box.
	 */
	public static boolean escortMode;
	/**
	 * Kick target saved before a drop-kick or a throw. The frame-4 release in updateAI aims the
	 * ball with it.
	 */
	public int savedX;
	public int savedY;
	/**
	 * Unit that last won the ball with ambush or pounce. takeBall clears it.
	 */
	public static Unit lastTackler = null;
	/**
	 * Result of searchTargets: the aim point, and hitSlot is the chosen teammate or -1 for a plain
	 * point.
	 */
	public static int hitX;
	public static int hitY;
	public static int hitSlot;
	/**
	 * Band of y values that shootAt aims into, written by computeBounds.
	 */
	public static int bandLow;
	public static int bandHigh;
	/**
	 * Dive target that startDive uses when nobody holds the ball.
	 */
	public static int diveX;
	public static int diveY;
	public static int diveZ;
	/**
	 * Counts the ticks updateDive spends in take-off actions 100 to 105 since startDive reset it.
	 */
	public static int tickCount;
	/**
	 * -2 for a dive at the holder's feet, -1 for a plain dive, 3 for a side dive, 4 for a high
	 * dive. updateDive catches only when it is -1 or more.
	 */
	public static int diveType;
	public boolean selected = false;
	public static Unit selectedUnit;
	/**
	 * Input sub-mode of the selected unit. 0 is none, 2 is charging a lob, 3 is charging a shot
	 * and 4 is running on after the direction key was let go.
	 */
	public static int pushMode;
	public static int pushCharge = 0;
	public static int passCount = 0;
	/**
	 * Last direction key used. pushMode 4 keeps turning the unit toward it.
	 */
	public static int lastDir;
	/**
	 * Direction key held while waiting for the ball. takeBall uses it as the pass direction and
	 * then resets it to -1.
	 */
	public static int pendingDir = -1;
	public boolean hasBall;
	/**
	 * The one unit holding the ball, or null for a loose ball. Only activate and deactivate change
	 * it.
	 */
	public static Unit ballHolder;
	public static Unit lastHolder;
	public static Unit lastOutfieldHolder;
	/**
	 * Frames the current holder has had the ball. activate zeroes it.
	 */
	public static int heldFrames;
	/**
	 * Frames since the last release. Only lastHolder's updateAI adds to it, so it counts once per
	 * tick.
	 */
	public static int framesSinceRelease;
	public boolean inQueue;
	/**
	 * At most one queued unit per side, indexed by side.index.
	 */
	public static Unit[] sideQueue = new Unit[ 2 ];
	/**
	 * Step of the handleQueued sequence: 1 wait, 2 run, 3 settle, 4 chase.
	 */
	public int queuePosition;
	public int queueTicks;
	/**
	 * Passed to setState as its rewind flag on the next playAction, then cleared.
	 */
	public boolean rewindAnim = false;
	/**
	 * Last code passed to playAction. Many checks test it as the current animation.
	 */
	public int action;
	/**
	 * Output of setVelocity, setVelocityToward and setScaledVelocity. Callers copy it into
	 * velX/velY or add it to a position.
	 */
	public static int stepX;
	public static int stepY;

		/**
		 * Reads this unit's eight stats and turns them into base values, then applies the position
		 * offset. Example: stat 0 equal to 3 gives baseSpeed 1920 - 256 = 1664, and stat 1 equal
		 * to 2 gives baseIdleTime 8.
		 */
		public final void loadStats() {
			// Start of an 8-entry stats row, 11 units per side. Side 1, slot 3 gives (11 + 3) * 8
			// = 112.
			int p = ( side.index * 11 + slot ) * 8;
			baseSpeed = 1920 - ( Engine.playerStats[ p + 0 ] - 1 ) * 128;
			baseIdleTime = 4 + ( Engine.playerStats[ p + 1 ] ) * 2;

			if( slot == 0 ) {
				// Slot 0 uses its own formulas. Example: stat 2 equal to 2 gives baseAttackRange
				// 4352 - 768 = 3584. For other slots, stat 3 equal to 3 gives baseSightRange 2304.
				baseAttackRange = 4352 - Engine.playerStats[ p + 2 ] * 384;
				baseSightRange = 512 - Engine.playerStats[ p + 3 ] * 256;
			} else {
				baseAttackRange = 0 + Engine.playerStats[ p + 2 ] * 768;
				baseSightRange = 2304 + ( 3 - Engine.playerStats[ p + 3 ] ) * 512;
			}

			position = Engine.playerStats[ p + 4 ];
			applyPosition( position );
		}

		public final void applyPosition( int position ) {
			// Must run after loadStats has set the base values. Position 4 gives offset 0, which
			// keeps the base values. Example: baseSpeed 1664 and position 2 give speed 1614,
			// speedSlow 1358 and speedCrawl 538.
			int offset = ( 4 - position );
			speed = baseSpeed - offset * 25;
			// Starts at speed. advanceMove resets it to 512, or to a value worked out from the
			// step length, before it tests arrival.
			arrivalRadius = speed;
			speedSlow = speed - 256;
			speedCrawl = speed / 3;
			idleTime = baseIdleTime + offset * 1;

			// A higher position number (lower offset) narrows slot 0's ranges less. Example:
			// position 2 gives slot 0 attackRange -152 and sightRange -102, while other slots get
			// attackRange +306 and sightRange -204.
			if( slot == 0 ) {
				attackRange = baseAttackRange - offset * 76;
				sightRange = baseSightRange - offset * 51;
			} else {
				attackRange = baseAttackRange + offset * 153;
				sightRange = baseSightRange - offset * 102;
			}
		}

		/**
		 * True when the unit faces targetHeading, has no order or has arrived, its wait is over
		 * and its animation is done or looping.
		 */
		public final boolean readyToMove() {
			// Arrival inside 512 sets arrived, which stays set until a new move or turn clears it.
			if( state == 1 && Engine.distance( targetX - posX, targetY - posY ) <= 512 ) {
				arrived = true;
			}

			if( heading == targetHeading
					&& ( state == 0 || arrived )
					&& Engine.ticks >= waitUntil
					&& ( animDone || loop ) ) {
				return true;
			}

			return false;
		}

		/**
		 * A full reset stops all activity and replays action 0 from the start. A partial reset
		 * only drops the order. Both end any wait.
		 */
		public final void resetMovement( boolean full ) {
			if( full ) {
				mode = 0;
				state = 0;
				targetHeading = heading;
				rewindAnim = true;
				playAction( 0 );
				arrived = false;
			} else {
				state = 0;
			}

			waitUntil = 0L;
		}

		public final void delayMove( final int delay ) {
			// resetMovement clears waitUntil, so the new wait must be set after it.
			resetMovement( false );
			waitUntil = Engine.ticks + delay;
		}

		/**
		 * Starts a walk to a point. A target within 1024 keeps the current heading, so a short hop
		 * does not swing the unit round. didMove makes advanceMove work out the velocity once.
		 */
		public final void moveTo( final int targetX, final int targetY ) {
			final int dir = directionTo( targetX - posX, targetY - posY );
			final int dist = Engine.distance( posX - targetX, posY - targetY );
			state = 1;

			if( dist > 1024 ) {
				targetHeading = dir;
			}

			this.targetX = targetX;
			this.targetY = targetY;
			phase = 0;
			arrived = false;
			didMove = true;
			waitUntil = 0;
		}

		/**
		 * Same as moveTo, but the heading changes for any target farther than 512.
		 */
		public final void moveToNear( final int targetX, final int targetY ) {
			final int dir = directionTo( targetX - posX, targetY - posY );
			state = 1;

			if( Engine.distance( posX - targetX, posY - targetY ) > 512 ) {
				targetHeading = dir;
			}

			this.targetX = targetX;
			this.targetY = targetY;
			phase = 0;
			arrived = false;
			didMove = true;
			waitUntil = 0;
		}

		/**
		 * phase 3 makes advanceMove run along the heading, or toward the ball when facing
		 * ballDirection without the ball.
		 */
		public final void turnTo( int targetHeading ) {
			this.targetHeading = targetHeading;
			phase = 3;
			// State 1 makes updateAI call advanceMove once rotateStep has reached the new heading.
			state = 1;
			arrived = false;
			waitUntil = 0;
		}

		/**
		 * -1 means face ballDirection. A controller 61 side also drops its current order.
		 */
		public final void alignHeading( int targetHeading ) {
			if( targetHeading == -1 ) {
				this.targetHeading = ballDirection;
			} else {
				this.targetHeading = targetHeading;
			}

			if( side.controller == 61 ) {
				resetMovement( false );
			}
		}

		/**
		 * State 2 makes updateAI call startAction(2) once the heading matches. phase -1 marks a
		 * ground pass.
		 */
		public final void passTo( final int targetX, final int targetY ) {
			state = 2;
			this.targetX = targetX;
			this.targetY = targetY;
			phase = -1;
			final int dir;

			// Only in open play (gameType 0), and only when the target lies more than one heading
			// step away, is a turn ordered first. Example: heading 2 and target heading 3 keeps
			// heading 2.
			if( World.gameType == 0
					&& !isAdjacentHeading( dir = directionTo( this.targetX - posX, this.targetY - posY ), heading ) ) {
				targetHeading = dir;
			}
		}

		/**
		 * The lob turns for any change of heading, and phase carries the wanted height into
		 * startAction.
		 */
		public final void lobTo( final int targetX, final int targetY, final int targetZ ) {
			state = 3;
			this.targetX = targetX;
			this.targetY = targetY;
			phase = targetZ;
			final int dir;

			if( World.gameType == 0
					&& ( dir = directionTo( targetX - posX, targetY - posY ) ) != heading ) {
				targetHeading = dir;
			}
		}

		public final void shootAt( final int targetZ ) {
			// In gameStage 100 the match timer stops and resumeTime is set 25 ticks ahead.
			if( Engine.gameStage == 100 ) {
				World.resumeTime = Engine.ticks + 25L;
				World.timerRunning = false;
			}

			// In range, the shot aims at the goal line of the attacked end, inside the band from
			// computeBounds.
			if( computeBounds() ) {
				state = 4;
				targetX = side.attacksRight ? 135168 : -135168;

				if( side.controller == 20 ) {
					// Controller 20 aims by barPosition, where 83 gives bandLow and 123 gives
					// bandHigh. Example: band -1000..1000 and barPosition 103 give -1000 + 2000 *
					// 20 / 40 = 0.
					targetY = bandLow + ( ( bandHigh - bandLow ) * ( Engine.barPosition - 83 ) / 40 );
				} else {
					// Other controllers pick a random y in the band widened by attackRange on both
					// sides, and also add up to attackRange to the height.
					targetY = Engine.randomRange( bandLow - attackRange, bandHigh + attackRange );
				}

				phase = targetZ + Engine.randomRange( 0, attackRange );
			} else {
				// Out of range, the shot becomes a ground-level lob at a point straight ahead.
				state = 3;
				searchTargets( heading, 3 );
				targetX = hitX;
				targetY = hitY;
				phase = 0;
			}

			final int dir;

			if( World.gameType == 0
					&& !isAdjacentHeading( dir = directionTo( targetX - posX, targetY - posY ), heading ) ) {
				targetHeading = dir;
			}
		}

		public final void orderTackle() {
			// Tackles and lunges are not ordered while the opposing goalkeeper is in mode 8.
			if( opponents.goalkeeper.mode != 8 ) {
				state = 5;
			}
		}

		public final void orderLunge() {
			if( opponents.goalkeeper.mode != 8 ) {
				state = 6;
			}
		}

		public final void orderDive() {
			state = 7;
		}

		/**
		 * pendingAction 0 makes each updateAI call mark opponents.units[targetIndex].
		 */
		public final void assignTarget( final int targetIndex ) {
			pendingAction = 0;
			this.targetIndex = targetIndex;
		}

		public final void clearAssignment() {
			pendingAction = -1;
		}

	/**
	 * Each tick this counts queue, hold and release frames, reads input for the selected unit and
	 * refreshes a marking run. It then decays lunge or slide speed and runs the handler for the
	 * current mode. Several branches return early once the ball is picked up or taken.
	 */
	public final void updateAI() {
		if( inQueue ) {
			++queueTicks;
		}

		if( selected ) {
			handleInput();
		}

		if( hasBall ) {
			++heldFrames;
		} else {
			if( lastHolder == this ) {
				++framesSinceRelease;
			}
		}

		if( pendingAction == 0 ) {
			Unit target = opponents.units[ targetIndex ];
			// markTarget writes World.markX/markY. The run is renewed only while already walking
			// (action 1) or when the mark has drifted more than 2560 away.
			side.markTarget( target.slot, World.teams[ side.index ].formation );

			if( action == 1
					|| Engine.distance( World.markX - posX, World.markY - posY ) > 2560 ) {
				moveToNear( World.markX, World.markY );
			}
		}

		// A lunge (mode 6) or slide (mode 9) slows by dragX/dragY each tick until it stops.
		if( mode == 6 || mode == 9 ) {
			// Example: velX 1000 and dragX -200 give 800, 600, 400, 200, then 0. Once the next
			// value would change sign or reach zero, the product is zero or less and the axis
			// stops at 0.
			velX = ( velX + dragX ) * velX > 0 ? velX + dragX : 0;
			velY = ( velY + dragY ) * velY > 0 ? velY + dragY : 0;
		}

		switch( mode ) {
			case 0:
			case 1:
				// While a one-shot animation plays, only ball contact is checked: during actions 2
				// to 7 a pick-up or take, during touches 8 and 10 the ball is carried along.
				if( !animDone && !loop ) {
					if( action == 2
							|| action == 3
							|| action == 4
							|| action == 5
							|| action == 6
							|| action == 7 ) {
						if( canPickUp() ) {
							pickUp();
							return;
						}

						if( canTakeBall() ) {
							takeBall();
							return;
						}
					} else if( ( action == 8
									|| action == 10 )
								&& hasBall ) {
						carryBall( this );
						return;
					}
					break;
				}

				// A control touch (action 8) that ended without the ball leads to a full cooldown.
				if( action == 8
						&& !hasBall ) {
					startCooldown( idleTime );
					return;
				}

				if( state == 7 ) {
					startDive( false );
					return;
				}

				// The unit turns one step per tick before any order runs, and it can still pick up
				// or take the ball while turning.
				if( targetHeading != heading ) {
					if( canPickUp() ) {
						pickUp();
						return;
					}

					if( canTakeBall() ) {
						takeBall();
						return;
					}

					rotateStep();
					return;
				}

				switch( state ) {
					case 0:
						// idle
						returnToIdle();
						break;

					case 1:
						// travel
						advanceMove();
						break;

					case 2:
						startAction( 2, false );
						break;

					case 3:
						startAction( 3, false );
						break;

					case 4:
						startAction( 4, false );
						break;

					case 5:
						pursue();
						break;

					case 6:
						lunge();
						break;

					case 8:
						holdBall();
						break;
				}

				// Ball contact is checked again after the order has run, so a unit that walked
				// onto the ball takes it this same tick.
				if( canPickUp() ) {
					pickUp();
					return;
				}

				if( canTakeBall() ) {
					takeBall();
					return;
				}
				break;

			case 2:
			case 3:
			case 4:
				// Drop-kick release on frame 4 of action 108. The ball is set one 3072-step ahead
				// at height 3840 and let go, then sent toward savedX/savedY with phase as its
				// height.
				if( mode == 3
						&& action == 108
						&& hasBall
						&& frameIndex == 4 ) {
					setVelocity( 3072, heading );
					Stage.ball.posX = posX + stepX;
					Stage.ball.posY = posY + stepY;
					Stage.ball.posZ = 3840;
					deactivate();
					startMotion( 1, savedX, savedY, phase );
				}

				if( animDone ) {
					// A kicker outside y ±86016 walks back to that line instead of cooling down.
					if( posY > 86016 ) {
						returnToIdle();
						moveToNear( posX, 86016 );
					} else if( posY < -86016 ) {
						returnToIdle();
						moveToNear( posX, -86016 );
					} else {
						startCooldown( idleTime >> 1 );
					}
				}
				break;

			case 5:
				// When the tackle animation ends, the unit cools down if someone still holds the
				// ball, otherwise it goes idle. During frames 0 and 1 the tackle is tried again
				// each tick.
				if( animDone ) {
					if( ballHolder != null ) {
						startCooldown( idleTime );
					} else {
						returnToIdle();
					}
				} else if( frameIndex < 2 ) {
					ambush();
				}
				break;

			case 6:
				if( animDone ) {
					if( ballHolder != null ) {
						startCooldown( idleTime );
					} else {
						returnToIdle();
					}
				} else if( frameIndex < 3 ) {
					pounce();
				}
				break;

			case 7:
				updateDive();
				break;

			// Holding in hand. The selected holder lobs straight ahead on its own after 50 frames.
			case 8:
				if( !hasBall ) {
					resetMovement( false );
				}

				if( selected && heldFrames > 50 ) {
					searchTargets( heading, 3 );
					lobTo( hitX, hitY, 5120 );
				}

				// The in-hand chain runs 101 (catch) to 106 to holdBall (107). In open play, 107
				// outside the own box calls commitFoul, and a lob order turns into a drop-kick
				// aimed at the saved target.
				if( animDone ) {
					if( action == 101 ) {
						Stage.ballHeld = true;
						playAction( 106 );
					} else if( action == 106 ) {
						holdBall();
					} else if( action == 107
							&& World.gameType == 0
							&& !side.inOwnBox( posX, posY ) ) {
						commitFoul();
					} else if( state == 3 ) {
						savedX = targetX;
						savedY = targetY;
						startDropKick();
					}
				}
				break;

			case 9:
				// cooldown
				if( animDone ) {
					velY = 0;
					velX = 0;

					// The cooldown plays action 0 until cooldownUntil is reached.
					if( cooldownUntil <= Engine.ticks ) {
						returnToIdle();
					} else {
						playAction( 0 );
					}
				}
				break;
		}
	}

		/**
		 * Stops the unit and clears its order. A unit holding the ball keeps it at its feet
		 * through carryBall.
		 */
		public final void returnToIdle() {
			velX = 0;
			velY = 0;
			mode = 0;
			state = 0;
			targetHeading = heading;
			playAction( 0 );

			if( hasBall ) {
				carryBall( this );
			}
		}

		/**
		 * One travel tick. Phase 0 checks for arrival and, after a new order, works out a fresh
		 * velocity toward the target. Phase 3 runs along the heading or at the ball. The step is
		 * then scaled by Engine.speedScale.
		 */
		public final void advanceMove() {
			if( phase == 0 ) {
				// Outside mode 1 the arrival radius drops back to 512, so a fresh move does not
				// stop early on a stale, larger arrivalRadius.
				if( mode != 1 ) {
					arrivalRadius = 512;
				}

				if( Engine.distance( targetX - posX, targetY - posY ) <= arrivalRadius ) {
					arrived = true;
					posX = targetX;
					posY = targetY;
				}

				// stop once the next step would move away from the target
				if( !arrived
						&& !selected
						&& hasBall ) {
					arrived = Engine.distance( targetX - ( posX + velX ), targetY - ( posY + velY ) ) > Engine.distance( targetX - posX, targetY - posY );
				}

				if( arrived ) {
					returnToIdle();
					return;
				}
			}

			// -1 means no new velocity this tick, so velX/velY keep the last one.
			int spd = -1;

			if( phase == 0 ) {
				// didMove is set by moveTo and moveToNear and cleared here, so the velocity toward
				// the target is worked out once per order. Holding the ball uses speedSlow.
				if( didMove && !ordered ) {
					spd = hasBall ? speedSlow : speed;
					setVelocityToward( spd, targetX - posX, targetY - posY );
					didMove = false;
				}

				playAction( 1 );
			} else if( phase == 3 ) {
				spd = hasBall ? speedSlow : speed;

				if( hasBall
						|| heading != ballDirection ) {
					setVelocity( spd, heading );
				} else {
					setVelocityToward( spd, ball.posX - posX, ball.posY - posY );
				}

				playAction( 1 );
			}

			if( spd != -1 ) {
				// Example: spd 1614 gives arrivalRadius 807 + 256 = 1063 before any scaling.
				arrivalRadius = ( spd >> 1 ) + 256;
				velX = stepX;
				velY = stepY;

				// Headings 3 and 7 keep the raw step from setVelocityToward. All other headings
				// are rescaled by speedScale, and arrivalRadius is scaled with them.
				if( heading != 3 && heading != 7 ) {
					// Example: speedScale 128 halves the step and the arrival radius, and 256
					// leaves them as they are.
					int scaled = spd * Engine.speedScale >> 8;
					int len;

					if( ( len = Engine.length( velX, velY ) ) != 0 ) {
						velX = velX * scaled / len;
						velY = velY * scaled / len;
						arrivalRadius = arrivalRadius * scaled / len;
					}
				}
			}

			// Outside open play the heading follows the velocity, and the animation is replayed
			// for the new heading.
			if( World.gameType != 0
					&& heading != directionTo( velX, velY )
					&& ( velX != 0 || velY != 0 )
					&& ( phase == 0 || phase == 3 ) ) {
				heading = directionTo( velX, velY );
				playAction( action );
			}

			mode = 1;
			state = 1;

			if( hasBall ) {
				carryBall( this );
			}
		}

		/**
		 * Sets the velocity straight at the ball at full speed. It also clears didMove, so
		 * advanceMove will not recompute that velocity on its next phase 0 tick.
		 */
		public final void moveToBall() {
			setVelocityToward( speed, ball.posX - posX, ball.posY - posY );
			velX = stepX;
			velY = stepY;
			didMove = false;
			playAction( 1 );
		}

		/**
		 * Walks at speedCrawl along the ball's own direction of travel. A still ball gives a zero
		 * step.
		 */
		public final void followBall() {
			setVelocityToward( speedCrawl, ball.velX, ball.velY );
			velX = stepX;
			velY = stepY;
			playAction( 1 );
		}

		public final void rotateStep() {
			// A holder whose ball is above 1024 stops turning and goes idle.
			if( hasBall && Stage.ball.posZ > 1024 ) {
				returnToIdle();
				return;
			}

			int speed = 1;
			int turn;

			// The unit stops for any turn other than a single step, and always while queued.
			if( ( turn = angleDelta( heading, targetHeading ) ) != 1
						&& turn != -1
					|| inQueue ) {
				velX = 0;
				velY = 0;
			}

			// A three-step turn is cut to two. Example: heading 0 to target 5 gives angleDelta -3,
			// then -2, then heading 6.
			if( turn == 3 ) {
				turn = 2;
			} else if( turn == -3 ) {
				turn = -2;
			}

			switch( turn ) {
				case -3:
				case 3:
				case 4:
					rewindAnim = true;
					playAction( 7 );
					speed = 3;
					// Reached with turn 4: a half-turn, (heading + 4) & 7, with action 7 and three
					// aim steps.
					heading = heading + turn & 7;
					break;

				case -2:
					if( hasBall ) {
						rewindAnim = true;
						playAction( 4 );
					}
					heading = heading - 2 & 7;
					break;

				case 1:
				case -1:
					heading = heading + turn & 7;
					speed = 1;
					break;

				case 2:
					if( hasBall ) {
						rewindAnim = true;
						playAction( 5 );
					}
					heading = heading + 2 & 7;
					break;
			}

			// With the ball, the ball is aimed at a point 1792 ahead along the new heading, spread
			// over speed ticks.
			if( hasBall ) {
				setVelocity( 1792, heading );
				aimAt( posX + stepX, posY + stepY, speed );
			}
		}

		/**
		 * Puts the unit in mode 9 until cooldownUntil. The selected unit gets no delay.
		 */
		public final void startCooldown( int delay ) {
			if( this == selectedUnit ) {
				delay = 0;
			}

			cooldownUntil = Engine.ticks + delay;

			// A knocked-down unit (action 16) slides at its speed. With a drag of one fifth,
			// updateAI brings it to rest in about five ticks.
			if( action == 16 ) {
				setVelocity( speed, heading );
				velX = stepX;
				velY = stepY;
				dragX = -velX / 5;
				dragY = -velY / 5;
			} else {
				velX = 0;
				velY = 0;
				dragY = 0;
				dragX = 0;
			}

			mode = 9;
			state = 0;

			if( animDone ) {
				playAction( 0 );
			}
		}

		public final void commitFoul() {
			// gameMode 2 never starts a restart from here.
			if( Engine.gameMode == 2 ) {
				return;
			}

			if( side.inOwnBox( posX, posY ) ) {
				// The restart goes to the other side (1 - side.index). From inside its own box a
				// side sets the restart type to 8 at a fixed x chosen by World.activeTeam.
				// Elsewhere it uses type 7 at the unit's own position.
				World.setPhase( 8, 1 - side.index, World.activeTeam == side.index ? -107008 : 107008, 0 );
			} else {
				World.setPhase( 7, 1 - side.index, posX, posY );
			}
		}

		/**
		 * Both tests use the unit's own position, and zone is passed on unchanged.
		 */
		public final boolean onBallLine( int zone ) {
			return Stage.crossesSegment( posX, posY, zone );
		}

		public final boolean onBallPath( int zone ) {
			return Stage.crossesPath( posX, posY, zone );
		}

	public final boolean canTakeBall() {
		if( World.gameType != 0 ) {
			return false;
		}

		// Only a loose ball can be taken.
		if( ballHolder != null ) {
			return false;
		}

		// The unit that just released the ball must wait 3 frames before taking it back.
		if( lastHolder == this && framesSinceRelease < 3 ) {
			return false;
		}

		// Within 1792 of the ball, a ball at height 3584 or less is taken directly. Otherwise the
		// ball or its first predicted height must be low, and the unit must be on path segment 0.
		if( distance < 20480 ) {
			if( distance <= 1792
					&& ball.posZ <= 3584 ) {
				return true;
			}

			if( ( ball.posZ <= 3584 || pathZ[ 0 ] <= 3584 )
					&& onBallPath( 0 ) ) {
				return true;
			}
		}

		return false;
	}

		public final void takeBall() {
			Unit.lastTackler = null;

			// lastHolder is dereferenced, so it must be non-null here. Points are given only
			// when another unit of the same side touched the ball last. 20 points are given when
			// the pass went forward into the attacking half and every opponent is at least
			// 8192 away.
			if( lastHolder != this
					&& lastHolder.side.index == this.side.index
					&& ( Stage.mode == 0 || Stage.mode == 1 ) ) {
				if( ( this.side.attacksRight && lastHolder.posX < posX && posX > 0
							|| !this.side.attacksRight && lastHolder.posX > posX && posX < 0 )
						&& World.gameType == 0 ) {
					boolean allFar = true;

					for( int i = 0; i < 11; i++ ) {
						if( opponents.units[ i ].distance < 8192 ) {
							allFar = false;
							break;
						}
					}

					if( allFar ) {
						this.side.award( 20 );
					} else {
						this.side.award( 10 );
					}
				} else {
					this.side.award( 10 );
				}
			}

			// Read queuedAction and pendingDir before controlBall, because controlBall calls
			// activate, which sets queuedAction to -1 on every unit of both teams. Reading them
			// afterwards would always give -1 and the input would be lost.
			int pressed = queuedAction;
			int targetDir;

			if( ( targetDir = pendingDir ) == -1 ) {
				targetDir = heading;
			}

			controlBall();

			if( selected && hasBall && pressed != -1 ) {
				if( pressed == 2 ) {
					// Queued inputs are carried out once the ball is controlled. 2 passes to the
					// nearest teammate along targetDir, 3 lobs with a cross fallback at the edge,
					// and 4 shoots at a random height up to 7424.
					searchTargets( targetDir, 0 );
					passTo( hitX, hitY );
				} else if( pressed == 3 ) {
					if( !searchTargets( targetDir, 1 ) && isAtEdge() ) {
						pushCharge = 4;
						aimCross();
					}

					lobTo( hitX, hitY, 5120 );
				} else if( pressed == 4 ) {
					shootAt( Engine.randomRange( 0, 7424 ) );
				}
			}

			// pendingDir is consumed by this touch whether or not an input was acted on.
			pendingDir = -1;
		}

		/**
		 * Aims a cross toward y = 0 on the attacked goal line. Without a teammate there,
		 * searchTargets mode 2 aims straight along heading 0 or 4, whichever points back toward y
		 * = 0.
		 */
		public final void aimCross() {
			int dir = directionTo( this.side.relativeX( 135168 ) - posX, 0 - posY );
			int fallback = posY > 0 ? 0 : 4;

			if( !searchTargets( dir, 5 ) ) {
				searchTargets( fallback, 2 );
			}
		}

		/**
		 * Takes the ball under control. The number of steps for the aim depends on how the ball
		 * arrives: still or ahead gives 2, a ball moving two or more headings off plays touch 8
		 * with 1 step, and a ball behind plays touch 10 with 1 step.
		 */
		public final void controlBall() {
			int steps;

			if( ball.velX == 0 && ball.velY == 0 ) {
				steps = 2;
			} else if( Math.abs( angleDelta( heading, directionTo( ball.velX, ball.velY ) ) ) >= 2 ) {
				// A close ball in Stage.mode 0 is moved to 1792 ahead at once.
				if( distance < 1792 && Stage.mode == 0 ) {
					setVelocity( 1792, heading );
					ball.posX = posX + stepX;
					ball.posY = posY + stepY;
				}

				playAction( 8 );
				steps = 1;
			} else if( isBehind( ball.posX, ball.posY ) ) {
				playAction( 10 );
				steps = 1;
			} else {
				steps = 2;
			}

			if( velX == 0 && velY == 0 ) {
				setVelocity( 1792, heading );
			} else {
				setVelocity( 1792, heading );
			}

			// activate gives possession first. The ball is then aimed at a point 1792 ahead plus
			// steps ticks of the unit's own travel. Example: heading 2, velX 1000 and steps 2 give
			// a point 3792 ahead in x.
			activate();
			aimAt( posX + stepX + velX * steps, posY + stepY + velY * steps, steps );
		}

		/**
		 * Fires a pass (mode 2), lob (mode 3) or shot (mode 4). With once false the unit must hold
		 * the ball, and outside open play a unit farther than 1792 first walks to it.
		 */
		public final void startAction( int mode, boolean once ) {
			if( !once ) {
				if( !hasBall ) {
					return;
				}

				if( distance > 1792 && World.gameType != 0 ) {
					moveToBall();
					return;
				}
			}

			velY = 0;
			velX = 0;
			// posZ - velZ is the ball's height one tick back. It picks a ground kick (2048 or
			// less), a raised kick (6144 or less) or, above that, following the ball.
			int ballZ = ball.posZ - ball.velZ;

			// A pending throw by World.kicker throws from height 5120 toward savedX/savedY. Only a
			// lob throw also starts a ball motion here.
			if( Stage.throwInPending
					&& World.kicker == this ) {
				World.gameType = 0;
				World.restartPending = false;
				this.mode = mode;
				heading = directionTo( savedX - posX, savedY - posY );
				playAction( 46 );
				deactivate();
				Stage.throwInPending = false;
				ball.posZ = 5120;

				if( this.mode == 3 ) {
					startMotion( 0, targetX, targetY, 0 );
				}
			} else if( ballZ <= 2048 ) {
				World.gameType = 0;
				World.restartPending = false;
				this.mode = mode;

				if( mode == 2 ) {
					playAction( 11 );
				} else if( mode == 3 ) {
					playAction( 12 );
				} else if( mode == 4 ) {
					playAction( 18 );
				}

				deactivate();

				if( mode == 2 ) {
					startMotion( 0, targetX, targetY, 0 );
					Engine.playSound( 1 );
				} else if( mode == 3 ) {
					startMotion( 1, targetX, targetY, phase );
					Engine.playSound( 1 );
				} else if( mode == 4 ) {
					startMotion( 2, targetX, targetY, phase );
					Engine.playSound( 2 );
				}
			} else if( ballZ <= 6144 ) {
				World.gameType = 0;
				World.restartPending = false;
				ball.posZ = 6144;

				if( once ) {
					activate();
				}

				this.mode = mode;
				playAction( 13 );
				deactivate();

				if( mode == 2 || mode == 3 ) {
					startMotion( 0, targetX, targetY, 0 );
					Engine.playSound( 1 );
				} else if( mode == 4 ) {
					startMotion( 2, targetX, targetY, phase );
					Engine.playSound( 2 );
				}
			} else {
				followBall();
			}

			// targetHeading is set to the final heading, so the next tick does not turn the unit
			// back.
			targetHeading = heading;
		}

		/**
		 * Carries out a tackle order against an opposing holder. Slot 0 in its own box dives at
		 * the holder's feet instead. Other units either knock the holder down at once or face the
		 * holder, play action 14, then try ambush. With no opposing holder the order is dropped.
		 */
		public final void pursue() {
			if( ballHolder != null
					&& ballHolder.side.index != side.index ) {
				if( slot == 0
						&& side.inOwnBox( posX, posY ) ) {
					heading = ballDirection;
					targetHeading = heading;
					startDive( true );
					diveType = -2;
					return;
				}

				// An unselected, running unit whose stat 3 beats the holder's stat 2 by 2 or more
				// plays action 16 when a random draw falls below byDifficulty(7, 5, 3).
				if( !selected
						&& mode == 1
						&& Engine.playerStats[ ( side.index * 11 + slot ) * 8 + 3 ] - Engine.playerStats[ ( ballHolder.side.index * 11 + ballHolder.slot ) * 8 + 2 ] >= 2
						&& Engine.randomRange( 0, 9 ) < Engine.byDifficulty( 7, 5, 3 ) ) {
					playAction( 16 );
				} else {
					velX = 0;
					velY = 0;

					// try to face a useful direction
					if( ( ballHolder.velX == 0
							&& ballHolder.velY == 0 )
							|| ( selected
									? Engine.byDifficulty( true, isNearHeading( heading, ballDirection ), isAdjacentHeading( heading, ballDirection ) )
									: Engine.byDifficulty( heading == ballDirection, isAdjacentHeading( heading, ballDirection ), true ) ) ) {
						heading = ballDirection;
						targetHeading = heading;
					}

					playAction( 14 );
				}

				mode = 5;
				ambush();
				return;
			}

			state = 0;
		}

				/**
				 * Settles a tackle against the opposing holder. If won, the holder is knocked down
				 * and loses the ball. Slot 0 (mode 7) keeps the ball. Others either bounce it to a
				 * unit or knock it 5120 ahead.
				 */
				public final void ambush() {
					if( ballHolder != null
							&& ballHolder.side.index != side.index ) {
						boolean won;

						// Slot 0 in its own box reaches 5120. Other units reach the larger of 4096
						// and sightRange, only roughly along ballDirection, and half the chances
						// are then dropped at random.
						if( slot == 0
								&& side.inOwnBox( posX, posY ) ) {
							won = distance <= 5120;
						} else {
							if( ballHolder.slot == 0
									|| Engine.difficulty == 2
											&& side.controller == 61 ) {
								heading = ballDirection;
							}

							won = ( 4096 > sightRange
										? distance <= 4096
										: distance <= sightRange )
									&& isAdjacentHeading( heading, ballDirection );

							if( won
									&& Engine.randomRange( 0, 1 ) == 0 ) {
								won = false;
							}

							// A tackle from behind, close and in roughly the holder's own heading,
							// is turned into a foul when randomRange(0, 4) returns 0.
							if( won
									&& Engine.distance( posX - ballHolder.posX, posY - ballHolder.posY ) < 4096
									&& ballHolder.isBehind( posX, posY )
									&& isAdjacentHeading( heading, ballHolder.heading )
									&& Engine.randomRange( 0, 4 ) == 0 ) {
								won = false;
								ballHolder.playAction( 16 );
								ballHolder.velX = 0;
								ballHolder.velY = 0;
								commitFoul();
							}
						}

						if( won ) {
							ballHolder.playAction( 16 );
							int delay = 5;

							if( selected
									&& Engine.difficulty == 0 ) {
								delay += 6;
							}

							ballHolder.startCooldown( delay );
							ballHolder.deactivate();

							// Mode 7 is the dive path. lastHolder is the unit just tackled here,
							// because ballHolder.deactivate set it.
							if( mode == 7 ) {
								activate();

								if( Math.abs( angleDelta( heading, lastHolder.heading ) ) <= 1
										&& Engine.randomRange( 0, 9 ) < 2 ) {
									commitFoul();
								}
							} else {
								Unit receiver = null;

								// The ball may bounce to the tackled unit or to the tackler: on a
								// random draw when not on higher difficulty and not from behind,
								// or always when both face the same way.
								if( Engine.difficulty != 0
											&& !lastHolder.isBehind( posX, posY )
											&& Engine.randomRange( 0, 2 ) == 0
										|| heading == lastHolder.heading ) {
									if( Engine.randomRange( 0, 1 ) == 0 ) {
										receiver = lastHolder;
									} else {
										receiver = this;
									}
								}

								// Calling activate then deactivate leaves the ball loose with this
								// unit as lastHolder and framesSinceRelease at 0. It also clears
								// every queued input, and this unit cannot retake the ball for 3
								// frames.
								activate();
								deactivate();

								if( receiver != null ) {
									ball.velX = 5760;
									ball.velY = 5760;
									bounceBall( receiver );
								} else {
									setVelocity( 5120, heading );
									startMotion( 5, ball.posX + stepX, ball.posY + stepY, 0 );
								}

								lastTackler = this;

								if( selected
										&& Engine.difficulty == 0 ) {
									pendingAction = 3;
								}
							}

							Engine.playSound( 3 );
						}
						return;
					}

					state = 0;
				}

					/**
					 * Starts a sliding lunge at the opposing holder and tries pounce at once. A
					 * standing unit lunges at half speed. A drag of one twentieth lets updateAI
					 * stop the slide in about 20 ticks.
					 */
					public final void lunge() {
						if( ballHolder != null
								&& ballHolder.side.index != side.index ) {
							setScaledVelocity( 1024, heading );
							velX = stepX;
							velY = stepY;

							if( mode == 0 ) {
								velX >>= 1;
								velY >>= 1;
							}

							dragX = -velX / 20;
							dragY = -velY / 20;
							mode = 6;
							playAction( 15 );
							pounce();
							Engine.playSound( 3 );
							return;
						}

						state = 0;
					}

					/**
					 * Settles a lunge. It wins when facing within one step of ballDirection and
					 * within 5120. From behind, in the holder's own heading, it is always a foul.
					 * On a win the holder's speed is halved before the ball is knocked away as in
					 * ambush.
					 */
					public final void pounce() {
						if( ballHolder != null
								&& ballHolder.side.index != side.index ) {
							boolean won = isAdjacentHeading( ballDirection, heading )
									&& distance <= 5120;

							if( won
									&& ballHolder.isBehind( posX, posY )
									&& isAdjacentHeading( heading, ballHolder.heading ) ) {
								ballHolder.playAction( 16 );
								ballHolder.velX = 0;
								ballHolder.velY = 0;
								commitFoul();
								won = false;
							}

							if( won ) {
								ballHolder.playAction( 16 );
								ballHolder.velX >>= 1;
								ballHolder.velY >>= 1;
								Unit receiver = null;

								if( !ballHolder.isBehind( posX, posY )
										&& Engine.randomRange( 0, 2 ) == 0 ) {
									if( Engine.randomRange( 0, 1 ) == 0 ) {
										receiver = ballHolder;
									} else {
										receiver = this;
									}
								}

								ballHolder.startCooldown( 5 );
								ballHolder.deactivate();
								activate();
								deactivate();

								if( receiver != null ) {
									ball.velX = 5760;
									ball.velY = 5760;
									bounceBall( receiver );
								} else {
									setVelocity( 5120, heading );
									startMotion( 5, ball.posX + stepX, ball.posY + stepY, 0 );
								}

								lastTackler = this;
							}
							return;
						}

						state = 0;
					}

		/**
		 * Looks for a teammate along dir and writes hitX/hitY/hitSlot. It returns true when a
		 * teammate in the distance band was found, or when mode 5 fell back to the last adjacent
		 * teammate. Otherwise it returns false with the aim set aimDist ahead of the ball along
		 * dir.
		 */
		public final boolean searchTargets( final int dir, final int searchMode ) {
			int minDist;
			int maxDist;
			int aimDist;

			if( searchMode == 0 ) {
				minDist = 5120;
				maxDist = 89600;
				aimDist = 25600;
			} else if( searchMode == 1 ) {
				minDist = 30720;
				maxDist = 122880;
				aimDist = 76800;
			} else if( searchMode == 2
					|| searchMode == 5 ) {
				minDist = 30720;
				maxDist = 122880;
				aimDist = 76800;
			} else if( searchMode == 3 ) {
				// aim at a point straight ahead
				setVelocity( 122880, dir );
				hitX = ball.posX + stepX;
				hitY = ball.posY + stepY;
				hitSlot = -1;
				return false;
			} else if( searchMode == 4 ) {
				minDist = 2560;
				maxDist = 179200;
				aimDist = 25600;
			} else if( searchMode == 6 ) {
				minDist = 61440;
				maxDist = 122880;
				aimDist = 76800;
			} else {
				return false;
			}

			int nearestDist = 0;
			int fallbackSlot = -1;
			int fallbackX = 0;
			int fallbackY = 0;

			for( int i = 0; i < 11; i++ ) {
				// Modes 4 and 6 also skip slot 0 and the current ball holder's slot. Those modes
				// dereference ballHolder, so it must be non-null when they are used.
				if( i != slot
						&& ( searchMode != 4 && searchMode != 6
								|| ballHolder.slot != i && i != 0 ) ) {
					final Unit mate = side.units[ i ];

					for( int sx = 0; sx < 2; sx++ ) {
						if( sx == 0 ) {
							int ix = mate.posX;
							int iy = mate.posY;
							int mateDir;
							int dist;

							if( searchMode != 4
									&& searchMode != 6 ) {
								// Pass modes use the heading opposite the mate's ballDirection and
								// the mate's distance. Modes 4 and 6 measure from this unit
								// instead.
								mateDir = mate.ballDirection + 4 & 7;
								dist = mate.distance;
							} else {
								mateDir = directionTo( ix - posX, iy - posY );
								dist = Engine.distance( ix - posX, iy - posY );
							}

							if( isAdjacentHeading( mateDir, dir ) ) {
								// Mode 5 remembers the last adjacent teammate whatever its
								// distance, as a fallback.
								if( searchMode == 5 ) {
									fallbackX = ix;
									fallbackY = iy;
									fallbackSlot = i;
								}

								// Keeps the nearest teammate whose distance lies in [minDist,
								// maxDist]. Every minDist is positive, so nearestDist == 0
								// reliably means nothing was found.
								if( dist >= minDist && dist <= maxDist
										&& ( nearestDist == 0 || dist < nearestDist ) ) {
									hitX = ix;
									hitY = iy;
									hitSlot = i;
									nearestDist = dist;
								}
							}
						}
					}
				}
			}

			if( nearestDist == 0 ) {
				if( searchMode == 5
						&& fallbackSlot != -1 ) {
					// Shifting both components right by 4 keeps their ratio, so the direction is
					// unchanged, while len * dx in setVelocityToward works on smaller numbers.
					setVelocityToward( aimDist, fallbackX - Stage.ball.posX >> 4, fallbackY - Stage.ball.posY >> 4 );
					hitX = ball.posX + stepX;
					hitY = ball.posY + stepY;
					hitSlot = -1;
					return true;
				}

				setVelocity( aimDist, dir );
				hitX = ball.posX + stepX;
				hitY = ball.posY + stepY;
				hitSlot = -1;
				return false;
			}

			return true;
		}

		/**
		 * Picks the teammate within 76800 whose screen angle from the ball is nearest to angle, up
		 * to 45 degrees off. Because of >=, a tie goes to the later slot. It returns null when
		 * none qualifies.
		 */
		public final Unit unitNearAngle( int angle ) {
			int best = 45;
			Unit found = null;

			for( int i = 0; i < 11; i++ ) {
				if( i != slot
						&& Engine.distance( side.units[ i ].posX - posX, side.units[ i ].posY - posY ) <= 76800 ) {
					Unit mate;
					int diff;

					// The difference is wrapped into (-180, 180]. Example: angle 10 and a mate at
					// 350 give -340, which becomes 20.
					if( ( diff = angle
							- Engine.asinAngle( ( mate = side.units[ i ] ).screenX - ball.screenX, mate.screenY - ball.screenY,
								Engine.distance( mate.screenX - ball.screenX, mate.screenY - ball.screenY ) ) )
							> 180 ) {
						diff -= 360;
					} else if( diff <= -180 ) {
						diff += 360;
					}

					int abs = diff >= 0 ? diff : -diff;

					if( best >= abs ) {
						best = abs;
						found = mate;
					}
				}
			}

			return found;
		}

		/**
		 * True only when the unit stands at least 53248 into the attacking half. It then writes
		 * the y band a shot aims into, centred on a quarter of posY and nudged by heading.
		 */
		public final boolean computeBounds() {
			final int a;

			if( ( a = side.relativeX( posX ) ) >= 53248 ) {
				int dir = this.heading;

				if( !side.attacksRight ) {
					// For a side attacking left, the heading is mirrored so the same table
					// applies. Example: 3 becomes 5.
					dir = 8 - dir & 7;
				}

				// Width shrinks toward the goal line. a = 53248 gives 68, a = 135168 gives 24, and
				// a = 94208 gives 24 + 22 = 46. Heading 2 then gives 46 << 8 = 11776.
				int range = 24 + ( 44 * ( 135168 - a ) / 81920 );

				if( dir == 0
						|| dir == 4 ) {
					range += 16;
				} else if( dir == 5
						|| dir == 6
						|| dir == 7 ) {
					range += 32;
				}

				range <<= 8;
				int cy = posY >> 2;

				if( dir == 0 ) {
					cy -= 8192;
				} else if( dir == 4 ) {
					cy += 8192;
				} else if( dir == 1
						|| dir == 7 ) {
					cy -= 4096;
				} else if( dir == 3
						|| dir == 5 ) {
					cy += 4096;
				}

				bandLow = cy - range;
				bandHigh = cy + range;
				return true;
			}

			return false;
		}

	public static final Unit findNearestUnit( final int team, final boolean withKeeper ) {
		Unit nearest;
		// Starts from unit 10 and scans from 0, or from 1 when withKeeper is false, so unit 0 is
		// then skipped. With a strict < a tie keeps the earlier choice.
		int k = ( nearest = World.teams[ team ].units[ 10 ] ).distance;

		for( int j = withKeeper ? 0 : 1; j < 10; j++ ) {
			Unit unit;

			if( ( unit = World.teams[ team ].units[ j ] ).distance < k ) {
				k = unit.distance;
				nearest = unit;
			}
		}

		return nearest;
	}

	public final void updateDive() {
		// Actions 100 to 105 are the take-off actions. The ball is caught only while nobody holds
		// it and it passes through the box from ballInReach.
		if( action >= 100
				&& action <= 105 ) {
			if( ballHolder == null
					&& diveType >= -1
					&& ballInReach() ) {
				// A ball no faster than attackRange is always caught outside escortMode.
				int ballSpeed = Engine.distance( Stage.ball.velX, Stage.ball.velY );
				boolean caught = false;
				boolean atTakeOff = action >= 100
						&& action <= 105;

				// No catch is tried on a ball last released by an outfield teammate. Action 101
				// always catches. Otherwise slow balls, then balls moving mostly along y, are
				// caught. escortMode with lastHolder outside the box turns these into chances of
				// 85, 75 or 60 percent.
				if( ( lastOutfieldHolder == null
							|| lastOutfieldHolder.side.index != side.index )
						&& ( atTakeOff
							|| canTakeBall() ) ) {
					if( action == 101 ) {
						caught = true;
					} else if( ballSpeed <= attackRange ) {
						if( escortMode
								&& !inPenaltyBox( side.attacksRight, lastHolder.posX, lastHolder.posY ) ) {
							caught = Engine.randomRange( 0, 100 ) < 85;
						} else {
							caught = true;
						}
					} else if( Math.abs( ball.velY ) > Math.abs( ball.velX ) ) {
						if( escortMode
								&& !inPenaltyBox( side.attacksRight, lastHolder.posX, lastHolder.posY ) ) {
							caught = Engine.randomRange( 0, 100 ) < 75;
						} else {
							caught = true;
						}
					} else if( escortMode
							&& !inPenaltyBox( side.attacksRight, lastHolder.posX, lastHolder.posY ) ) {
						caught = Engine.randomRange( 0, 100 ) < 60;
					} else {
						caught = false;
					}
				}

				if( caught ) {
					// The caught ball takes the unit's position and speed. Action 100 holds it at
					// 2048, actions 104 and 105 keep the ball's height, and the rest use the
					// unit's height.
					Stage.ball.posX = posX;
					Stage.ball.posY = posY;

					if( action == 100 ) {
						Stage.ball.posZ = 2048;
					} else if( action != 104
							&& action != 105 ) {
						Stage.ball.posZ = posZ;
					}

					Stage.ball.velX = velX;
					Stage.ball.velY = velY;
					Stage.ball.velZ = 0;
					activate();
				} else {
					// A missed ball bounces off. activate then deactivate leave it loose with this
					// unit as lastHolder.
					Stage.bounceBall( this );
					activate();
					deactivate();
				}
			} else if( diveType < -1
					&& ( action == 102
						|| action == 103 )
					&& frameIndex < 2 ) {
				ambush();
			}

			++tickCount;
		}

		if( hasBall ) {
			placeBall( ball.posX, ball.posY );
			Stage.ballHeld = true;
		}

		if( animDone ) {
			// Side dives 102 and 103 end turned two steps toward the flipped side, then play 106.
			// After 100, 104, 105 or 106 the unit holds the ball if it has it, otherwise it cools
			// down.
			if( action >= 101
					&& action <= 103 ) {
				velX = 0;
				velY = 0;

				if( action == 102
						|| action == 103 ) {
					heading = flipX ? heading - 2 & 7 : heading + 2 & 7;
					targetHeading = heading;
				}

				playAction( 106 );
			} else if( action == 106
					|| action == 104
					|| action == 105 ) {
				if( hasBall ) {
					holdBall();
				} else {
					startCooldown( idleTime >> 1 );
				}
			} else if( action == 100 ) {
				if( hasBall ) {
					holdBall();
				} else {
					startCooldown( idleTime >> 1 );
				}
			} else {
				startCooldown( idleTime >> 1 );
			}
		}
	}

		/**
		 * Builds a catch box around the unit for the current action, widened by sightRange. It
		 * asks the ball whether it crosses that box. The box spans y for headings other than 0 and
		 * 4, and x otherwise.
		 */
		public final boolean ballInReach() {
			int minX;
			int maxX;
			int minY;
			int maxY;

			if( action == 101 ) {
				minX = -1536;
				maxX = 1536;
				minY = 4864;
				maxY = 0;
			} else if( action == 100 ) {
				minX = -1536;
				maxX = 1536;
				minY = 12800;
				maxY = 0;
			} else if( action == 102
					|| action == 103 ) {
				minX = -3072;
				maxX = 3072;
				minY = 6144;
				maxY = 0;
			} else if( action == 104
					|| action == 105 ) {
				minX = -3072;
				maxX = 3072;
				minY = 12800;
				maxY = 6144;
			} else {
				minX = -1536;
				maxX = 1536;
				minY = 6144;
				maxY = 0;
			}

			// Example: action 101 and sightRange 512 give x -2048..2048 and heights 5376 down to
			// 0, since maxY becomes -512 and is clamped.
			minX -= sightRange;
			maxX += sightRange;

			if( sightRange > 0 ) {
				minY += sightRange;
				maxY -= sightRange;
			}

			if( maxY < 0 ) {
				maxY = 0;
			}

			if( side.controller == 61 ) {
				// Controller 61 boxes move by 256 on each side according to byDifficulty: narrower
				// on the first setting, wider on the last.
				minX = minX + Engine.byDifficulty( 256, 0, -256 );
				maxX = maxX - Engine.byDifficulty( 256, 0, -256 );
			}

			if( heading != 0
					&& heading != 4 ) {
				return Stage.ball.bounceOff( 3, posX, posY + minX, posY + maxX, posZ + minY, posZ + maxY );
			}

			return Stage.ball.bounceOff( 2, posY, posX + minX, posX + maxX, posZ + minY, posZ + maxY );
		}

	public final void startDive( final boolean atFeet ) {
		// In gameStage 100 nothing happens until diveOrdered is set. The flag is consumed at the
		// end.
		if( Engine.gameStage == 100
				&& !World.diveOrdered ) {
			return;
		}

		// tickCount restarts for the new dive. velX/velY are cleared so only the dive step below
		// moves the unit.
		tickCount = 0;
		diveType = atFeet ? -2 : -1;
		velX = 0;
		velY = 0;
		mode = 7;
		int tx;
		int ty;
		int tz;

		// A held ball is dived at where it is, otherwise at diveX/diveY/diveZ.
		if( ballHolder != null ) {
			tx = Stage.ball.posX;
			ty = Stage.ball.posY;
			tz = Stage.ball.posZ;
		} else {
			tx = diveX;
			ty = diveY;
			tz = diveZ;
		}

		final int dist = Engine.distance( tx - posX, ty - posY );
		int turn = angleDelta( heading, directionTo( tx - posX, ty - posY ) );

		// Without atFeet, a close ball (under 5120) is caught with action 8 when higher than 5888,
		// otherwise with 101. Farther targets play action 102 or 103, turning toward the side
		// given by angleDelta.
		if( !atFeet
				&& dist < 5120 ) {
			playAction( tz > 5888 ? 8 : 101 );
		} else if( !atFeet
				&& dist >= 5120 ) {
			if( dist < 10240 ) {
				// An ordered dive between 5120 and 10240 moves 1280 along y, in the direction
				// given by World.sideDir.
				if( World.diveOrdered ) {
					if( World.sideDir == 1 ) {
						velY = 1280;
					} else if( World.sideDir == -1 ) {
						velY = -1280;
					}
				} else {
					setVelocity( 256, ballDirection );
					velX = stepX;
					velY = stepY;
				}

				if( turn < 0 ) {
					playAction( 103 );
				} else {
					playAction( 102 );
				}

				// diveType 3 and 4 mark side and high dives. Both are -1 or more, so updateDive
				// may catch with them.
				diveType = 3;
			} else if( turn < 0 ) {
				playAction( 103 );
			} else {
				playAction( 102 );
			}
		} else {
			if( atFeet ) {
				setVelocity( 256, heading );
			} else {
				setVelocity( 256, ballDirection );
			}

			velX = stepX;
			velY = stepY;

			if( turn < 0 ) {
				if( tz > 6144 ) {
					playAction( 105 );
					diveType = 4;
				} else {
					playAction( 103 );
					diveType = 3;
				}
			} else if( tz > 6144 ) {
				playAction( 104 );
				diveType = 4;
			} else {
				playAction( 102 );
				diveType = 3;
			}
		}

		World.diveOrdered = false;
	}

	public final boolean canPickUp() {
		if( World.gameType != 0 ) {
			return false;
		}

		// Only slot 0 can pick up, only in open play, and only 3 or more frames after a release.
		if( slot != 0 ) {
			return false;
		}

		if( framesSinceRelease < 3 ) {
			return false;
		}

		// Needs a loose ball not last released by a teammate's outfield unit, within 4096, roughly
		// ahead of ballDirection, and below 3072.
		boolean ballFree = ballHolder == null
				&& ( lastOutfieldHolder == null
						|| lastOutfieldHolder.side.index != side.index );
		boolean ballNear = distance < 4096
				&& Math.abs( angleDelta( ballDirection, heading ) ) < 3
				&& ball.posZ < 3072;

		if( ballFree
				&& side.inOwnBox( posX, posY )
				&& ballNear ) {
			return true;
		}

		return false;
	}

	/**
	 * Takes the ball into the hands. Velocity is cleared first, so the ball starts at the unit's
	 * position with no horizontal speed. activate then gives possession.
	 */
	public final void pickUp() {
		velX = 0;
		velY = 0;
		mode = 8;
		// mode and state are both 8, so updateAI and handleInput treat the unit as holding the ball
		// in hand.
		state = mode;
		playAction( 101 );
		Stage.ball.posX = posX;
		Stage.ball.posY = posY;
		Stage.ball.posZ = posZ;
		Stage.ball.velX = velX;
		Stage.ball.velY = velY;
		Stage.ball.velZ = velZ;
		activate();
	}

	/**
	 * Holds the ball at height 6144 at the unit's position, facing the attacked end (heading 2 or
	 * 6).
	 */
	public final void holdBall() {
		velX = 0;
		velY = 0;
		placeBall( posX, posY );
		Stage.ball.posZ = 6144;
		mode = 8;
		state = mode;
		heading = side.attacksRight ? 2 : 6;
		targetHeading = heading;
		Stage.ballHeld = true;
		playAction( 107 );
	}

	/**
	 * State 3 keeps the saved lob target. updateAI releases the ball on frame 4 of action 108.
	 */
	public final void startDropKick() {
		heading = side.attacksRight ? 2 : 6;
		targetHeading = heading;
		mode = 3;
		state = 3;
		playAction( 108 );
	}

	/**
	 * True only on the frame in which slot 0 let go of the ball with action 108, while
	 * framesSinceRelease is still 0.
	 */
	public static final boolean isDropKicking() {
		if( ballHolder == null
				&& lastHolder != null
				&& lastHolder.slot == 0
				&& lastHolder.action == 108
				&& framesSinceRelease == 0 ) {
			return true;
		}

		return false;
	}

	/**
	 * Moves selection to this unit. The old selection loses its queued input and its order. Slot 0
	 * keeps its current order.
	 */
	public final void select() {
		if( selectedUnit != this ) {
			if( selectedUnit != null ) {
				selectedUnit.queuedSlot = -1;
				selectedUnit.queuedAction = -1;
				selectedUnit.selected = false;
				selectedUnit.resetMovement( false );
			}

			selected = true;
			selectedUnit = this;

			if( slot != 0 ) {
				resetMovement( false );
			}

			lastDir = -1;
			pushMode = 0;
			pendingAction = -1;
			Engine.selectionChanged = true;
		}
	}

	/**
	 * Clears the selection and its queued input, and ends any charge.
	 */
	public static final void deselectAll() {
		if( selectedUnit != null ) {
			selectedUnit.queuedSlot = -1;
			selectedUnit.queuedAction = -1;
			selectedUnit.selected = false;
			selectedUnit.resetMovement( false );
			selectedUnit = null;
		}

		pushMode = 0;
	}

	/**
	 * Reads keys for the selected unit each tick. It runs charged lob and shot buttons, passes,
	 * tackles and chase orders, then direction keys. A queued unit hands direction keys to
	 * handleQueued.
	 */
	public final void handleInput() {
		// Input is read in open play outside gameStage 100, or while a restart is pending.
		if( World.gameType == 0
					&& Engine.gameStage != 100
				|| World.restartPending ) {
			// While a controller 61 holder has the ball in hand, the selected unit walks to the
			// centre and ignores keys.
			if( ballHeld
					&& ballHolder.side.controller == 61 ) {
				moveToNear( 0, 0 );
				return;
			}

			if( pendingAction == 3
					&& Engine.anyKeyPressed() ) {
				pendingAction = -1;
			}

			// Lob charge: it grows while key 512 is held until it reaches 4, then the lob is
			// played. Without the ball, the lob is queued for takeBall.
			if( pushMode == 2 ) {
				if( Engine.keyHeld( 512 )
						&& pushCharge != 4 ) {
					pushCharge += 1;
				} else {
					if( !searchTargets( targetHeading, 2 )
							&& isAtEdge() ) {
						aimCross();
					}

					if( hasBall ) {
						lobTo( hitX, hitY, 5120 );
					} else {
						queuedAction = 3;
					}

					pushMode = 0;
				}
			} else if( pushMode == 3 ) {
				// Shot charge runs up to 12. Under 3 it gives a flat shot. Example: charge 12 and
				// a draw of 0 give height 7424, charge 6 and a draw of 3 give 1856.
				if( Engine.keyHeld( 1024 )
						&& pushCharge != 12 ) {
					++pushCharge;
				} else {
					if( hasBall ) {
						if( pushCharge < 3 ) {
							shootAt( 0 );
						} else {
							shootAt( 7424 * ( pushCharge - Engine.randomRange( 0, 3 ) ) / 12 );
						}
					} else {
						queuedAction = 4;
					}

					pushMode = 0;
				}
			} else if( !World.restartPending
					&& Engine.anyKeyPressed( 1792 ) ) {
				if( slot == 0
						&& mode == 8
						&& ( action == 106
							|| action == 107 ) ) {
					searchTargets( heading, 3 );
					lobTo( hitX, hitY, 5120 );
				} else if( hasBall ) {
					if( Engine.anyKeyPressed( 256 ) ) {
						// With a receiver set, the pass goes to its mark. A receiver already
						// within 1792 of the mark stops there.
						if( World.receiver == null ) {
							searchTargets( targetHeading, 0 );
							passTo( hitX, hitY );
						} else {
							passTo( World.receiverX, World.receiverY );

							if( Engine.distance( World.receiver.posX - World.receiverX, World.receiver.posY - World.receiverY ) <= 1792 ) {
								World.receiver.returnToIdle();
							}
						}
					} else if( Engine.anyKeyPressed( 512 ) ) {
						pushMode = 2;
						pushCharge = 4;
					} else if( Engine.anyKeyPressed( 1024 ) ) {
						pushMode = 3;
						pushCharge = 1;
					}
				} else if( ballHolder != null
						&& this.side != ballHolder.side ) {
					if( opponents.goalkeeper.mode != 8 ) {
						if( Engine.anyKeyPressed( 256 ) ) {
							// Beyond tackle range, the unit asks its side for a run point, heads
							// to World.passX/passY and tackles on arrival through pendingAction 3.
							if( distance <= 4096 ) {
								orderTackle();
							} else {
								pendingAction = 3;
								this.side.requestPass( slot );
								moveToNear( World.passX, World.passY );
							}
						} else if( Engine.anyKeyPressed( 512 ) ) {
							orderLunge();
						} else if( Engine.anyKeyPressed( 1024 ) ) {
							orderLunge();
						}
					}
				} else if( distance < 12288 ) {
					pendingAction = 1;

					if( Engine.anyKeyPressed( 256 ) ) {
						queuedAction = 2;
					} else if( Engine.anyKeyPressed( 512 ) ) {
						queuedAction = 3;
					} else if( Engine.anyKeyPressed( 1024 ) ) {
						queuedAction = 4;
					}
				}
			}

			if( state == 1
					|| state == 0 ) {
				int pressed = -1;

				// direction keys are bits 0..7
				for( int i = 0; i <= 7; i++ ) {
					if( Engine.keyHeld( 1 << i ) ) {
						pressed = i;
					}

					if( pressed != -1
							&& ( pendingAction == 1
								|| inQueue ) ) {
						pendingDir = pressed;
					}
				}

				if( inQueue ) {
					handleQueued( pressed );
					return;
				}

				if( pendingAction == 1 ) {
					moveToNear( ball.posX, ball.posY );

					if( pressed != -1 ) {
						queuedSlot = pressed;
					}
				} else if( pendingAction == 3 ) {
					if( arrived || distance < 4096 ) {
						orderTackle();
						pendingAction = -1;
					}
				} else if( pressed != -1 ) {
					if( ballHolder == null
							&& distance < 12288 ) {
						pendingAction = 1;
						queuedSlot = pressed;
					} else {
						queuedSlot = -1;
						queuedAction = -1;

						if( pushMode == 4 ) {
							pushMode = 0;
							pushCharge = 0;
						}

						turnTo( pressed );
					}

					lastDir = pressed;
				} else if( mode == 1 ) {
					// After the key is released, a unit with the ball keeps running along lastDir
					// for 6 more ticks (pushMode 4), then stops.
					if( pushMode == 0 ) {
						if( lastDir != -1
								&& hasBall ) {
							pushMode = 4;
							pushCharge = 0;
							turnTo( lastDir );
						} else {
							resetMovement( false );
						}
					} else if( pushMode == 4 ) {
						if( pushCharge < 6 ) {
							pushCharge += 1;
							turnTo( lastDir );
						} else {
							pushMode = 0;
							lastDir = -1;
							resetMovement( false );
						}
					}
				} else if( mode == 0
						&& !hasBall
						&& !inQueue
						&& heading != ballDirection ) {
					alignHeading( -1 );
				}
			}
		}
	}

	public final void activate() {
		// Hands the ball over: the old holder loses hasBall and becomes lastHolder. heldFrames
		// then counts frames held by this unit.
		if( ballHolder != null ) {
			ballHolder.hasBall = false;
			lastHolder = ballHolder;
		}

		hasBall = true;
		ballHolder = this;
		heldFrames = 0;

		// A controller 20 side's new holder becomes the selected unit.
		if( side.controller == 20 ) {
			select();
		}

		// Queues and all queued or pending input on both teams are cleared. takeBall therefore
		// reads queuedAction before it calls controlBall.
		clearQueues();

		for( int i = 0; i < 11; i++ ) {
			World.homeTeam.units[ i ].queuedSlot = -1;
			World.homeTeam.units[ i ].queuedAction = -1;
			World.homeTeam.units[ i ].pendingAction = -1;
			World.awayTeam.units[ i ].queuedSlot = -1;
			World.awayTeam.units[ i ].queuedAction = -1;
			World.awayTeam.units[ i ].pendingAction = -1;
		}

		// When the holder's opponents are controller 20, selection moves to that team's nearest
		// outfield unit.
		if( opponents.controller == 20 ) {
			findNearestUnit( 0, false ).select();
		}
	}

	public final void deactivate() {
		// When slot 0 releases the ball, ballHeld is cleared.
		if( slot == 0
				&& ballHolder == this ) {
			ballHeld = false;
		}

		hasBall = false;

		// lastOutfieldHolder is set only when a unit other than slot 0 releases the ball.
		// framesSinceRelease counts frames since the last release.
		if( slot != 0 ) {
			lastOutfieldHolder = ballHolder;
		}

		lastHolder = ballHolder;
		ballHolder = null;
		framesSinceRelease = 0;
	}

		/**
		 * Puts this unit at step 1 of its side's queue, replacing any unit already queued there.
		 */
		public final void enqueue() {
			if( !inQueue ) {
				if( sideQueue[ side.index ] != null ) {
					sideQueue[ side.index ].inQueue = false;
				}

				inQueue = true;
				queueTicks = 0;
				queuePosition = 1;
				sideQueue[ side.index ] = this;
			}
		}

		public static final void clearQueues() {
			if( sideQueue[ 0 ] != null ) {
				sideQueue[ 0 ].inQueue = false;
				sideQueue[ 0 ].queuePosition = 0;
				sideQueue[ 0 ] = null;
			}

			if( sideQueue[ 1 ] != null ) {
				sideQueue[ 1 ].inQueue = false;
				sideQueue[ 1 ].queuePosition = 0;
				sideQueue[ 1 ] = null;
			}
		}

		/**
		 * Runs one queue step per tick. Step 1 waits until the ball is with its own side or enough
		 * frames have passed since release (0, 10 or 20 by difficulty), then runs to the ball or
		 * its target. Step 2 faces the ball on arrival. Step 3 waits for the animation. Step 4
		 * keeps chasing.
		 */
		public final void handleQueued( final int slotPressed ) {
			switch( queuePosition ) {
				case 1:
					if( lastHolder.side.index == side.index
							|| framesSinceRelease >= Engine.byDifficulty( 0, 10, 20 ) ) {
						if( ready ) {
							moveToNear( ball.posX, ball.posY );
						} else {
							moveToNear( ball.targetX, ball.targetY );
						}

						queuePosition = 2;
					}
					break;

				case 2:
					if( arrived ) {
						if( heading != ballDirection && targetHeading != ballDirection ) {
							if( !onBallLine( 4 ) && !canTakeBall() ) {
								alignHeading( -1 );
							}
						}

						queuePosition = 3;
					} else if( ready ) {
						moveToNear( ball.posX, ball.posY );
					}
					break;

				case 3:
					if( animDone || this.loop ) {
						queuePosition = 4;
					}
					break;

				case 4:
					if( ready ) {
						moveToNear( ball.posX, ball.posY );
					} else if( selected ) {
						// In step 4 the selected unit chases only when a direction key is held
						// within one step of ballDirection, in Stage.mode 0.
						if( Stage.mode == 0 && slotPressed != -1 ) {
							if( isAdjacentHeading( slotPressed, ballDirection ) ) {
								moveToNear( ball.posX, ball.posY );
							}
						}
					}
					break;
			}
		}

	/**
	 * Records the action and picks its frame set: a base frame plus a direction index, with flipX
	 * used for mirrored headings. Codes with no case in the second switch only record action and
	 * loop.
	 */
	public final void playAction( int code ) {
		action = code;
		// Only actions 0 and 1 loop. readyToMove and the queue treat loop like a finished
		// animation.
		this.loop = action == 0 || action == 1;
		int base = 0;

		switch( code ) {
			case 0:
				// The restart taker in gameType 3, from matchPhase 4 on, idles with frame 40, or
				// 41 when posY > 0.
				if( World.gameType == 3
						&& side.index == World.restartTeam
						&& slot == World.restartSlot
						&& World.matchPhase >= 4 ) {
					base = 40;
					break;
				}
				base = 0;
				break;

			case 1:
				base = 22;
				break;

			case 4:
			case 5:
				if( hasBall ) {
					base = 15;
				}
				break;

			case 6:
			case 7:
				if( hasBall ) {
					base = 19;
				}
				break;

			case 8:
				base = 10;
				break;

			case 10:
				base = 10;
				break;

			case 11:
				base = 5;
				break;

			case 12:
				base = 35;
				break;

			case 14:
				base = 5;
				break;

			case 15:
				base = 30;
				break;

			case 16:
				base = 27;
				break;

			case 18:
				base = 35;
				break;

			case 46:
				base = 42;
				break;

			case 101:
				base = 0;
				break;

			case 102:
			case 103:
				base = 14;
				break;

			case 104:
			case 105:
				base = 0;
				break;

			case 106:
				if( hasBall ) {
					base = 5;
				}
				break;

			case 107:
				base = 10;
				break;

			case 108:
				base = 12;
				break;
		}

		// Slot 0 switches between sprite sets 0 and 1 by code, and a switch restarts the
		// animation. Idling or running with the ball clears ballHeld.
		if( slot == 0 ) {
			if( hasBall && ( code == 0 || code == 1 ) ) {
				ballHeld = false;
			}

			Sprite set;

			if( code >= 0 && code < 100 ) {
				set = Sprite.sprites[ 0 ];
			} else if( code == 106 && !hasBall ) {
				set = Sprite.sprites[ 0 ];
			} else {
				set = Sprite.sprites[ 1 ];
			}

			if( sprite != set ) {
				rewindAnim = true;
				sprite = set;
			}
		}

		int dir;
		// Headings 5 to 7 reuse the frames for 3 to 1, mirrored. Example: action 1 at heading 6
		// gives frame 22 + 2 = 24 with flipX set.
		boolean mirror = ( dir = this.heading ) > 4;
		boolean apply = true;

		switch( code ) {
			case 0:
				if( base == 40 ) {
					if( posY > 0 ) {
						base = 41;
					}
					dir = 0;
					break;
				}

				if( mirror ) {
					dir = 8 - dir;
				}
				break;

			case 1:
			case 8:
			case 10:
			case 11:
			case 12:
			case 14:
			case 15:
			case 18:
			case 100:
			case 101:
			case 106:
				if( mirror ) {
					dir = 8 - dir;
				}
				break;

			case 4:
				dir >>= 1;
				mirror = false;
				break;

			case 5:
				// Example: heading 6 gives 4 - 3 = 1, mirrored.
				dir = 4 - ( dir >> 1 ) & 3;
				mirror = true;
				break;

			case 6:
			case 7:
				if( mirror ) {
					dir = 8 - dir >> 1;
					break;
				}
				dir >>= 1;
				break;

			case 16:
				// A knock-down snaps the heading to 1, 2, 4 or 6 and picks one of three frames,
				// mirroring for 6.
				switch( this.heading ) {
					case 0:
					case 1:
						this.heading = 1;
						targetHeading = 1;
						dir = 0;
						mirror = false;
						break;

					case 2:
					case 3:
						this.heading = 2;
						targetHeading = 2;
						dir = 1;
						mirror = false;
						break;

					case 4:
					case 5:
						this.heading = 4;
						targetHeading = 4;
						dir = 2;
						mirror = false;
						break;

					case 6:
					case 7:
						this.heading = 6;
						targetHeading = 6;
						dir = 1;
						mirror = true;
						break;
				}
				break;

			case 46:
				mirror = this.heading == 1 || this.heading == 0 || this.heading == 7;

				if( this.heading > 2 && this.heading < 6 ) {
					dir = 1;
					break;
				}
				dir = 0;
				break;

			case 102:
			case 104:
				dir /= 2;
				mirror = false;
				break;

			case 103:
			case 105:
				dir = 4 - ( dir >> 1 ) & 3;
				mirror = true;
				break;

			case 107:
				dir = 0;
				break;

			case 108:
				dir = 0;
				break;

			default:
				apply = false;
				break;
		}

		if( apply ) {
			flipX = mirror;
			setState( base + dir, rewindAnim );
			rewindAnim = false;
		}
	}

	/**
	 * True when (j, k) lies in the half-plane behind the unit, on the far side of a line through
	 * it square to heading. Example: heading 2 (positive x) treats any j < posX as behind.
	 */
	public final boolean isBehind( final int j, final int k ) {
		switch( heading ) {
			case 0:
				if( ( k - posY ) > 0 ) {
					return true;
				}
				break;

			case 1:
				if( ( k - posY ) > ( j - posX ) ) {
					return true;
				}
				break;

			case 2:
				if( ( j - posX ) < 0 ) {
					return true;
				}
				break;

			case 3:
				if( ( k - posY ) < ( posX - j ) ) {
					return true;
				}
				break;

			case 4:
				if( ( k - posY ) < 0 ) {
					return true;
				}
				break;

			case 5:
				if( ( k - posY ) < ( j - posX ) ) {
					return true;
				}
				break;

			case 6:
				if( ( j - posX ) > 0 ) {
					return true;
				}
				break;

			case 7:
				if( ( k - posY ) > ( posX - j ) ) {
					return true;
				}
				break;
		}

		return false;
	}

	/**
	 * Tests which half-plane (x, y) lies in. Here dir 0 is positive x, 2 positive y, 4 negative x,
	 * 6 negative y, and odd values are the diagonals between them. This numbering differs from the
	 * headings of directionTo.
	 */
	public final boolean isOnSide( final int x, final int y, final int dir ) {
		int dx = x - posX;
		int dy = y - posY;

		switch( dir ) {
			case 0:
				if( dx > 0 ) {
					return true;
				}
				break;

			case 1:
				if( dy > -dx ) {
					return true;
				}
				break;

			case 2:
				if( dy > 0 ) {
					return true;
				}
				break;

			case 3:
				if( dy > dx ) {
					return true;
				}
				break;

			case 4:
				if( dx < 0 ) {
					return true;
				}
				break;

			case 5:
				if( dy < -dx ) {
					return true;
				}
				break;

			case 6:
				if( dy < 0 ) {
					return true;
				}
				break;

			case 7:
				if( dy < dx ) {
					return true;
				}
				break;
		}

		return false;
	}

	// maps a vector to one of 8 headings, 0 pointing to negative y
	public static final int directionTo( final int dx, final int dy ) {
		if( dx == 0 ) {
			if( dy > 0 ) {
				return 4;
			}
			return 0;
		}

		if( dy == 0 ) {
			if( dx > 0 ) {
				return 2;
			}
			return 6;
		}

		int slope;
		int abs;

		// slope is dy * 256 / dx. At 618 or more (about 2.41) the vector counts as vertical, at
		// 106 or less (about 0.41) as horizontal, otherwise as diagonal. Example: dx 100 and dy
		// -100 give 256, so heading 1.
		if( ( abs = ( slope = ( dy << 8 ) / dx ) >= 0 ? slope : -slope ) >= 618 ) {
			if( dy > 0 ) {
				return 4;
			}
			return 0;
		}

		if( abs <= 106 ) {
			if( dx > 0 ) {
				return 2;
			}
			return 6;
		}

		if( dx > 0 ) {
			if( dy > 0 ) {
				return 3;
			}
			return 1;
		}

		if( dy > 0 ) {
			return 5;
		}

		return 7;
	}

	/**
	 * Signed step count from from to to, in -3..4. Example: 1 to 7 gives 6 - 8 = -2, and 7 to 1
	 * gives 2. A half-turn is always +4.
	 */
	public static final int angleDelta( final int from, final int to ) {
		int diff;

		if( ( diff = to - from ) > 4 ) {
			return diff - 7 - 1;
		}

		if( diff < -3 ) {
			return diff + 7 + 1;
		}

		return diff;
	}

	/**
	 * True for equal headings or one step apart, including the wrap between 7 and 0.
	 */
	public static final boolean isAdjacentHeading( final int a, final int b ) {
		int diff;

		if( ( diff = b - a ) != 0 && diff != 1 && diff != -1 && diff != 7 && diff != -7 ) {
			return false;
		}

		return true;
	}

	public static final boolean isNearHeading( final int a, final int b ) {
		final int diff = b - a;

		// True when the two headings are within two steps of each other, counting the wrap.
		// Example: 7 and 1 give diff=-6, which returns true.
		if( diff < 3
					&& diff > -3
				|| diff > 5
				|| diff < -5 ) {
			return true;
		}

		return false;
	}

	/**
	 * Writes a step of length len along heading dir into stepX/stepY. velX/velY stay unchanged.
	 */
	public static final void setVelocity( final int len, final int dir ) {
		switch( dir ) {
			case 0:
				stepX = 0;
				stepY = -len;
				return;

			case 1: {
				final int diag;

				// 362/512 is about 0.707, roughly 1/sqrt(2), so a diagonal step has about the same
				// length as a straight one. Example: len=1024 gives 724 on each axis.
				stepX = diag = len * 362 >> 9;
				stepY = -diag;
				return;
			}

			case 2:
				stepX = len;
				stepY = 0;
				return;

			case 3: {
				final int diag;

				stepX = diag = len * 362 >> 9;
				stepY = diag;
				return;
			}

			case 4:
				stepX = 0;
				stepY = len;
				return;

			case 5: {
				final int diag;

				stepX = -( diag = len * 362 >> 9 );
				stepY = diag;
				return;
			}

			case 6:
				stepX = -len;
				stepY = 0;
				return;

			case 7: {
				final int diag;

				stepX = -( diag = len * 362 >> 9 );
				stepY = -diag;
				break;
			}
		}
	}

	/**
	 * Scales (dx, dy) to length len as measured by Engine.distance, truncating toward zero. A zero
	 * vector gives a zero step.
	 */
	public static final void setVelocityToward( final int len, final int dx, final int dy ) {
		int dist;

		if( ( dist = Engine.distance( dx, dy ) ) == 0 ) {
			stepX = 0;
			stepY = 0;
			return;
		}

		stepX = len * dx / dist;
		stepY = len * dy / dist;
	}

	/**
	 * Like setVelocity, then rescaled to k * speedScale / 256. Example: speedScale 128 halves the
	 * step.
	 */
	public static final void setScaledVelocity( final int k, final int dir ) {
		setVelocity( k, dir );
		int scaled = k * Engine.speedScale >> 8;
		int len;

		if( ( len = Engine.length( stepX, stepY ) ) != 0 ) {
			stepX = stepX * scaled / len;
			stepY = stepY * scaled / len;
		}
	}

		/**
		 * True in the attacking zone beyond x ±49664 and wide, with |posY| at least 23552.
		 * takeBall and handleInput then try a cross.
		 */
		public final boolean isAtEdge() {
			if( ( side.attacksRight ? posX >= 49664 : posX <= -49664 )
					&& ( posY >= 23552 || posY <= -23552 ) ) {
				return true;
			}

			return false;
		}
}
