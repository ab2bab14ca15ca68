/*
 * Holds every object loaded from the level stream (units, the ball, cursors, markers and scenery)
 * along with their animation, screen projection and drawing, plus the static state and routines
 * that move the ball. loadEntities reads the records and assigns each object its role from its
 * type and its order in the file. A kick starts through startMotion, aimAt, carryBall, placeBall
 * or rebound, which set the shared static mode, direction, drag constants and the ready and
 * recomputeLanding flags. Each tick updatePhysics reads that state to change the ball's velocity,
 * and step moves the object, checks for goals and out-of-play, and calls predictPath. predictPath
 * fills pathX/pathY/pathZ, which crossesPath, simulateFlight and the mode-0 retarget check then
 * read.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public class Stage {

    /**
     * The single ball object, set from the type-2 record in loadEntities; every static physics
     * routine reads and writes this object.
     */
    public static Stage ball;
    public static Stage selectionCursor;
    public static Stage receiverCursor;
    public static Stage ballShadow;
    public static Stage extraMarker;
    /**
     * A type-0 unit beyond the twenty that fill team slots; each later one replaces the previous.
     */
    public static Unit extraUnit;
    public static Stage firstType5;
    public static int drawCount;
    /**
     * Sized to entityCount at load, the same length as entities.
     */
    public static Stage[] drawList;
    public static int entityCount;
    public static Stage[] entities;
    /**
     * 64 by default from the constructor, 12 for units and the ball (positions projected from
     * world coordinates each frame), and 5 for type-3 records and the fourth type-4 record.
     */
    public int kind;
    /**
     * The record type read from the stream: 0 and 1 are Unit instances, 2 is the ball, 3 to 5 are
     * plain objects.
     */
    public int entityType;
    public Sprite sprite;
    public int index;
    /**
     * The four box fields are offsets from the position read at load, not absolute coordinates.
     */
    public int boxLeft;
    public int boxTop;
    public int boxRight;
    public int boxBottom;
    /**
     * The sprite frame currently shown, taken from the state's point list by setState and
     * advanceFrame.
     */
    public int frame;
    public boolean loop;
    /**
     * Set once the last frame's duration ends, for looping and non-looping animations alike.
     */
    public boolean animDone;
    public int state;
    public int frameIndex;
    public int frameTick;
    public boolean flipX;
    public boolean flipY;
    public int screenX;
    public int screenY;
    public boolean visible;
    /**
     * Screen position of the ball's ground point, written by the ball's updateVisibility and read
     * by its render for ballShadow.
     */
    public static int shadowX;
    public static int shadowY;
    /**
     * World coordinates in fixed point with 256 sub-units per whole unit, which is why many tests
     * shift right by 8.
     */
    public int posX;
    public int posY;
    public int posZ;
    /**
     * Position before the latest step, used to undo a move and to test line crossings.
     */
    public int prevX;
    public int prevY;
    public int prevZ;
    /**
     * Signed count of consecutive ball steps outside the field, positive while in a goal box and
     * negative elsewhere.
     */
    public static int outOfPlaySteps;
    public int velX;
    public int velY;
    public int velZ;
    /**
     * Per-tick deceleration that applyFriction subtracts from velX and velY, set by computeDrag.
     */
    public int dragX;
    public int dragY;
    public int gravity;
    /**
     * Predicted landing point of the ball, written by startMotion, simulateFlight and mode 6.
     */
    public int targetX;
    public int targetY;
    public static int tickCounter = 0;
    public static boolean ballHeld = false;
    public static boolean throwInPending = false;
    /**
     * Ball motion mode: 0 to 5 are launched kinds of motion, 6 is at rest and 7 is carried or
     * aimed motion. It starts at rest.
     */
    public static int mode = 6;
    /**
     * When set, the next physics tick in modes 0 to 5 recomputes targetX/targetY through
     * simulateFlight.
     */
    public static boolean recomputeLanding = false;
    /**
     * Direction of travel as a vector scaled by 256 per axis; 256 means full speed along one axis.
     */
    public static int dirX = 0;
    public static int dirY = 0;
    /**
     * Drag used by computeDrag on the ground and in the air, chosen by each launch mode.
     */
    public static int groundDrag = 0;
    public static int airDrag = 0;
    /**
     * Cleared by startMotion and set again once a kick is under way; while clear in modes 0 and 1
     * clampDrag applies no minimum drag.
     */
    public static boolean ready = true;
    /**
     * Five predicted ball positions, one per future tick, written by predictPath.
     */
    public static int[] pathX = new int[5];
    public static int[] pathY = new int[5];
    public static int[] pathZ = new int[5];
    /**
     * Engine.ticks value at which aimed motion ends; carryBall steers the ball until then.
     */
    public static long deadline;

    /**
     * New objects default to kind 64 and a looping animation; loadEntities overrides kind for
     * types that need it.
     */
    public Stage() {
        kind = 64;
        loop = true;
    }

    /**
     * Restarts the animation only on a state change or when rewind is set. The sprite's point list
     * for the state holds the frames (getPointY) and their durations in ticks (getPointX).
     */
    public final void setState(int stateId, boolean rewind) {
        // Calling with the same state and rewind false leaves the running animation alone, so
        // per-tick callers do not freeze it on frame 0.
        if (rewind || state != stateId) {
            state = stateId;
            frameIndex = 0;
            frame = sprite.getPointY(state, 0);
            frameTick = 0;
            animDone = false;
        }
    }

    /**
     * Moves the animation on by one tick, holding each frame for the number of ticks stored as its
     * point's X value.
     */
    public final void advanceFrame() {
        // Animation does not advance while screenState is 2 and phaseCode is 3.
        if (Engine.screenState == 2 && Engine.phaseCode == 3) {
            return;
        }
        frameTick++;
        int duration = sprite.getPointX(state, frameIndex);
        // With a duration of 3, frameTick reaches 3 on the third call and only then does
        // frameIndex advance.
        if (frameTick >= duration) {
            frameIndex++;
            if (frameIndex >= sprite.getPointCount(state)) {
                animDone = true;
                // A looping animation wraps to frame 0. A non-looping one steps back to its last
                // frame and keeps showing it with animDone set.
                if (loop) {
                    frameIndex = 0;
                } else {
                    frameIndex--;
                }
            }
            frame = sprite.getPointY(state, frameIndex);
            frameTick = 0;
        }
    }

    /**
     * Only kind-12 objects are reprojected each call. Others keep the screen position set at load.
     * The view is 128x160 and the box holds offsets from the screen position.
     */
    public final void updateVisibility(int scrollX, int scrollY) {
        if (kind == 12) {
            Engine.projectPoint(posX, posY, posZ);
            screenX = Engine.projectedX;
            screenY = Engine.projectedY;
            // The ball also projects its ground point (z 0) to place its shadow.
            if (entityType == 2) {
                Engine.projectPoint(posX, posY, 0);
                shadowX = Engine.projectedX;
                shadowY = Engine.projectedY;
            }
        }
        // The object is visible if its box overlaps the 128x160 view. For example, screenX 200
        // with boxLeft -8 and boxRight 8 is visible for scrollX 70 to 208.
        visible = screenX + boxRight >= scrollX
                && screenX + boxLeft <= scrollX + 128
                && screenY + boxBottom >= scrollY
                && screenY + boxTop <= scrollY + 160;
    }

    /**
     * Draws the sprite at its screen position relative to the scroll and picks a palette from the
     * entity type and game mode. Other entity types use palette 0.
     */
    public final void render(Graphics g, int scrollX, int scrollY) {
        // ballShadow is drawn at the shadow position before the object, and only while it is
        // airborne. It uses state 2 below height 3840 and 3 above. Nothing is drawn while a keeper
        // holds the ball, at a throw-in, or when isDropKicking is true.
        if (entityType == 2) {
            if (ballHeld || throwInPending || Unit.isDropKicking()) {
                return;
            }
            ballShadow.setState(ball.posZ < 3840
                    ? 2 : 3, false);
            // The shadow's state and position are refreshed every frame, but the shadow is drawn
            // only while the ball is off the ground.
            ballShadow.screenX = shadowX;
            ballShadow.screenY = shadowY;
            if (ball.posZ > 0) {
                ballShadow.render(g, scrollX, scrollY);
            }
        }
        int dx = screenX - scrollX;
        int dy = screenY - scrollY;
        int palette = 0;
        if (entityType == 0) {
            Unit u = (Unit) this;
            if (Engine.gameMode == 2) {
                // In game mode 2 each team's units use the team index as palette.
                palette = u.side.index;
            } else {
                // playerStats holds 88 entries per team (11 unit slots of 8 entries), and the last
                // entry of a slot is read.
                palette = Engine.playerStats[u.side.index * 88 + u.slot * 8 + 7];
            }
        } else if (entityType == 1) {
            Unit u = (Unit) this;
            if (Engine.gameMode == 2 || Engine.gameMode == 5) {
                // Slot-0 units (type 1) use palette 2 in game modes 2 and 5.
                palette = 2;
            } else {
                palette = Engine.playerStats[u.side.index * 88 + u.slot * 8 + 7];
            }
        }
        sprite.draw(g, dx, dy, flipX, flipY, frame, palette);
    }

    /**
     * Places this cursor over unit o while o is on screen, or pins it to the view edge nearest o.
     * The cursor is drawn only for sides whose controller is 20, and nothing is drawn for a null
     * unit.
     */
    public final void draw(Graphics g, int scrollX, int scrollY, Unit o) {
        if (o == null || o.side.controller != 20) {
            return;
        }
        int edgeInset = 6;
        // The on-screen test checks only the horizontal range and o's visibility; a unit above the
        // view still takes this branch.
        if (o.visible && o.screenX >= scrollX && o.screenX <= scrollX + 128) {
            screenX = o.screenX;
            screenY = o.screenY;
            flipX = false;
            flipY = false;
            int cursorInset = 10;
            // If the unit's point is above the top of the view, the cursor moves 10 below it and
            // flips vertically to point up.
            if (screenY < scrollY) {
                screenY = o.screenY + cursorInset;
                flipY = true;
            }
            if (o.ordered) {
                // Ordered units show state 8. The frame advances before setState, so the animation
                // keeps running after the first call.
                advanceFrame();
                setState(8, false);
            } else {
                // Stage 1 animates state 1 and turns looping back on when entering it. Stages 2, 3
                // and any others rewind every call, which holds the first frame.
                switch (World.stage) {
                    case 1:
                        if (state != 1) {
                            loop = true;
                            setState(1, false);
                        } else {
                            advanceFrame();
                        }
                        break;
                    default:
                    case 2:
                    case 3:
                        setState(1, true);
                        break;
                }
            }
        } else {
            // The offset is from the view centre (64, 80). The larger of |dx| and |dy| picks the
            // edge. For example, dx 200 and dy -50 puts it on the right edge at scrollX + 118.
            int dx = o.screenX - scrollX - 64;
            int dy = o.screenY - scrollY - 80;
            if (Math.abs(dy) >= Math.abs(dx)) {
                // The off-screen target lies more above or below than sideways, so the cursor sits
                // 10 from the top or bottom edge. Its x is clamped 4 inside the view.
                screenX = Engine.clamp(o.screenX, scrollX + 4, scrollX + 128 - 4);
                flipX = false;
                if (dy < 0) {
                    screenY = scrollY + 10;
                    flipY = true;
                } else {
                    screenY = scrollY + 160 - 10;
                    flipY = false;
                }
                if (o.ordered) {
                    setState(1, true);
                } else {
                    switch (World.stage) {
                        default:
                        case 2:
                        case 3:
                            setState(1, true);
                            break;
                        case 1:
                            advanceFrame();
                            setState(1, false);
                            break;
                    }
                }
            } else {
                // The off-screen target lies more to one side, so the cursor sits 10 in from the
                // left or right edge (edgeInset plus 4). Its y is clamped 6 inside the view.
                screenY = Engine.clamp(o.screenY, scrollY + edgeInset, scrollY + 160 - edgeInset);
                flipY = false;
                if (dx < 0) {
                    screenX = scrollX + edgeInset + 4;
                    flipX = true;
                } else {
                    screenX = scrollX + 128 - edgeInset - 4;
                    flipX = false;
                }
                if (o.ordered) {
                    setState(0, true);
                } else {
                    switch (World.stage) {
                        case 1:
                            if (state != 0) {
                                loop = true;
                                setState(0, false);
                            } else {
                                advanceFrame();
                            }
                            break;
                        default:
                        case 2:
                        case 3:
                            setState(0, true);
                            break;
                    }
                }
            }
        }
        // The cursor counts as visible whether or not it is on screen.
        visible = true;
        render(g, scrollX, scrollY);
    }

    /**
     * Moves the object by its velocity, keeps z at or above ground, then applies ball rules
     * (goals, out-of-play, goal-net undo, path prediction) or unit rules (held inside the field).
     */
    public final void step() {
        // The previous position is saved first so the move can be undone below and crossings can
        // be measured against it.
        prevX = posX;
        prevY = posY;
        prevZ = posZ;
        posX += velX;
        posY += velY;
        posZ += velZ;
        if (posZ < 0) {
            posZ = 0;
        }
        if (World.alwaysChase && entityType == 0) {
            Unit u = (Unit) this;
            if (u.ordered) {
                // An ordered type-0 unit cannot move while within 30720 of the ball. Its whole
                // step is undone.
                if (Engine.scaledDistance(ball.posX - posX, ball.posY - posY) < 30720) {
                    posX = prevX;
                    posY = prevY;
                    posZ = prevZ;
                }
            }
        }
        if (entityType == 2) {
            // The field runs to ±135168 in x (goal lines) and ±86016 in y (side lines); only game
            // type 0 checks the bounds.
            if (World.gameType == 0
                    && (posX > 135168 || posX < -135168 || posY > 86016 || posY < -86016)) {
                // When the counter reaches -2 with gameStage not 100, lastTouch is dereferenced,
                // so ballHolder or lastHolder must be set by then.
                Unit lastTouch = Unit.ballHolder != null ? Unit.ballHolder : Unit.lastHolder;
                if (isInGoal()) {
                    // outOfPlaySteps is a signed run. It counts up for steps in the goal and down
                    // for steps outside it, and resets to 0 first when the kind changes. Two goal
                    // steps from zero reach 2. Coming from a negative run takes three.
                    if (outOfPlaySteps < 0) {
                        outOfPlaySteps = 0;
                    } else {
                        ++outOfPlaySteps;
                    }
                } else if (outOfPlaySteps > 0) {
                    outOfPlaySteps = 0;
                } else {
                    --outOfPlaySteps;
                }
                // Two steps in a goal count as a goal. At positive x the active team scores, the
                // other team gets the restart phase and is flashed, and switchSide and award go to
                // the scorer; negative x mirrors this. With gameStage 100, a goal at positive x
                // ends the game instead.
                if (outOfPlaySteps >= 2) {
                    if (posX > 0) {
                        if (Engine.gameStage == 100) {
                            World.gameOver = true;
                        } else {
                            World.setPhase(1, 1 - World.activeTeam, 0, 0);
                            World.teams[World.activeTeam].score++;
                            Engine.resetRound();
                            Engine.switchSide(World.activeTeam);
                            World.teams[World.activeTeam].award(20);
                            World.teams[1 - World.activeTeam].flash(30);
                        }
                    } else {
                        World.setPhase(1, World.activeTeam, 0, 0);
                        World.teams[1 - World.activeTeam].score++;
                        Engine.resetRound();
                        Engine.switchSide(1 - World.activeTeam);
                        World.teams[1 - World.activeTeam].award(20);
                        World.teams[World.activeTeam].flash(30);
                    }
                } else if (Engine.gameStage != 100 && outOfPlaySteps <= -2) {
                    if (lastTouch.side.attacksRight ? posX < -135168 : posX > 135168) {
                        // Phase 5 places the ball at ±133888, ±84736, just inside where the goal
                        // line meets the side line nearest the ball.
                        World.setPhase(5, 1 - lastTouch.side.index,
                                lastTouch.side.attacksRight ? -133888 : 133888,
                                posY <= 0 ? -84736 : 84736);
                    } else if (lastTouch.side.attacksRight ? posX > 135168 : posX < -135168) {
                        // Phase 4 places the ball at ±117504 in x and ±10240 in y, on the same
                        // side as the ball.
                        World.setPhase(4, 1 - lastTouch.side.index,
                                lastTouch.side.attacksRight ? 117504 : -117504,
                                ball.posY > 0 ? 10240 : -10240);
                    } else if (posY > 86016 || posY < -86016) {
                        // Phase 3 keeps the ball's x and puts it just beyond the side line it
                        // crossed, at -87040 or 87552.
                        World.setPhase(3, 1 - lastTouch.side.index, posX,
                                posY <= 0 ? -87040 : 87552);
                    }
                }
            } else {
                // Whenever the ball is in bounds, or the game type is not 0, the out-of-play run
                // starts again from zero.
                outOfPlaySteps = 0;
            }
            {
                // Same box as isInGoal, applied to the previous position.
                boolean wasInGoal = Math.abs(ball.prevX) > 135168 && Math.abs(ball.prevX) < 143104
                        && ball.prevY > -11520 && ball.prevY < 11520 && ball.prevZ < 11776;
                // Undo a move that enters or leaves the goal while beyond the goal line
                if ((wasInGoal ? !isInGoal() : isInGoal())
                        && Math.abs(ball.posX) > 135168 && Math.abs(ball.prevX) > 135168) {
                    ball.posX = ball.prevX;
                    ball.posY = ball.prevY;
                    ball.posZ = ball.prevZ;
                    ball.velX = 0;
                    ball.velY = 0;
                }
            }
            // In mode 0 before ready, crossing the line through the target (tested between the
            // previous and current position) marks the kick ready and asks for a new landing
            // point.
            if (mode == 0 && !ready
                    && Engine.crossesLine(targetX, targetY, posX, posY, prevX, prevY)) {
                ready = true;
                recomputeLanding = true;
            }
            // The path is predicted again after every ball step, so pathX/pathY always start from
            // the newest position.
            predictPath();
        } else {
            // Every non-ball object is cast to Unit here, so step may only be called on the ball
            // or on Unit objects.
            Unit u = (Unit) this;
            // Only in game type 0, or match mode 2, are unselected units kept on the field.
            if ((World.gameType != 0 && World.matchMode != 2) || u.selected) {
                return;
            }
            // Only the step that takes a unit out of the field triggers this; the unit is clamped
            // onto the boundary and returned to idle. A unit that was already outside is left
            // alone.
            if ((posX > 135168 || posX < -135168 || posY > 86016 || posY < -86016)
                    && !(prevX > 135168 || prevX < -135168
                    || prevY > 86016 || prevY < -86016)) {
                posX = Engine.clamp(posX, -135168, 135168);
                posY = Engine.clamp(posY, -86016, 86016);
                u.returnToIdle();
            }
        }
    }

    /**
     * Penalty area at one end: left picks the negative-x end. It spans 92416 to 135168 in |x|,
     * exclusive, and y from -50432 to 46848. For example, x -100000, y 0 is in the left box.
     */
    public static final boolean inPenaltyBox(boolean left, int x, int y) {
        if ((left ? x < -92416 && x > -135168 : x > 92416 && x < 135168) && y > -50432 && y < 46848) {
            return true;
        }
        return false;
    }

    /**
     * Unlike crossesPath, every index is tested against a segment that starts at the ball's
     * current position, not at the previous predicted point.
     */
    public static final boolean crossesSegment(int px, int py, int idx) {
        if (mode == 7 || mode == 6) {
            return false;
        }
        return Engine.nearSegment(px, py, ball.posX, ball.posY,
                pathX[idx], pathY[idx], 1792);
    }

    /**
     * Segment 0 runs from the ball's current position to the first predicted point. Later
     * segments join consecutive predicted points, with a width of 1792. Modes 6 and 7 never report
     * a crossing.
     */
    public static final boolean crossesPath(int px, int py, int idx) {
        if (mode == 7 || mode == 6) {
            return false;
        }
        if (idx == 0) {
            return Engine.nearSegment(px, py, ball.posX, ball.posY,
                    pathX[0], pathY[0], 1792);
        }
        return Engine.nearSegment(px, py, pathX[idx - 1], pathY[idx - 1],
                pathX[idx], pathY[idx], 1792);
    }

    /**
     * Works on the projected screen coordinates of the ball, not its world coordinates.
     */
    public static final boolean inPitZone() {
        Engine.projectPoint(ball.posX, ball.posY, ball.posZ);
        int tx = Engine.projectedX;
        int ty = Engine.projectedY;
        if (tx >= 1645 && tx <= 1690 && ty >= 433 && ty <= 479) {
            int dx = tx - 1645;
            if (ty > 433) {
                if (dx * 0 < (ty - 433) * 45) {
                    return false;
                }
            } else if (ty < 479 && dx * 0 > (ty - 479) * 45) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Box beyond either goal line: |x| from 135168 to 143104 (a depth of 31 whole units), |y|
     * under 11520, and z under 11776.
     */
    public static final boolean isInGoal() {
        if (Math.abs(ball.posX) > 135168
                && Math.abs(ball.posX) < 143104
                && ball.posY > -11520
                && ball.posY < 11520
                && ball.posZ < 11776) {
            return true;
        }
        return false;
    }

    /**
     * The positive and negative halves use different tests. Only the positive half consults the
     * goal box and pit zone.
     */
    public static final boolean isBallInFront() {
        if (ball.posX > 0) {
            if (ball.posX > 135168 && ball.posZ <= 11776) {
                // Past the positive goal line and no higher than the goal, the ball does not count
                // as in front when it is in the goal box and outside the pit zone. Outside the
                // goal box, it does not count when y is under 11520.
                boolean behindGoal = isInGoal() ? !inPitZone() : ball.posY < 11520;
                if (behindGoal) {
                    return false;
                }
            }
            return true;
        }
        // On the negative half the ball counts only when it is beyond the goal box depth, above y
        // 11520 or higher than 11776.
        if (ball.posX < -143104 || ball.posY > 11520 || ball.posZ > 11776) {
            return true;
        }
        return false;
    }

    /**
     * Runs advance() five times on the live ball to fill pathX/pathY/pathZ, then restores
     * everything advance() can write, including the static recomputeLanding and ready flags. A new
     * field touched by advance() must join this save list, or prediction will disturb the real
     * motion.
     */
    public static final void predictPath() {
        int savedPosX = ball.posX;
        int savedPosY = ball.posY;
        int savedPosZ = ball.posZ;
        int savedVelX = ball.velX;
        int savedVelY = ball.velY;
        int savedVelZ = ball.velZ;
        int savedDragX = ball.dragX;
        int savedDragY = ball.dragY;
        int savedGravity = ball.gravity;
        boolean savedRecompute = Stage.recomputeLanding;
        boolean savedReady = Stage.ready;
        // Each iteration is one advance followed by the same move and ground floor that step
        // applies, so point i is the position i+1 ticks ahead with collisions ignored.
        for (int i = 0; i < 5; i++) {
            ball.advance();
            ball.posX += ball.velX;
            ball.posY += ball.velY;
            ball.posZ += ball.velZ;
            if (ball.posZ < 0) {
                ball.posZ = 0;
            }
            pathX[i] = ball.posX;
            pathY[i] = ball.posY;
            pathZ[i] = ball.posZ;
        }
        ball.posX = savedPosX;
        ball.posY = savedPosY;
        ball.posZ = savedPosZ;
        ball.velX = savedVelX;
        ball.velY = savedVelY;
        ball.velZ = savedVelZ;
        ball.dragX = savedDragX;
        ball.dragY = savedDragY;
        ball.gravity = savedGravity;
        Stage.recomputeLanding = savedRecompute;
        Stage.ready = savedReady;
    }

    /**
     * Puts the ball at rest on the ground at the given point in mode 6.
     */
    public static final void placeBall(int x, int y) {
        ball.posX = x;
        ball.posY = y;
        ball.posZ = 0;
        ball.velX = 0;
        ball.velY = 0;
        ball.velZ = 0;
        mode = 6;
    }

    /**
     * Before the deadline the ball keeps aiming at one step ahead of the leader over the frames
     * left. After it, the ball copies the leader's velocity and, in round state 0, sits at the
     * leader's step offset.
     */
    public static final void carryBall(Unit leader) {
        if (Engine.ticks < deadline) {
            // Positive here because ticks is still below the deadline.
            int frames = (int) (deadline - Engine.ticks);
            // The result is read back from Unit.stepX/stepY, an offset of 1792 along the leader's
            // heading.
            Unit.setVelocity(1792, leader.heading);
            aimAt(leader.posX + Unit.stepX + leader.velX,
                    leader.posY + Unit.stepY + leader.velY, frames);
            return;
        }
        ball.velX = leader.velX;
        ball.velY = leader.velY;
        ball.dragX = 0;
        ball.dragY = 0;
        Unit.setVelocity(1792, leader.heading);
        // Only game type 0 snaps the ball to the leader's step offset; other types keep only the
        // copied velocity.
        if (World.gameType == 0) {
            ball.posX = leader.posX + Unit.stepX;
            ball.posY = leader.posY + Unit.stepY;
        }
        mode = 7;
    }

    /**
     * Kicks the ball with a mode-0 pass toward a point offset from the unit by a step along its
     * velocity. The step length grows with speedSlow.
     */
    public static final void launch(Unit u) {
        // speedSlow 1024 is shifted left by 2, giving 4096. Values under 512 are used
        // unshifted.
        int dist = u.speedSlow << (u.speedSlow >> 9);
        int vx = u.velX;
        int vy = u.velY;
        Unit.setVelocityToward(dist, vx, vy);
        startMotion(0, u.posX + Unit.stepX, u.posY + Unit.stepY, 0);
    }

    /**
     * frames must be nonzero. Integer division can leave the ball short by up to frames-1 per axis.
     * With zero drag, mode 7 keeps horizontal speed constant.
     */
    public static final void aimAt(int tx, int ty, int frames) {
        deadline = Engine.ticks + frames;
        int dx = tx - ball.posX;
        int dy = ty - ball.posY;
        // Each axis divides evenly over the frames. For example, dx 1000 over 3 frames gives 333
        // per tick, which reaches 999.
        ball.velX = dx / frames;
        ball.velY = dy / frames;
        ball.gravity = 512;
        ball.dragX = 0;
        ball.dragY = 0;
        mode = 7;
    }

    /**
     * Sets the ball's target, direction, drag constants and launch velocity for a kick of the
     * given mode. A target equal to the ball's current x and y changes nothing, which also keeps
     * the division by dist below from seeing zero.
     */
    public static final void startMotion(int newMode, int tx, int ty, int tz) {
        if (tx == ball.posX && ty == ball.posY) {
            return;
        }
        // In mode 1 from the middle corridor, a target between 117504 and 140288 on either side is
        // pushed out to ±140288, past the goal line at 135168.
        if (newMode == 1
                && ball.posY > -26880 && ball.posY < 23296
                && ty > -26880 && ty < 23296
                && ball.posX > -92416 && ball.posX < 92416) {
            if (tx > 117504 && tx < 140288) {
                tx = 140288;
            }
            if (tx < -117504 && tx > -140288) {
                tx = -140288;
            }
        }
        ball.targetX = tx;
        ball.targetY = ty;
        int dx = tx - ball.posX;
        int dy = ty - ball.posY;
        int dist;
        if (newMode == 0 || newMode == 1) {
            dist = Engine.length(dx, dy);
        } else {
            dist = Engine.distance(dx, dy);
        }
        // For dx 3000 and dy 4000 with dist 5000, dirX is 153 and dirY is 204.
        Stage.dirX = (dx << 8) / dist;
        Stage.dirY = (dy << 8) / dist;
        // All launches start unready with no pending recompute. Modes 2, 4 and 5 set ready again
        // below, and mode 0 waits for the line-crossing test in step.
        recomputeLanding = false;
        ready = false;
        mode = newMode;
        switch (mode) {
            case 1: {
                // Gravity falls linearly with distance: 256 at dist 30720, 128 at dist 122880,
                // and stops at 64 (dist 168960), so that a long lob still comes down.
                ball.gravity = Math.max(64, 256 - 128 * (dist - 30720) / 92160);
                groundDrag = 64;
                airDrag = 64;
                // The vertical launch speed mixes a term for the height difference to tz with a
                // gravity term, so the ball comes down at the target's height.
                int speed = Engine.sqrtFixed(8 * dist * airDrag / 3 >> 8);
                ball.velX = Stage.dirX * speed >> 8;
                ball.velY = Stage.dirY * speed >> 8;
                int heightTerm = 8 * airDrag * airDrag
                        * (tz - ball.posZ >> 8);
                int gravityTerm = ball.gravity * (speed * speed >> 8);
                int divisor = 4 * (airDrag * speed >> 8);
                ball.velZ = (heightTerm + gravityTerm) / divisor;
                // Lifting a grounded ball to z 1 makes the first computeDrag use airDrag instead
                // of groundDrag.
                if (ball.posZ == 0) {
                    ball.posZ = 1;
                } else {
                    // A ball already in the air loses an eighth of its vertical speed, so 800
                    // becomes 700.
                    ball.velZ -= ball.velZ >> 3;
                }
                break;
            }
            case 2: {
                // A shot aimed inside the goal mouth (the y and height limits of isInGoal) awards
                // 20 to the last holder's side, so lastHolder must be set by then.
                if (ty >= -11520 && ty <= 11520
                        && tz <= 11776) {
                    Unit.lastHolder.side.award(20);
                }
                ball.gravity = 128;
                groundDrag = 128;
                airDrag = 192;
                if (dist > 40960) {
                    // Long shots lose a quarter of their distance, so 81920 becomes 61440.
                    // Distances of 40960 or less are used whole.
                    dist -= dist >> 2;
                }
                int speed = Engine.sqrtFixed(32 * dist * airDrag / 7 >> 8);
                ball.velX = Stage.dirX * speed >> 8;
                ball.velY = Stage.dirY * speed >> 8;
                // At equal height the upward speed comes from gravity alone. Otherwise the height
                // term sets the sign, which is flipped when the target is above the ball.
                if (ball.posZ == tz) {
                    ball.velZ = ball.gravity
                            * speed / airDrag >> 3;
                } else {
                    int gravityTerm = ball.gravity * (speed * speed >> 8);
                    int divisor = 4 * (airDrag * speed >> 8);
                    int heightTerm = 8 * airDrag * airDrag
                            * (ball.posZ - tz >> 8);
                    ball.velZ = (heightTerm - gravityTerm) / divisor;
                    if (ball.posZ < tz) {
                        ball.velZ = -ball.velZ;
                    }
                }
                if (ball.posZ == 0) {
                    ball.posZ = 1;
                }
                ready = true;
                break;
            }
            case 3:
            case 6:
            case 7:
            default:
                break;
            // Chooses the horizontal speed v that covers dist in t ticks while drag removes
            // airDrag each tick: v = (airDrag*t*t + 2*dist)/(2*t). With gravity 256, t is 8, so
            // dist 25600 gives (5120 + 51200)/16 = 3520.
            case 4: {
                ball.gravity = 256;
                groundDrag = 64;
                airDrag = 80;
                int t = 2048 / ball.gravity;
                int numer = airDrag * t * t + 2 * dist;
                int denom = 2 * t;
                int speed = numer / denom;
                ball.velX = Stage.dirX * speed >> 8;
                ball.velY = Stage.dirY * speed >> 8;
                // The vertical speed is fixed at 1024, independent of distance.
                ball.velZ = 1024;
                ready = true;
                break;
            }
            case 0:
            case 5: {
                ball.gravity = 208;
                groundDrag = 128;
                airDrag = 144;
                if (newMode == 0) {
                    // A pass is aimed 8192 beyond the target distance.
                    dist += 8192;
                }
                int speed = Engine.sqrtFixed(dist * airDrag >> 7);
                ball.velX = Stage.dirX * speed >> 8;
                ball.velY = Stage.dirY * speed >> 8;
                // The ball rises with a quarter of its horizontal speed.
                ball.velZ = speed >> 2;
                if (ball.posZ == 0) {
                    ball.posZ = 1;
                }
                // Mode 5 is ready at once; mode 0 stays unready until it crosses the target line.
                ready = newMode == 5;
                break;
            }
        }
    }

    /**
     * Deflects the ball off a unit. Headings other than 0 and 4 reflect along X with extra sign
     * handling, and headings 0 and 4 reflect along Y. The direction is then recomputed and a
     * random upward speed is added.
     */
    public static final void bounceBall(Unit refUnit) {
        // The bounce keeps 0x70/256 (about 44%) of the speed for slot 0 and 0x60/256 (37.5%)
        // otherwise. Facing 0 and 4 reflect on Y, other facings on X.
        int keep = refUnit.slot == 0 ? 0x70 : 0x60;
        if (refUnit.heading != 0 && refUnit.heading != 4) {
            rebound(3, refUnit.posX >> 8, keep);
            if (ball.posY != 15) {
                // The ball is held 3840 inside the goal line at either end.
                if (ball.posX > 131328) {
                    ball.posX = 131328;
                }
                if (ball.posX < -131328) {
                    ball.posX = -131328;
                }
                // When X dominates, the components swap and the final signs give velX the sign of
                // posX and velY the sign of posY. For example, at posX 100000 the swapped velX of
                // -100 ends as 100.
                if (Math.abs(ball.velX) > Math.abs(ball.velY)) {
                    int t = ball.velY;
                    ball.velY = ball.velX;
                    ball.velX = t;
                    if (ball.posX > 0) {
                        ball.velX = ball.velX > 0 ? -ball.velX : ball.velX;
                    } else {
                        ball.velX = ball.velX > 0 ? ball.velX : -ball.velX;
                    }
                    if (ball.posY > 0) {
                        ball.velY = ball.velY > 0 ? -ball.velY : ball.velY;
                    } else {
                        ball.velY = ball.velY > 0 ? ball.velY : -ball.velY;
                    }
                    ball.velX = -ball.velX;
                    ball.velY = -ball.velY;
                } else {
                    // After rebound already flipped velX, negating both leaves velX with its
                    // original sign and reverses velY.
                    ball.velX = -ball.velX;
                    ball.velY = -ball.velY;
                }
            }
        } else {
            rebound(2, refUnit.posY >> 8, keep);
        }
        int speed = Engine.distance(ball.velX, ball.velY);
        Stage.dirX = 0;
        Stage.dirY = 0;
        if (speed != 0) {
            Stage.dirX = (ball.velX << 8) / speed;
            Stage.dirY = (ball.velY << 8) / speed;
        }
        // For a speed of 1000 the upward speed is a value from randomRange(500, 1000), halved.
        ball.velZ = Engine.randomRange(speed >> 1, speed) >> 1;
    }

    /**
     * Reverses the velocity on one axis (1 is Z, 2 is Y, 3 is X), scales all three by strength/256
     * and switches to mode 3. Strength 256 keeps full speed and 128 halves it.
     */
    public static final void rebound(int axis, int source, int strength) {
        ball.gravity = 192;
        groundDrag = 64;
        airDrag = 80;
        switch (axis) {
            case 1:
                ball.velZ = -ball.velZ;
                break;
            case 2:
                ball.velY = -ball.velY;
                break;
            case 3:
                ball.velX = -ball.velX;
                break;
        }
        ball.velX = ball.velX * strength >> 8;
        ball.velY = ball.velY * strength >> 8;
        ball.velZ = ball.velZ * strength >> 8;
        int speed = Engine.distance(ball.velX, ball.velY);
        if (speed != 0) {
            Stage.dirX = (ball.velX << 8) / speed;
            Stage.dirY = (ball.velY << 8) / speed;
        } else {
            // A stopped ball gets a fixed diagonal direction, so later drag still has a direction
            // to work along.
            Stage.dirX = 16;
            Stage.dirY = 16;
        }
        // Mode 3 with recomputeLanding set makes the next tick recompute the landing point.
        mode = 3;
        recomputeLanding = true;
        ready = true;
    }

    /**
     * yTop is the upper bound and yBottom the lower one: py must lie between them.
     */
    public static final boolean inRect(int px, int py, int xMin, int xMax, int yTop, int yBottom) {
        return px >= xMin && px <= xMax && py <= yTop && py >= yBottom;
    }

    /**
     * Tests whether the next step (position plus velocity, z floored at 0) crosses the plane at
     * the given coordinate on one axis. Axis 1 is a Z plane with U=X and V=Y, axis 2 a Y plane
     * with U=X and V=Z, axis 3 an X plane with U=Y and V=Z. On a hit inside the rectangle it
     * places the object one sub-unit from the contact point and returns true. Velocity is left
     * unchanged, so callers follow a hit with rebound.
     */
    public final boolean bounceOff(int axis, int plane, int xMin, int xMax, int yTop, int yBottom) {
        int prevU, prevV, prevW, nextU, nextV, nextW;
        if (axis == 1) {
            prevU = posX;
            prevV = posY;
            prevW = posZ;
            nextU = posX + velX;
            nextV = posY + velY;
            nextW = posZ + velZ;
            if (nextW < 0) {
                nextW = 0;
            }
        } else if (axis == 2) {
            prevU = posX;
            prevV = posZ;
            prevW = posY;
            nextU = posX + velX;
            nextV = posZ + velZ;
            nextW = posY + velY;
            if (nextV < 0) {
                nextV = 0;
            }
        } else {
            prevU = posY;
            prevV = posZ;
            prevW = posX;
            nextU = posY + velY;
            nextV = posZ + velZ;
            nextW = posX + velX;
            if (nextV < 0) {
                nextV = 0;
            }
        }
        // The crossing is strict on the previous side and inclusive on the next, so a step that
        // ends exactly on the plane counts. A step starting on the plane does not.
        boolean crossed = (prevW < plane && nextW >= plane) || (prevW > plane && nextW <= plane);
        if (!crossed) {
            return false;
        }
        int frac = (nextW - plane);
        int denom = (nextW - prevW);
        // Interpolates the contact point in whole units (shifted down 8) so the products stay
        // small, then scales back. Because of the crossing test, denom is never zero. For prevW 0,
        // nextW 1024 and plane 256, the previous point gets weight 768/1024.
        int hitU = ((prevU >> 8) * frac + (nextU >> 8) * (plane - prevW)) / denom << 8;
        int hitV = ((prevV >> 8) * frac + (nextV >> 8) * (plane - prevW)) / denom << 8;
        if (!inRect(hitU, hitV, xMin, xMax, yTop, yBottom)) {
            return false;
        }
        // The object moves to one sub-unit from the contact point, on the side it stood on before
        // the move.
        if (axis == 1) {
            posX = (posX < hitU) ? hitU - 1 : hitU + 1;
            posY = (posY < hitV) ? hitV - 1 : hitV + 1;
            posZ = (posZ < plane) ? plane - 1 : plane + 1;
        } else if (axis == 2) {
            posX = (posX < hitU) ? hitU - 1 : hitU + 1;
            posZ = (posZ < hitV) ? hitV - 1 : hitV + 1;
            ball.posY = (posY < plane) ? plane - 1 : plane + 1;
        } else {
            posY = (posY < hitU) ? hitU - 1 : hitU + 1;
            posZ = (posZ < hitV) ? hitV - 1 : hitV + 1;
            ball.posX = (posX < plane) ? plane - 1 : plane + 1;
        }
        return true;
    }

    /**
     * Resolves repeated contacts with the goal frame and net at the positive end. A ball at
     * negative x is mirrored first and mirrored back afterwards.
     */
    public final void collideWithGoal() {
        boolean mirrored = posX < 0;
        // Only posX, velX, dirX and pathX[0] are mirrored; the mirroring must stay symmetric with
        // the restore at the end.
        if (mirrored) {
            velX = -velX;
            posX = -posX;
            dirX = -dirX;
            pathX[0] = -pathX[0];
        }
        int backNetX = 143104;
        // Runs near the goal (x over 118784) while the ball is beyond the line or moving outward.
        // Every hit changes the velocity and retests from the top, and the loop exits only when no
        // surface is hit.
        while (posX > 118784 && (posX >= 135168 || velX >= 0)) {
            // Roof of the net at height 11776: the ball keeps a quarter of its speed when moving
            // up into it, and full speed otherwise.
            if (bounceOff(1, 11776, 136192, backNetX, 11520, -11520)) {
                if (velZ > 0) {
                    rebound(1, 46, 64);
                    continue;
                }
                rebound(1, 46, 256);
                continue;
            }
            // Side nets at y ±11520 keep a quarter of the speed.
            if (bounceOff(2, -11520, 136192, backNetX, 11776, 0)) {
                rebound(2, -45, 64);
                continue;
            }
            if (bounceOff(2, 11520, 136192, backNetX, 11776, 0)) {
                rebound(2, 45, 64);
                continue;
            }
            // The back net at 143104 keeps an eighth.
            if (bounceOff(3, backNetX, -11520, 11520, 11776, 0)) {
                rebound(3, backNetX, 32);
                continue;
            }
            // Crossbar at the goal line between heights 10752 and 12800, hit only while moving
            // outward. After halving, the speed is split at random between X and Z.
            if (velX > 0 && bounceOff(3, 135168, -11520, 11520, 12800, 10752)) {
                rebound(3, 0x210, 128);
                int speed = Engine.distance(velX, velZ);
                if (Engine.randomRange(0, 1) == 0) {
                    velX = Engine.randomRange(velX, velX >> 1);
                } else {
                    velX = Engine.randomRange(-velX, velX >> 1);
                }
                velZ = speed - Math.abs(velX);
                if (Engine.randomRange(0, 1) == 0) {
                    velZ = -velZ;
                }
                Unit.setVelocityToward(256, ball.velX, ball.velY);
                dirX = Unit.stepX;
                dirY = Unit.stepY;
                // If the next step would leave the ball at or before whole unit 0x210 (the goal
                // line), it is placed at 135424, one whole unit past the line.
                if (velX > 0 && (posX + ball.velX >> 8) <= 0x210) {
                    posX = 135424;
                }
                Engine.playSound(0);
                continue;
            }
            // Posts at the goal line span |y| 10496 to 12544. With no outward movement, or no post
            // hit, the loop ends.
            if (velX <= 0 || !bounceOff(3, 135168, -12544, -10496, 11776, 0)
                    && !bounceOff(3, 135168, 10496, 12544, 11776, 0)) {
                break;
            }
            rebound(3, 0x210, 128);
            int speed = Engine.distance(velX, velY);
            if (Engine.randomRange(0, 1) == 0) {
                velX = Engine.randomRange(velX, velX >> 1);
            } else {
                velX = Engine.randomRange(-velX, velX >> 1);
            }
            // As with the crossbar, the speed is split at random between X and Y instead of X and
            // Z.
            velY = speed - Math.abs(velX);
            if (Engine.randomRange(0, 1) == 0) {
                velY = -velY;
            }
            Unit.setVelocityToward(256, ball.velX, ball.velY);
            dirX = Unit.stepX;
            dirY = Unit.stepY;
            if (velX > 0 && (posX + ball.velX >> 8) <= 0x210) {
                posX = 135424;
            }
            Engine.playSound(0);
        }
        if (mirrored) {
            velX = -velX;
            posX = -posX;
            dirX = -dirX;
            pathX[0] = -pathX[0];
        }
    }

    /**
     * Tall walls beyond each side line, up to height 35840. They are tested only while the ball
     * moves outward past the side line, and a hit halves the speed.
     */
    final void checkFarWalls() {
        if (velY > 0 && posY > 86016
                && bounceOff(2, 98816, -159488, 159744, 35840, 0)) {
            rebound(2, 386, 128);
        } else if (velY < 0 && posY < -86016
                && bounceOff(2, -97280, -159488, 159744, 35840, 0)) {
            rebound(2, -380, 128);
        }
    }

    /**
     * Low barriers up to height 3840. There are two rows past the positive side line, two short
     * segments on each side of x 0 past the negative side line (a gap between -14080 and 14336),
     * and four segments at each end at x ±137728. At most one hit is resolved per call.
     */
    final void checkLowWalls() {
        if (posY > 86016) {
            if (bounceOff(2, 90112, -136704, 136960, 3840, 0)) {
                rebound(2, 352, 128);
                return;
            }
            if (bounceOff(2, 93952, -136704, 136960, 3840, 0)) {
                rebound(2, 367, 128);
                return;
            }
        }
        if (posY < -86016) {
            if (bounceOff(2, -93440, -116736, -14080, 3840, 0)) {
                rebound(2, -365, 128);
                return;
            }
            if (bounceOff(2, -89600, -116736, -14080, 3840, 0)) {
                rebound(2, -350, 128);
                return;
            }
        }
        if (posY < -86016) {
            if (bounceOff(2, -93440, 14336, 116992, 3840, 0)) {
                rebound(2, -365, 128);
                return;
            }
            if (bounceOff(2, -89600, 14336, 116992, 3840, 0)) {
                rebound(2, -350, 128);
                return;
            }
        }
        if (posX < -135168 && bounceOff(3, -137728, -79616, -64768, 3840, 0)) {
            rebound(3, -1, 128);
        } else if (posX < -135168 && bounceOff(3, -137728, -56320, -41728, 3840, 0)) {
            rebound(3, -1, 128);
        } else if (posX < -135168 && bounceOff(3, -137728, 37632, 52224, 3840, 0)) {
            rebound(3, -1, 128);
        } else if (posX < -135168 && bounceOff(3, -137728, 60160, 75008, 3840, 0)) {
            rebound(3, -1, 128);
        } else if (posX > 135168 && bounceOff(3, 137728, -79616, -64768, 3840, 0)) {
            rebound(3, -1, 128);
        } else if (posX > 135168 && bounceOff(3, 137728, -56320, -41728, 3840, 0)) {
            rebound(3, -1, 128);
        } else if (posX > 135168 && bounceOff(3, 137728, 37632, 52224, 3840, 0)) {
            rebound(3, -1, 128);
        } else if (posX > 135168 && bounceOff(3, 137728, 60160, 75008, 3840, 0)) {
            rebound(3, -1, 128);
        }
    }

    /**
     * The goal is checked before the side walls and low barriers, so a goal-frame bounce changes
     * the velocity that those tests use.
     */
    public final void resolveCollisions() {
        collideWithGoal();
        checkFarWalls();
        checkLowWalls();
    }

    /**
     * Deceleration per tick. Fast motion (speed over 1024), mode 1 before ready, and mode 5 use
     * groundDrag on the ground and airDrag in the air, scaled by 0.6 in mode 2 once past the
     * target's x. Slow motion uses 24 in mode 4 and 32 otherwise. At 45 degrees (dir 181) an accel
     * of 32 gives drag 22 per axis.
     */
    public final void computeDrag() {
        int speed = Engine.distance(velX, velY);
        int accel;
        if (speed > 1024 || mode == 1 && !ready || mode == 5) {
            if (posZ <= 0) {
                accel = groundDrag;
            } else {
                accel = airDrag;
            }
            if (mode == 2 && Math.abs(posX) > Math.abs(targetX)) {
                // For example, a ground drag of 128 becomes 76 in this case.
                accel = accel * 6 / 10;
            }
        } else if (mode == 4) {
            accel = 24;
        } else {
            accel = 32;
        }
        dragX = clampDrag(dirX * accel >> 8);
        dragY = clampDrag(dirY * accel >> 8);
    }

    /**
     * Unready modes 0 and 1 get no minimum. Otherwise small drag is raised to 16 (12 in mode 4)
     * with its sign, and zero becomes 16.
     */
    public static final int clampDrag(int v) {
        if (!ready && (mode == 1 || mode == 0)) {
            return v;
        }
        if (mode == 4) {
            if (v >= 0 && v < 12) {
                return 12;
            }
            if (v < 0 && v > -12) {
                return -12;
            }
        } else {
            if (v >= 0 && v < 16) {
                return 16;
            }
            if (v < 0 && v > -16) {
                return -16;
            }
        }
        return v;
    }

    /**
     * Subtracts drag while the velocity is still beyond the drag in its direction of travel, and
     * otherwise stops that axis. With dirX positive, velX 40 and dragX 16 go to 24, then 8, then
     * 0. An axis with zero direction stops at once.
     */
    public final void applyFriction() {
        if ((dirX < 0 || velX > dragX) && (dirX > 0 || velX < dragX)) {
            velX -= dragX;
        } else {
            velX = 0;
        }
        if ((dirY < 0 || velY > dragY) && (dirY > 0 || velY < dragY)) {
            velY -= dragY;
        } else {
            velY = 0;
        }
    }

    /**
     * Finds the landing point for the target by running the ball forward until it reaches the
     * ground, then restores position and velocity.
     */
    public final void simulateFlight() {
        // A mode-0 pass, or a ball resting on the ground, takes the fifth predicted point instead.
        if (mode == 0 || posZ <= 0 && velZ == 0) {
            targetX = pathX[4];
            targetY = pathY[4];
        } else {
            int savedPosX = posX;
            int savedPosY = posY;
            int savedPosZ = posZ;
            int savedVelX = velX;
            int savedVelY = velY;
            int savedVelZ = velZ;
            posX += velX;
            posY += velY;
            posZ += velZ;
            // The first simulated tick uses unclamped air drag; computeDrag replaces it on later
            // ticks.
            dragX = dirX * airDrag >> 8;
            dragY = dirY * airDrag >> 8;
            // The simulation applies gravity and drag only, with no collisions or ground bounce.
            while (posZ > 0) {
                velZ -= gravity;
                computeDrag();
                applyFriction();
                posX += velX;
                posY += velY;
                posZ += velZ;
            }
            targetX = posX;
            targetY = posY;
            posX = savedPosX;
            posY = savedPosY;
            posZ = savedPosZ;
            velX = savedVelX;
            velY = savedVelY;
            velZ = savedVelZ;
        }
        // Clearing recomputeLanding makes the landing point recompute only when something sets it
        // again.
        recomputeLanding = false;
    }

    /**
     * Handles ground contact, then gravity, then drag. An impact faster than -768 bounces with
     * half the vertical speed, so -1024 becomes 512. Outside modes 0 and 5 that bounce also adds
     * velZ/8 along the direction of travel (a dirX of 256 adds 64 to velX) and sets
     * recomputeLanding so the landing point is recomputed. A slower impact stops vertical motion.
     */
    public final void advance() {
        if (velZ < 0 && posZ <= 0) {
            if (velZ < -768) {
                velZ = -(velZ >> 1);
                if (mode != 0 && mode != 5) {
                    int t = velZ >> 3;
                    velX += dirX * t >> 8;
                    velY += dirY * t >> 8;
                    ready = true;
                    recomputeLanding = true;
                }
            } else {
                posZ = 0;
                velZ = 0;
                if (mode != 0 && mode != 5) {
                    recomputeLanding = true;
                }
            }
        } else if (posZ != 0 || velZ != 0) {
            velZ -= gravity;
        }
        computeDrag();
        applyFriction();
    }

    /**
     * Per-tick driver for the ball's motion modes. Modes 0 to 5 run collisions and physics, mode
     * 6 is at rest, and mode 7 coasts under plain drag and gravity. All three velocities reaching
     * zero drops any moving mode to 6.
     */
    public final void updatePhysics() {
        switch (mode) {
            case 0:
                if (ready) {
                    tickCounter++;
                    // Every fifth ready tick in mode 0, a predicted end more than 1792 from the
                    // target sets recomputeLanding, which triggers simulateFlight.
                    if (tickCounter == 5) {
                        if (!recomputeLanding && Engine.distance(targetX - pathX[4], targetY - pathY[4])
                                > 1792) {
                            recomputeLanding = true;
                        }
                        tickCounter = 0;
                    }
                }
                // fall through
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // Collisions run before advance, so a bounce's new velocity and direction are what
                // drag acts on this tick.
                resolveCollisions();
                advance();
                if (recomputeLanding) {
                    simulateFlight();
                }
                if (velX == 0 && velY == 0 && velZ == 0) {
                    posZ = 0;
                    mode = 6;
                }
                break;
            case 6:
                // At rest the target follows the ball.
                targetX = posX;
                targetY = posY;
                break;
            case 7:
                // Drag is removed only while it does not flip the velocity's sign. velX 30 with
                // drag 16 becomes 14, then 0. Zero drag, as set by aimAt and carryBall, leaves
                // speed unchanged.
                if ((velX - dragX) * dragX >= 0) {
                    velX -= dragX;
                } else {
                    velX = 0;
                }
                if ((velY - dragY) * dragY >= 0) {
                    velY -= dragY;
                } else {
                    velY = 0;
                }
                // Gravity acts only above the ground, and touching the ground stops vertical
                // motion with no bounce.
                if (posZ > 0) {
                    velZ -= gravity;
                } else {
                    velZ = 0;
                }
                if (velX == 0 && velY == 0 && velZ == 0) {
                    posZ = 0;
                    mode = 6;
                }
                break;
        }
    }

    /**
     * Builds both teams, reads the entity count as an unsigned short, then reads one record per
     * entity and gives it its role from its type and order.
     */
    public static final void loadEntities(DataInputStream in) throws Exception {
        // Team 0 is homeTeam and team 1 is awayTeam; later code indexes teams by these numbers.
        World.teams = new World[2];
        World.homeTeam = new World();
        World.awayTeam = new World();
        World.teams[0] = World.homeTeam;
        World.teams[1] = World.awayTeam;
        entityCount = in.readUnsignedShort();
        entities = new Stage[entityCount];
        drawList = new Stage[entityCount];
        int unitIdx = 0;
        int teamIdx = 0;
        int type4Idx = 0;
        int type5Idx = 0;
        for (int i = 0; i < entityCount; i++) {
            // Each record is: two skipped bytes, the type, the animation state, a flags byte (bit
            // 0 flipX, bit 1 flipY), one skipped byte, then six signed shorts.
            in.skipBytes(2);
            int type = in.readUnsignedByte();
            Stage obj;
            if (type == 1 || type == 0) {
                obj = new Unit();
            } else {
                obj = new Stage();
            }
            entities[i] = obj;
            switch (type) {
                default:
                    break;
                case 0:
                    // The first ten type-0 records fill team A slots 1 to 10, the next ten fill
                    // team B slots 1 to 10, and any later ones overwrite extraUnit.
                    if (unitIdx < 10) {
                        obj.kind = 12;
                        World.homeTeam.units[unitIdx + 1] = (Unit) obj;
                    } else if (unitIdx < 20) {
                        obj.kind = 12;
                        World.awayTeam.units[unitIdx - 9] = (Unit) obj;
                    } else {
                        extraUnit = (Unit) obj;
                    }
                    unitIdx++;
                    break;
                case 1:
                    obj.kind = 12;
                    // Type-1 records fill slot 0 of team 0 and then team 1. A third one would
                    // index past the two-element teams array and throw.
                    World.teams[teamIdx].units[0] = (Unit) obj;
                    teamIdx++;
                    break;
                case 2:
                    obj.kind = 12;
                    // If several type-2 records occur, the last one becomes the ball.
                    ball = obj;
                    break;
                case 3:
                    obj.kind = 5;
                    break;
                case 4:
                    // Type-4 roles depend on file order: first selectionCursor, second
                    // receiverCursor, third ballShadow, fourth extraMarker.
                    if (type4Idx == 0) {
                        selectionCursor = obj;
                    } else if (type4Idx == 1) {
                        receiverCursor = obj;
                    } else {
                        if (type4Idx == 2) {
                            ballShadow = obj;
                        } else if (type4Idx == 3) {
                            extraMarker = obj;
                            obj.kind = 5;
                        }
                    }
                    obj.loop = true;
                    type4Idx++;
                    break;
                case 5:
                    if (type5Idx == 0) {
                        firstType5 = obj;
                    }
                    type5Idx++;
                    break;
            }
            obj.index = i;
            obj.entityType = type;
            obj.state = in.readUnsignedByte();
            int flags = in.readUnsignedByte();
            obj.flipX = (flags & 1) != 0;
            obj.flipY = (flags & 2) != 0;
            in.skipBytes(1);
            obj.posX = in.readShort();
            obj.posY = in.readShort();
            // The box corners are read as absolute coordinates and stored relative to the
            // position. For example, posX 100 with a left edge of 92 gives boxLeft -8.
            obj.boxLeft = in.readShort() - obj.posX;
            obj.boxTop = in.readShort() - obj.posY;
            obj.boxRight = in.readShort() - obj.posX;
            obj.boxBottom = in.readShort() - obj.posY;
            // Objects other than kind 12 are never reprojected, so the position read here also
            // serves as their fixed screen position.
            if (obj.kind != 12) {
                obj.screenX = obj.posX;
                obj.screenY = obj.posY;
            }
        }
        // Slots are set up only after all records are read, so every unit read from the file is
        // already in place.
        World.homeTeam.initSlot(0);
        World.awayTeam.initSlot(1);
    }
}
