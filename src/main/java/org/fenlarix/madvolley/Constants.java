/*
 * Holds the program's shared fixed values. One build switch decides the package name, the log tag
 * and the intent actions. Beside these it defines integer codes for events, options, states, game
 * types, menu commands and levels, and the string keys and values for preferences and statistics.
 * Event codes come in groups: each group has a one-bit mask (0x0100, 0x0200, 0x0400, 0x0800), and
 * each event code in a group is that mask plus a small offset. ANDing a code with its own group
 * mask therefore gives nonzero, and with any other group mask gives zero. All members are static
 * and are read by class name.
 */
package org.fenlarix.madvolley;

public abstract class Constants {
	//BUILD CONFIG
	
	public static final boolean lite(){
		// PACKAGE_NAME, LOG_TAG and every INTENT_ACTION string are built from this result, so
		// changing it renames the package and all intent actions together. false selects
		// "org.fenlarix.madvolley".
		return false;
	}
	
	//APP STATIC
	/** the android package name */
	public static final String PACKAGE_NAME = lite() ? "org.fenlarix.madvolleylite" : "org.fenlarix.madvolley";
	/** a tag that will be used for android logging */
	public static final String LOG_TAG = Constants.PACKAGE_NAME;
	
	//ANDROID INTENTS
	public static final String INTENT_ACTION_GAME = Constants.PACKAGE_NAME + ".GAME";
	/**
	 * PACKAGE_NAME comes from a method call, so these action strings are not compile-time
	 * constants and are built when the class initializes. With lite() false this one is
	 * "org.fenlarix.madvolley.SETTINGS".
	 */
	public static final String INTENT_ACTION_SETTINGS = Constants.PACKAGE_NAME + ".SETTINGS";
	/**
	 * The full action is PACKAGE_NAME plus the suffix exactly as written here, for example
	 * "org.fenlarix.madvolley.GRAPHISC_QUALITY" when lite() is false.
	 */
	public static final String INTENT_ACTION_GRAPHICS_QUALITY = Constants.PACKAGE_NAME + ".GRAPHISC_QUALITY";
	/** intent extras parameter to hold the game */
	public static final String INTENT_EXTRAS_GAME = "game";
	/** intent extras parameter to hold the recommended graphics quality */
	public static final String INTENT_EXTRAS_RECOMMENDED_GQ = "recommendedGraphicsQuality";
	public static final String SLASH = "/";
	public static final int INTENT_REQUESTCODE_GRAPHICS_QUALITY = 8401;
	
	//DRAW OPTIONS
	public static final int TARGET_DENSITY = 160;
	public static final float DENSITY_SCALE = .5625f;
	/** indicates an inside collision (vs. outside) */
	public static final int INSIDE = 0;
	/** indicates an outside collision (vs. inside) */
	public static final int OUTSIDE = 1;
	/** the assumed fixed frame rate */
	public static final long FIXED_FRAME_RATE = 40l;
	
	//ENGINE STUFF
	/** value to indicate the absence of an action */
	public static final int NO_ACTION = -1;
	/** value to indicate no player was found */
	public static final int NO_PLAYER = -1;
	/** value to indicate that no tutorial step has been set */
	public static final int NO_TUTORIAL_STEP = -1;
	
	public static final int NUM_DELAYED_EVENTS = 20;
	public static final int NUM_INPUT_EVENTS = 5;
	public static final int INPUT_KEY_EVENT = 4001;
	public static final int INPUT_MOTION_EVENT = 4002;
	/**
	 * The player indices are 0 and 1, so they can index two-element arrays, and NO_PLAYER (-1) can
	 * never be taken for either player.
	 */
	public static final int PLAYER_1 = 0;
	public static final int PLAYER_2 = 1;
	/**
	 * Every event code below is positive, so -1 cannot collide with a real event.
	 */
	public static final int NO_EVENT = -1;
	/**
	 * Every event code here is at most 2051, well under 0xFFFF, so ANDing any of them with this
	 * mask is nonzero.
	 */
	public static final int EVENTS_ALL = 0xFFFF;
	public static final int EVENTS_ENGINE = 0x0100;
	/**
	 * Engine events are 0x0100 plus 1 to 5 (257 to 261). For example, 259 & 0x0100 = 0x0100 while
	 * 259 & 0x0200 = 0.
	 */
	public static final int EVENT_ENGINE_PRE_START = 257;
	public static final int EVENT_ENGINE_POST_START = 258;
	public static final int EVENT_ENGINE_PRE_STOP = 259;
	public static final int EVENT_ENGINE_POST_STOP = 260;
	public static final int EVENT_ENGINE_VIEWPORT_CHANGED = 261;
	
