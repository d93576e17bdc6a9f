/*
 * Serializable state of one match: play-area and force settings, camera, ball, both players, turn
 * and last contact, tutorial progress, difficulty, trophies and background layers.
 */
package org.fenlarix.madvolley.beans;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.util.Vector2D;

public class GameState extends State {

	private static final long serialVersionUID = 2L;
	
	public long time;
	public int graphicsQuality;
	
	@Deprecated
	public boolean lowGraphics;
	
	public String name;
	
	public float ground = 80;
	
	/**
	 * Both starts read ground, which is declared above and already 80 here, so both players start
	 * at y 80. Assigning ground later does not move them.
	 */
	public Vector2D player1Start = new Vector2D(-60, ground);
	public Vector2D player2Start = new Vector2D( 60, ground);
	
	public Vector2D ballForPlayer1Start = new Vector2D(-50,-20);
	public Vector2D ballForPlayer2Start = new Vector2D( 50,-20);
	
	public Vector2D camera = new Vector2D();
	public float cameraScrollFactor = 0.25f;
	public float cameraFake3DScale = 0.125f;
	
	public Ball ball = new Ball();
	public Player player1 = new Player(Constants.PLAYER_1);
	public Player player2 = new Player(Constants.PLAYER_2);
	public int turn = Constants.PLAYER_1;
	public int lastContact = Constants.NO_PLAYER;
	public int jumpSensibility;
	
	public int type;
	public int logic;

	public Layer[] layers;
	
	public int tutorialStep = Constants.NO_TUTORIAL_STEP;
	public Tutorial tutorial;
	public int difficulty;
	public int contactDelay;
	public int maxContacts = 5;
	
	/**
	 * Transient, so trophies are not written with the state and are null after deserialization.
	 */
	public transient Trophy[] trophies;
	public int showTrophy;
	
	public boolean paused;
	public boolean hurried;
	public float explosionMark;
	
	public int timeDirection = 1;
	public int won;
	
	public float gravity = 1.7f;
	public float wall = 190;
	
	public float groundElasticity = 0.2f;
	
	public float netTipRadius = 3;
	public float netTipY = -25;
	
	public float playerJumpForce = 18;
	
	public long kickoffWatch;
	
	public String previewResource;
	
}
