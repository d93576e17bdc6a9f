/*
 * Advances players, ball and camera each frame with a simple velocity step and circle collisions.
 * update skips paused and intro frames and moves both players before the ball, so ball contacts
 * see this frame's player positions and velocities, then scrolls the camera after the ball. Each
 * collision pushes an entity out of overlap, adjusts its velocity and reports a hit, which the
 * callers turn into engine events for ground, net and player contacts. The scratch vectors are
 * shared by all helpers, and load places the net tip from the state before update uses it.
 */
package org.fenlarix.madvolley.game;

import android.content.Context;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.beans.Ball;
import org.fenlarix.madvolley.beans.Entity;
import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.beans.Player;
import org.fenlarix.madvolley.core.Component;
import org.fenlarix.madvolley.core.Updatable;
import org.fenlarix.madvolley.util.Vector2D;

public class GamePhysics extends Component<GameState> implements Updatable {

	/**
	 * Holds the position before the step, so motion becomes the displacement of this frame.
	 */
	final private Vector2D move = new Vector2D();
	final private Vector2D posD = new Vector2D();
	final private Vector2D posS = new Vector2D();
	final private Vector2D diff = new Vector2D();
	final private Vector2D result = new Vector2D();
	final private Vector2D forceD = new Vector2D();
	final private Vector2D forceS = new Vector2D();
	/**
	 * A fixed circle at x 0 marking the top of the net.
	 */
	private final Entity netTip = new Entity();

	@Override
	public void load(Context context) {
		netTip.position.set(0.0f, state().netTipY);
		netTip.radius = state().netTipRadius;
	}

	@Override
	public void update() {
		GameState state = state();
		if (state.paused || state.logic == Constants.LOGIC_GAME_INTRO) {
			return;
		}

		updatePlayer(state, state.player1);
		updatePlayer(state, state.player2);
		updateBall(state, state.ball);
		updateCamera(state);
	}

	private void updatePlayer(GameState state, Player player) {
		move.set(player.position);
		moveEntity(state, player);
		// Players stay inside the outer walls and outside the net's half-width, so each stays on
		// its own side.
		collideWall(player, state.wall, Constants.INSIDE, false);
		collideWall(player, state.netTipRadius, Constants.OUTSIDE, false);
		boolean collidedGround = collideGround(state, player, false);

		// Motion is new minus old position; from (10, 50) to (12, 48) it is (2, -2).
		player.motion.set(move.sub(player.position).scale(-1.0f));

		// The 0.1 threshold keeps a player resting on the ground from firing the event every
		// frame.
		if (collidedGround && Math.abs(player.motion.y) > 0.1f) {
			engine().fireEvent(Constants.EVENT_INGAME_PLAYER_HITS_GROUND);
		}
	}

	private void updateBall(GameState state, Ball ball) {
		move.set(ball.position);

		// At kickoff or while sticky the ball does not move, but contacts below still run, so a
		// player can still hit it.
		if (state.logic != Constants.LOGIC_GAME_KICKOFF && !ball.sticky)
			moveEntity(state, ball);

		// if in game or kickoff...
		if (state.logic == Constants.LOGIC_GAME_KICKOFF || state.logic == Constants.LOGIC_GAME_RUNNING) {
			if (collideEntities(ball, state.player1)) {
				state.lastContact = Constants.PLAYER_1;
				engine().fireEvent(Constants.EVENT_INGAME_PLAYER_HITS_BALL);
			}
			if (collideEntities(ball, state.player2)) {
				state.lastContact = Constants.PLAYER_2;
				engine().fireEvent(Constants.EVENT_INGAME_PLAYER_HITS_BALL);
			}
		}

		collideWall(ball, state.wall, Constants.INSIDE, true);

		if (collideBallNet(ball))
			engine().fireEvent(Constants.EVENT_INGAME_BALL_HITS_NET);

		if (collideGround(state, ball, true))
			engine().fireEvent(Constants.EVENT_INGAME_BALL_HITS_GROUND);

		ball.motion.set(move.sub(ball.position).scale(-1.0f));
		// Spin angle grows by 4 per unit of horizontal motion.
		ball.ancle += ball.motion.x * 4.0f;
	}

	private void updateCamera(GameState state) {
		// E.g. ball x 40 with factor 0.5 gives camera x -20.
		state.camera.x = -state.ball.position.x * state.cameraScrollFactor;
	}