	public static final int EVENTS_GAME = 0x0200;	
	/**
	 * Game events are 0x0200 plus 1 to 5 (513 to 517). For example, 514 & EVENTS_GAME is nonzero
	 * and 514 & EVENTS_ENGINE is zero.
	 */
	public static final int EVENT_GAME_RESET = 513;
	public static final int EVENT_GAME_PAUSE = 514;
	public static final int EVENT_GAME_RESUME = 515;
	public static final int EVENT_GAME_QUIT = 516;
	public static final int EVENT_GAME_SHARE = 517;

	public static final int EVENTS_INGAME = 0x0400;	
	/**
	 * In-game events from 1025 to 1039 are 0x0400 plus 1 to 15, which is 0x401 to 0x40F.
	 */
	public static final int EVENT_INGAME_KICKOFF = 1025;
	public static final int EVENT_INGAME_PLAYER_HITS_BALL = 1026;
	public static final int EVENT_INGAME_PLAYER_HITS_GROUND = 1027;
	public static final int EVENT_INGAME_PLAYER_JUMPS = 1028;
	public static final int EVENT_INGAME_BALL_HITS_GROUND = 1029;
	public static final int EVENT_INGAME_BALL_HITS_NET = 1030;
	public static final int EVENT_INGAME_NEXT_ROUND = 1031;
	public static final int EVENT_INGAME_SCORE_UPDATED = 1032;
	public static final int EVENT_INGAME_HURRY_UP = 1033;
	public static final int EVENT_INGAME_EXPLOSION = 1034;
	public static final int EVENT_INGAME_FINISHED = 1035;
	public static final int EVENT_INGAME_FOUL = 1036;
	public static final int EVENT_INGAME_MATCHBALL = 1037;
	public static final int EVENT_INGAME_PLAYER_HITS_BALL_MAXIMUM = 1038;
	public static final int EVENT_INGAME_TROPHY_ACHIEVED = 1039;
	/**
	 * 1074 is 0x432 and 1075 is 0x433; both still carry the 0x0400 bit and no other group bit, so
	 * they fall in the in-game group like the codes above.
	 */
	public static final int EVENT_INGAME_TUTORIAL_NEXTSTEP = 1074;
	public static final int EVENT_INGAME_TUTORIAL_FINISHED = 1075;
	
	
	public static final int EVENTS_MENU = 0x0800;
	/**
	 * Menu events are 0x0800 plus 1 to 3 (2049 to 2051).
	 */
	public static final int EVENT_MENU_START = 2049;
	public static final int EVENT_MENU_BACK = 2050;
	public static final int EVENT_MENU_MENU_PRESSED = 2051;
	
	//INPUT GENERAL	
	public static final int OPTION_BACK = 1001;
	/**
	 * Option codes run from 1001 to 1007 and share no value with any event code in this class.
	 */
	public static final int OPTION_DEBUG = 1002;
	public static final int OPTION_RESET = 1003;
	public static final int OPTION_PAUSE = 1004;
	public static final int OPTION_RESUME = 1005;
	public static final int OPTION_SETTINGS = 1006;
	public static final int OPTION_MENU = 1007;
	
	//PLAYER STATES	
	public static final int ENTITY_STATE_DEFAULT = 0;
	/**
	 * Entity states are small values starting from the default 0.
	 */
	public static final int ENTITY_STATE_EXPLODING = 1;
	public static final int ENTITY_STATE_CHARRED = 2;

	//STATE MENU LOGIC
	public static final int LOGIC_MENU_SPLASH = 2101;
	/**
	 * Menu logic states are numbered from 2101 and game logic states from 2201, so a state value
	 * identifies which logic it belongs to.
	 */
	public static final int LOGIC_MENU_RUNNING = 2102;
	public static final int LOGIC_MENU_GAME_LAUNCHING = 2103;
	
	//STATE GAME LOGIC
	public static final int LOGIC_GAME_INTRO = 2201;
	public static final int LOGIC_GAME_KICKOFF = 2202;
	public static final int LOGIC_GAME_RUNNING = 2203;
	public static final int LOGIC_GAME_POST = 2205;
	public static final int LOGIC_GAME_FINISHED = 2206;
	
	
	//GAME MODI
	public static final int GAMETYPE_NONE = 0;
	/**
	 * GAMETYPE_NONE is 0, and the real modes are 1 to 3.
	 */
	public static final int GAMETYPE_BEST_OF = 1;
	public static final int GAMETYPE_TIME = 2;
	public static final int GAMETYPE_BOMB = 3;
	
