/*
 * Builds the menu screens and drives the path from the main menu to a started game. createMenus
 * builds the main menu, the level, character and game-type galleries and two trophy galleries,
 * then restores saved gallery scroll offsets. Clicks walk main, level, character, game type,
 * storing each pick in chosenGame, chosenPlayer and chosenGameType. startGame completes the chosen
 * GameState from these picks and the user's preferences, adds a random second player and sends it
 * to the game activity in an intent. Quick start makes all three picks itself, and the lite build
 * locks most choices.
 */
package org.fenlarix.madvolley.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.R;
import org.fenlarix.madvolley.beans.GameState;
import org.fenlarix.madvolley.beans.Menu;
import org.fenlarix.madvolley.beans.MenuItem;
import org.fenlarix.madvolley.beans.Player;
import org.fenlarix.madvolley.beans.Trophy;
import org.fenlarix.madvolley.dao.GameStateDAO;
import org.fenlarix.madvolley.dao.PlayerDAO;
import org.fenlarix.madvolley.dao.TutorialDAO;
import org.fenlarix.madvolley.stats.TrophyService;
import org.fenlarix.madvolley.util.GraphicsUtil;
import org.fenlarix.madvolley.util.SerializableParcelable;

public class MenuLogic extends MenuLogicBase
	{
	/**
	 * These picks are collected across successive clicks and all three are read by startGame.
	 */
	private Integer chosenGameType;
	private GameState chosenGame;
	private Player chosenPlayer;

	private Menu menuMain;
	private Menu menuChooseLevel;
	private Menu menuChooseGameType;
	private Menu menuChooseCharacter;
	private Menu menuThrophiesAll;
	private Menu menuThrophiesWon;
	
	@Override
	protected Menu[] createMenus(Context context)
		{
		WindowManager wManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wManager.getDefaultDisplay();
		int w = display.getWidth(), h = display.getHeight();
		
		// Width and height are swapped when needed so w is the longer side, giving the same layout
		// in either orientation.
		if (w < h)
			{
			int t = w; w = h; h = t;
			}
		
		// lm is half the screen width scaled to a height of 200; e.g. 800×480 gives 800 × 200/480
		// = 333 after truncation, halved to 166.
		int lm = (int)(w * (200.0f / h)) / 2;
		
		MenuItem ic = new MenuItem(GraphicsUtil.loadDrawable(context, R.drawable.nav_settings), Constants.MENU_COMMAND_SETTINGS);
		ic.indepenent = true;
		ic.bounds = ic.drawable.copyBounds();
		// The icon's bottom-right corner is placed at (lm, 100), the same spot used by the trophy
		// view switch buttons.
		ic.position.set(lm - ic.bounds.width(), 100 - ic.bounds.height());
		ic.wobble = true;
		
		MenuItem iQuick = new MenuItem(string(R.string.quickstart), Constants.MENU_COMMAND_QUICKSTART);
		MenuItem iNewGame = new MenuItem(string(R.string.newgame), Constants.MENU_COMMAND_CHOOSE_LEVEL);
		MenuItem iTrophies = new MenuItem(string(R.string.trophies), Constants.MENU_COMMAND_START_TROPHIES);
		// In the lite build the trophies entry is locked and an extra full-version item is placed
		// before the settings icon.
		iTrophies.locked = Constants.lite();
		MenuItem iFullVersion = new MenuItem(string(R.string.fullVersion), 9);
		
		menuMain = new Menu(string(R.string.applicationName), null);
		menuMain.items = Constants.lite() ? new MenuItem[] { iQuick, iNewGame, iTrophies, iFullVersion, ic } : new MenuItem[] { iQuick, iNewGame, iTrophies, ic };
		menuMain.showBroadcasts = true;
		
		///////////////////////////////////
		// LOAD LEVELS 
		try
			{
			// Each level becomes a gallery item carrying its GameState as userData, and in lite
			// only the first is unlocked; a failure is logged and skips building this menu.
			String[] levels = GameStateDAO.getInstance().getNames(context());
			MenuItem[] items = new MenuItem[levels.length];
			
			for (int i = 0; i < levels.length; i++)
				{
				GameState theGame = GameStateDAO.getInstance().get(context, levels[i]);
				items[i] = new MenuItem((String)null, Constants.MENU_COMMAND_CHOOSE_CHARACTER, theGame);
				items[i].locked = Constants.lite() && i > 0;
				if (theGame.previewResource != null)
					{
					items[i].drawable = GraphicsUtil.loadDrawable(context, theGame.previewResource);
					}
				}
			
			menuChooseLevel = new Menu(string(R.string.chooseLevel), items);
			menuChooseLevel.style = Constants.MENU_STYLE_GALLERY;
			}
		catch (Exception e)
			{
			Log.e(Constants.LOG_TAG, "Could not load level", e);
			}
		///////////////////////////////////
		// LOAD CHARACTERS 
		try
			{
			String[] cs = PlayerDAO.getInstance().getNames(context());
			MenuItem[] items = new MenuItem[cs.length];
			
			for (int i = 0; i < cs.length; i++)
				{
				Player p = PlayerDAO.getInstance().get(context, cs[i]);
				// Character items carry their Player, which the game-type step reads back; in lite
				// only the first is unlocked.
				items[i] = new MenuItem((String)null, Constants.MENU_COMMAND_CHOOSE_GAME_TYPE, p);
				items[i].locked = Constants.lite() && i > 0;
				if (p.resourcePreview != null)
					items[i].drawable = GraphicsUtil.loadDrawable(context, p.resourcePreview);
				}
			
			menuChooseCharacter = new Menu(string(R.string.chooseCharacter), items);
			menuChooseCharacter.style = Constants.MENU_STYLE_GALLERY;
			}
		catch (Exception e1)
			{
			}
		
		menuChooseGameType = new Menu(string(R.string.chooseGameType), new MenuItem[]
				{
				new MenuItem(GraphicsUtil.loadDrawable(context, R.drawable.gametype1_preview), Constants.MENU_COMMAND_START_GAME, Constants.GAMETYPE_BEST_OF),
				new MenuItem(GraphicsUtil.loadDrawable(context, R.drawable.gametype2_preview), Constants.MENU_COMMAND_START_GAME, Constants.GAMETYPE_TIME),
				new MenuItem(GraphicsUtil.loadDrawable(context, R.drawable.gametype3_preview), Constants.MENU_COMMAND_START_GAME, Constants.GAMETYPE_BOMB)
				});
		// Items are best-of, time and bomb in that order, so lite locks time and bomb and keeps
		// best-of.
		menuChooseGameType.items[1].locked = Constants.lite();
		menuChooseGameType.items[2].locked = Constants.lite();
		menuChooseGameType.style = Constants.MENU_STYLE_GALLERY;

		///////////////////////////////////
		// LOAD THROPHIES
		int won = 0;
		
		menuThrophiesAll = new Menu();
		menuThrophiesAll.caption = string(R.string.trophies);
		Trophy[] trophies = ((TrophyService)engine().getService(TrophyService.class)).getAllTrophies();
		// count won trophies first so the switch button gets its own slot
		for (Trophy trophy : trophies)
			won += trophy.drawableBelt != null ? 1 : 0;
		// E.g. 10 trophies with 3 won give 11 items here, the last slot being the switch button,
		// and 4 in the won view: the 3 won trophies in original order plus its button. With none
		// won this menu has exactly the trophies and no button.
		MenuItem[] items = new MenuItem[trophies.length + (won > 0 ? 1 : 0)];
		for (int i = 0; i < trophies.length; i++)
			{
			items[i] = new MenuItem(trophies[i], 0);
			items[i].captions = trophies[i].captions;
			}
		menuThrophiesAll.items = items;
		menuThrophiesAll.galleryRotation = 0.1f;
		menuThrophiesAll.galleryZoom = 1.25f;
		menuThrophiesAll.style = Constants.MENU_STYLE_GALLERY;
		
		if (won > 0)
			{
			MenuItem iShowAll = new MenuItem(GraphicsUtil.loadDrawable(context, R.drawable.trophies_all), Constants.MENU_COMMAND_SWITCH_TROPHY_VIEW);
			iShowAll.indepenent = true;
			iShowAll.bounds = iShowAll.drawable.copyBounds();
			iShowAll.position.set(lm - iShowAll.bounds.width(), 100 - iShowAll.bounds.height());
			iShowAll.wobble = true;
			items[items.length - 1] = iShowAll;
			}

		if (won > 0)
			{
			int k = 0;
			menuThrophiesWon = new Menu();
			menuThrophiesWon.caption = string(R.string.trophiesWon);
			items = new MenuItem[won + 1];
			for (int i = 0; i < trophies.length; i++)
				{
				if (trophies[i].drawableBelt != null)
					{
					items[k] = new MenuItem(trophies[i], 0);
					items[k].captions = trophies[i].captions;
					++k;
					}
				}
			menuThrophiesWon.items = items;
			menuThrophiesWon.galleryRotation = 0.1f;
			menuThrophiesWon.galleryZoom = 1.25f;
			menuThrophiesWon.style = Constants.MENU_STYLE_GALLERY;
			
			MenuItem iShowWon = new MenuItem(GraphicsUtil.loadDrawable(context, R.drawable.trophies_won), Constants.MENU_COMMAND_SWITCH_TROPHY_VIEW);
			iShowWon.indepenent = true;
			iShowWon.bounds = iShowWon.drawable.copyBounds();
			iShowWon.position.set(lm - iShowWon.bounds.width(), 100 - iShowWon.bounds.height());
			iShowWon.wobble = true;
			items[items.length - 1] = iShowWon;
			}
		else
			{
			// With nothing won the won menu gets an empty item list and no caption, and no switch
			// button leads to it.
			menuThrophiesWon = new Menu();
			menuThrophiesWon.items = new MenuItem[0];
			}
		
		// Runs after the three galleries are built, since it writes their galleryTranslate.
		loadMenuSettings();
		
		return new Menu[]{ menuMain, menuChooseLevel, menuChooseCharacter, menuChooseGameType, menuThrophiesAll, menuThrophiesWon };
		}
	
	@Override
	public void handleEvent(int eventType)
		{
		// The base class handles the event first; only the menu key is added here, opening
		// settings.
		super.handleEvent(eventType);
		
		switch (eventType)
			{
			case Constants.EVENT_MENU_MENU_PRESSED : 
				startSettings(); 
				break;
			default:
				break;
			}
		}
	
	@Override
	protected void menuItemClicked(MenuItem item)
		{
		// Each command either stores the clicked item's userData and moves to the next gallery, or
		// starts an action; commands with no case do nothing.
		switch (item.command)
			{
			case Constants.MENU_COMMAND_SETTINGS: 
				startSettings(); 
				break;
			case Constants.MENU_COMMAND_CHOOSE_LEVEL: 
				setActiveMenu(menuChooseLevel);
				break;
			case Constants.MENU_COMMAND_CHOOSE_CHARACTER:
				chosenGame = (GameState)item.userData;
				setActiveMenu(menuChooseCharacter);
				break;
			case Constants.MENU_COMMAND_START_GAME: 
				this.chosenGameType = (Integer)item.userData;
				startGame();
				break;
			case Constants.MENU_COMMAND_CHOOSE_GAME_TYPE: 
				this.chosenPlayer = (Player)item.userData;
				setActiveMenu(menuChooseGameType);
				break;
			case Constants.MENU_COMMAND_START_TROPHIES: 
				setActiveMenu(menuThrophiesAll);
				break;
			case Constants.MENU_COMMAND_SWITCH_TROPHY_VIEW:
				// This command toggles between the all and won trophy galleries.
				if (state().activeMenu == menuThrophiesAll)
					setActiveMenu(menuThrophiesWon, false);
				else
					setActiveMenu(menuThrophiesAll, false);
				break;
			case Constants.MENU_COMMAND_QUICKSTART:
				quickStart();
				break;
			case Constants.MENU_COMMAND_BUY_FULL_VERSION:
				getFullVersion();
				break;
			}
		}
	
	private void quickStart()
		{
		try
			{
			String[] gs = GameStateDAO.getInstance().getNames(context());
			int c = gs.length;
			// In lite the first level is used; otherwise a random index from 0 to c-1, as
			// Math.random() stays below 1.
			chosenGame = GameStateDAO.getInstance().get(context(), gs[Constants.lite() ? 0 : (int)(Math.random() * c)]);
			}
		catch (Exception e)
			{
			Log.e(Constants.LOG_TAG, "Could not choose random level", e);
			}
		
		try
			{
			String[] cs = PlayerDAO.getInstance().getNames(context());
			int c = cs.length;
			chosenPlayer = PlayerDAO.getInstance().get(context(), cs[Constants.lite() ? 0 : (int)(Math.random() * c)]);
			}
		catch (Exception e)
			{
			Log.e(Constants.LOG_TAG, "Could not choose random player", e);
			}
		
		// Game type is 1 in lite, otherwise 1 to 3: Math.random()*3 truncates to 0, 1 or 2, then 1
		// is added.
		chosenGameType = Constants.lite() ? 1 : (int)(Math.random() * 3) + 1;
		
		startGame();
		}
	
	private void startGame() 
		{
		// The menu is marked as launching and the gallery offsets stored before the activity
		// starts, so loadMenuSettings can restore them later.
		state().logic = Constants.LOGIC_MENU_GAME_LAUNCHING;
		saveMenuSettings();
		
		GameState state = chosenGame;
		
		// chosenGame is the GameState object returned by the DAO and is changed in place before
		// being serialised.
		state.type = chosenGameType;
		state.player1 = chosenPlayer;
		state.player1.id = Constants.PLAYER_1;
		Intent	intent = new Intent(Constants.INTENT_ACTION_GAME);
		
		if (state != null)
			{
			SharedPreferences prefs		= PreferenceManager.getDefaultSharedPreferences(context());
			String graphics				= prefs.getString(Constants.PREFERENCE_GRAPHICS, Constants.PREFERENCE_GRAPHICS_HIGH);
			String diff					= prefs.getString(Constants.PREFERENCE_DIFFICULTY, Constants.PREFERENCE_DIFFICULTY_EASY);
			String jumpSens				= prefs.getString(Constants.PREFERENCE_JUMP_SENSIBILITY, Constants.PREFERENCE_JUMP_SENSIBILITY_MEDIUM);
			String[] ps;
			int c;
			
			// Unknown graphics values map to high, the same as "HIGH"; difficulty defaults to easy
			// and jump sensibility to 7.
			state.graphicsQuality = Constants.PREFERENCE_GRAPHICS_LOW.equals(graphics) ? 
					Constants.GRAPHICS_LOW : 
					Constants.PREFERENCE_GRAPHICS_MEDIUM.equals(graphics) ?
							Constants.GRAPHICS_MEDIUM :
							Constants.GRAPHICS_HIGH;
			// Difficulty is compared ignoring case, whereas graphics and jump sensibility must
			// match exactly.
			state.difficulty = Constants.PREFERENCE_DIFFICULTY_HARD.equalsIgnoreCase(diff) ? 
					Constants.DIFFICULTY_HARD :
					Constants.PREFERENCE_DIFFICULTY_MEDIUM.equalsIgnoreCase(diff) ?
							Constants.DIFFICULTY_MEDIUM :
							Constants.DIFFICULTY_EASY;
			// The high setting maps to the smallest value, 5, and low to the largest, 10.
			state.jumpSensibility = Constants.PREFERENCE_JUMP_SENSIBILITY_HIGH.equals(jumpSens) ? 
					5 : 
					Constants.PREFERENCE_JUMP_SENSIBILITY_LOW.equals(jumpSens) ?
							10 :
							7;
			// The tutorial preference defaults to on; a tutorial load failure is logged and leaves
			// the state's tutorial as it was.
			if (prefs.getBoolean(Constants.PREFERENCE_TUTORIAL, true))
				{
				try
					{
					state.tutorial = TutorialDAO.getInstance().get(context(), "beginner.xml");
					}
				catch (Exception e)
					{
					Log.e(Constants.LOG_TAG, "Could not load tutorial", e);
					}
				}
			else
				state.tutorial = null;
			
			// CHOOSE PLAYER 2
			try
				{
				state.player2 = null;
				ps = PlayerDAO.getInstance().getNames(context());
				c = ps.length;
				// Player 2 is drawn at random until its resource differs from player 1's, so the
				// two sides use different characters.
				do
					{
					state.player2 = PlayerDAO.getInstance().get(context(), ps[(int)(Math.random() * c)]);
					}
				while (state.player2.resource.equals(state.player1.resource));
				state.player2.id = Constants.PLAYER_2;
				}
			catch (Exception e1)
				{
				Log.e(Constants.LOG_TAG, "Could not load player", e1);
				}
			
			// SERIALISE GAMESTATE INTO INTENT
			SerializableParcelable ser = new SerializableParcelable(state);
			// The game activity receives the whole state under INTENT_EXTRAS_GAME.
			intent.putExtra(Constants.INTENT_EXTRAS_GAME, ser);
			}
		
		context().startActivity(intent);
		}
	
	private void startSettings()
		{
		// Same handoff as startGame: mark the menu as launching and store gallery offsets before
		// leaving.
		state().logic = Constants.LOGIC_MENU_GAME_LAUNCHING;
		saveMenuSettings();
		context().startActivity(new Intent(Constants.INTENT_ACTION_SETTINGS));
		}
	
	private void saveMenuSettings()
		{
		SharedPreferences 		prefs	= PreferenceManager.getDefaultSharedPreferences(context());
		SharedPreferences.Editor editor = prefs.edit();
		
		// Only the scroll offsets of the level, character and game-type galleries are stored;
		// commit writes them synchronously.
		editor.putFloat(Constants.PREFERENCE_MENU_LEVEL_TRANSLATE, menuChooseLevel.galleryTranslate);
		editor.putFloat(Constants.PREFERENCE_MENU_CHARACTER_TRANSLATE, menuChooseCharacter.galleryTranslate);
		editor.putFloat(Constants.PREFERENCE_MENU_GAMETYPE_TRANSLATE, menuChooseGameType.galleryTranslate);
		
		editor.commit();
		}
	
	private void getFullVersion()
		{
		// MARKET
		try
			{
			// The store link is tried first; if starting it throws, the website link is tried, and
			// a second failure is ignored.
			Intent cI = new Intent(Intent.ACTION_VIEW, Uri.parse(context().getString(R.string.marketUrl)));
			context().startActivity(cI);
			}
		catch (Exception e)
			{
			// WEBSITE
			try
				{
				Intent cI = new Intent(Intent.ACTION_VIEW, Uri.parse(context().getString(R.string.website)));
				context().startActivity(cI);
				}
			catch (Exception e1)
				{
				}
			}
		}
	
	private void loadMenuSettings()
		{
		SharedPreferences 		prefs	= PreferenceManager.getDefaultSharedPreferences(context());

		// Offsets never saved before default to 0.
		menuChooseLevel.galleryTranslate = prefs.getFloat(Constants.PREFERENCE_MENU_LEVEL_TRANSLATE, 0);
		menuChooseCharacter.galleryTranslate = prefs.getFloat(Constants.PREFERENCE_MENU_CHARACTER_TRANSLATE, 0);
		menuChooseGameType.galleryTranslate = prefs.getFloat(Constants.PREFERENCE_MENU_GAMETYPE_TRANSLATE, 0);
		}
	}