	private boolean collideBallNet(Ball ball) {
		boolean collided = false;

		// The net's sides count only when the ball is at or below the tip's height; above it only
		// the round tip can be hit.
		if (ball.position.y >= netTip.position.y)
			collided = collideWall(ball, netTip.radius, Constants.OUTSIDE, true);

		if (collideEntities(ball, netTip))
			collided = true;

		return collided;
	}

	private boolean collideEntities(Entity dynamic, Entity staticEntity) {
		posD.set(dynamic.position).add(dynamic.center);
		posS.set(staticEntity.position).add(staticEntity.center);
		diff.set(posD).sub(posS);

		float len = diff.length();
		float radSum = dynamic.radius + staticEntity.radius;

		// The len > 0 test avoids dividing by zero when centers coincide.
		if (len < radSum && len > 0.0f) {
			diff.scale(1.0f / len);
			// Places the dynamic entity 1.01 times the radius sum from the static one along the
			// normal, leaving a small gap.
			dynamic.position.set(diff).scale(1.01f * radSum).add(posS).sub(
					dynamic.center);

			// The new velocity sums each entity's velocity mirrored about the contact normal, each
			// weighted by its normal component clamped to [-1, 1]. A zero sum keeps the old
			// velocity.
			Vector2D.mirrorPointOnLine(Vector2D.ZERO, diff, dynamic.velocity,
					forceD);

			forceD.invert();
			result.zero();
			result.add(forceD.scale(clamp(diff.dot(forceD))));
			Vector2D.mirrorPointOnLine(Vector2D.ZERO, diff,
					staticEntity.velocity, forceS);
			result.add(forceS.scale(clamp(diff.dot(forceS))));

			if (!result.isZero())
				dynamic.velocity.set(result);

			return true;
		}

		return false;
	}

	private boolean collideGround(GameState state, Entity entity, boolean bounce) {
		boolean collided = false;
		// Distance from position to the entity's bottom, floored at 0.
		float offset = entity.radius + entity.center.y;
		if (offset < 0)
			offset = 0;

		float ground = state.ground - offset;

		if (entity.position.y > ground) {
			if (bounce) {
				// Pushed back 1.01 times the overlap, ending just above ground; elasticities 0.8
				// and 0.6 average 0.7, so vy 10 becomes -7.
				entity.position.y -= 1.01f * (entity.position.y - ground);
				entity.velocity.y = -entity.velocity.y
						* ((entity.elasticity + state.groundElasticity) / 2.0f);
			} else {
				entity.position.y = ground;
				entity.velocity.y = 0.0f;
			}
			collided = true;
		}

		// Friction applies within 0.1 of the ground, so rolling or sliding entities slow down too.
		if (entity.position.y > ground - 0.1f) {
			entity.velocity.x *= entity.friction;
			collided = true;
		}

		return collided;
	}

	private boolean collideWall(Entity entity, float wall, int wallType,
			boolean bounce) {
		boolean left = wallType == Constants.INSIDE;

		boolean collided = false;
		float abspos = Math.abs(entity.position.x);
		// The limit is wall minus radius inside and wall plus radius outside; wall 100 and radius
		// 10 give 90 or 110.
		float pos = (left ? -1 : 1) * entity.radius + wall;

		// INSIDE is an outer wall keeping the entity inside ±wall; OUTSIDE is the net, keeping it
		// outside ±wall.
		if (left ? abspos > pos : abspos < pos) {
			// Snaps to the limit on the entity's own side; an entity at exactly x 0 goes to the
			// negative side.
			entity.position.x = entity.position.x > 0.0f ? pos : -pos;
			entity.velocity.x = bounce ? -entity.velocity.x
					* entity.elasticity : 0.0f;
			collided = true;
		}

		return collided;
	}

	private void moveEntity(GameState state, Entity entity) {
		entity.velocity.y += state.gravity;

		float vel = entity.velocity.length();
		// Speed is capped only for a positive maxSpeed; speed 20 with max 15 scales by 0.75.
		if (entity.maxSpeed > 0.0f && vel > entity.maxSpeed) {
			entity.velocity.scale(entity.maxSpeed / vel);
		}

		entity.position.add(entity.velocity);
	}

	/**
	 * Limits a weight to [-1, 1] for the collision response.
	 */
	private float clamp(float value) {
		float clamped = value;

		if (value > 1.0f)
			clamped = 1.0f;
		else if (value < -1.0f)
			clamped = -1.0f;

		return clamped;
	}
}