	//MENU COMMANDS
	public static final int MENU_COMMAND_QUICKSTART = 1;
	/**
	 * Menu commands are numbered 1 to 9.
	 */
	public static final int MENU_COMMAND_START_GAME = 2;
	public static final int MENU_COMMAND_CHOOSE_LEVEL = 3;
	public static final int MENU_COMMAND_CHOOSE_CHARACTER = 4;
	public static final int MENU_COMMAND_CHOOSE_GAME_TYPE = 5;
	public static final int MENU_COMMAND_SETTINGS = 6;
	public static final int MENU_COMMAND_START_TROPHIES = 7;
	public static final int MENU_COMMAND_SWITCH_TROPHY_VIEW = 8;
	public static final int MENU_COMMAND_BUY_FULL_VERSION = 9;
	
	public static final int MENU_STYLE_LIST = 0;
	public static final int MENU_STYLE_GALLERY = 1;
	
	//--------------IN GAME CONSTANTS--------------
	//BALL TYPES
	public static final int BALL_TYPE_DEFAULT = 0;
	public static final int BALL_TYPE_BOMB = 1;
	
	//GRAPHICS QUALITY
	public static final int GRAPHICS_LOW = 1;
	/**
	 * The quality ints rise with the named level, so LOW < MEDIUM < HIGH compares numerically in
	 * the order the names read.
	 */
	public static final int GRAPHICS_MEDIUM = 2;
	public static final int GRAPHICS_HIGH = 3;
	
	//DIFFICULTIES
	public static final int DIFFICULTY_EASY = 1;
	/**
	 * As with graphics quality, EASY < MEDIUM < HARD holds numerically.
	 */
	public static final int DIFFICULTY_MEDIUM = 2;
	public static final int DIFFICULTY_HARD = 3;
	
	//TROPHIES
	public static final int TROPHY_MATERIAL_GOLD = 3;
	/**
	 * The material values are ordered NONE 0 < BRONZE 1 < SILVER 2 < GOLD 3, so a larger number is
	 * a better material.
	 */
	public static final int TROPHY_MATERIAL_SILVER = 2;
	public static final int TROPHY_MATERIAL_BRONZE = 1;
	public static final int TROPHY_MATERIAL_NONE = 0;
	
	
	//------------PREFERENCES-----------------------------------------------------------------
	public static final String PREFERENCE_DIFFICULTY = "difficulty";
	/**
	 * The same literal "MEDIUM" is a value for difficulty, graphics and jump sensibility, so a
	 * stored value only has meaning together with its key ("difficulty", "graphics" or
	 * "jumpSensibility").
	 */
	public static final String PREFERENCE_DIFFICULTY_EASY = "EASY";
	public static final String PREFERENCE_DIFFICULTY_MEDIUM = "MEDIUM";
	public static final String PREFERENCE_DIFFICULTY_HARD = "HARD";
	/**
	 * These keys use dotted names, unlike the single-word preference keys around them.
	 */
	public static final String PREFERENCE_MENU_LEVEL_TRANSLATE = "menu.level.translate";
	public static final String PREFERENCE_MENU_CHARACTER_TRANSLATE = "menu.character.translate";
	public static final String PREFERENCE_MENU_GAMETYPE_TRANSLATE = "menu.gametype.translate";
	
	public static final String PREFERENCE_GRAPHICS = "graphics";
	public static final String PREFERENCE_GRAPHICS_LOW = "LOW";
	public static final String PREFERENCE_GRAPHICS_MEDIUM = "MEDIUM";
	public static final String PREFERENCE_GRAPHICS_HIGH = "HIGH";
	
	public static final String PREFERENCE_JUMP_SENSIBILITY = "jumpSensibility";
	public static final String PREFERENCE_JUMP_SENSIBILITY_LOW = "LOW";
	public static final String PREFERENCE_JUMP_SENSIBILITY_MEDIUM = "MEDIUM";
	public static final String PREFERENCE_JUMP_SENSIBILITY_HIGH = "HIGH";
	
	/**
	 * No value constants are defined for these three keys.
	 */
	public static final String PREFERENCE_MUSIC = "music";
	public static final String PREFERENCE_SOUND = "sound";
	public static final String PREFERENCE_TUTORIAL = "tutorial";
	
	// ----------------------------------------------------------------------------------------
	
	
	/** the key format to store winning streak information */
	public static final String STATS_KEY_WINNING_STREAK = "stats.winning.%d.%d";
	/** the key format to store whitewash streak information */
	public static final String STATS_KEY_WHITEWASH_STREAK = "stats.whitewash.%d";
	
	
}
