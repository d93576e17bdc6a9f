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
import org.fenlarix.madvolley.beans.MenuState;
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
		
		// Swap so w is always the long side, making the layout independent of current orientation.
		if (w < h)
			{
			int t = w; w = h; h = t;
			}
		
		// Half the width scaled to a 200-unit high space, e.g. 800x480 gives (int)(800*200/480)/2
		// = 166; icons are right-aligned to this.
		int lm = (int)(w * (200.0f / h)) / 2;
		
		MenuItem ic = new MenuItem(GraphicsUtil.loadDrawable(context, R.drawable.nav_settings), 6);
		ic.indepenent = true;
		ic.bounds = ic.drawable.copyBounds();
		ic.position.set(lm - ic.bounds.width(), 100 - ic.bounds.height());
		ic.wobble = true;
		
		MenuItem iQuick = new MenuItem(string(R.string.quickstart), 1);
		MenuItem iNewGame = new MenuItem(string(R.string.newgame), 3);
		MenuItem iTrophies = new MenuItem(string(R.string.trophies), 7);
		iTrophies.locked = Constants.lite();
		MenuItem iFullVersion = new MenuItem(string(R.string.fullVersion), 9);
		
		menuMain = new Menu(string(R.string.applicationName), null);
		menuMain.items = Constants.lite() ? new MenuItem[] { iQuick, iNewGame, iTrophies, iFullVersion, ic } : new MenuItem[] { iQuick, iNewGame, iTrophies, ic };
		menuMain.showBroadcasts = true;
		
		///////////////////////////////////
		// LOAD LEVELS 
		try
			{
			String[] levels = GameStateDAO.getInstance().getNames(context());
			MenuItem[] items = new MenuItem[levels.length];
			
			for (int i = 0; i < levels.length; i++)
				{
				GameState theGame = GameStateDAO.getInstance().get(context, levels[i]);
				items[i] = new MenuItem((String)null, 4, theGame);
				// In the lite build only the first level is selectable.
				items[i].locked = Constants.lite() && i > 0;
				if (theGame.previewResource != null)
					{
					items[i].drawable = GraphicsUtil.loadDrawable(context, theGame.previewResource);
					}
				}
			
			menuChooseLevel = new Menu(string(R.string.chooseLevel), items);
			menuChooseLevel.style = 1;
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
				items[i] = new MenuItem((String)null, 5, p);
				items[i].locked = Constants.lite() && i > 0;
				if (p.resourcePreview != null)
					items[i].drawable = GraphicsUtil.loadDrawable(context, p.resourcePreview);
				}
			
			menuChooseCharacter = new Menu(string(R.string.chooseCharacter), items);
			menuChooseCharacter.style = 1;
			}
		catch (Exception e1)
			{
			}
		
		menuChooseGameType = new Menu(string(R.string.chooseGameType), new MenuItem[]
				{
				new MenuItem(GraphicsUtil.loadDrawable(context, R.drawable.gametype1_preview), 2, (Integer)1),
				new MenuItem(GraphicsUtil.loadDrawable(context, R.drawable.gametype2_preview), 2, (Integer)2),
				new MenuItem(GraphicsUtil.loadDrawable(context, R.drawable.gametype3_preview), 2, (Integer)3)
				});
		menuChooseGameType.items[1].locked = Constants.lite();
		menuChooseGameType.items[2].locked = Constants.lite();
		menuChooseGameType.style = 1;

		///////////////////////////////////
		// LOAD THROPHIES
		int won = 0;
		
		menuThrophiesAll = new Menu();
		menuThrophiesAll.caption = string(R.string.trophies);
		Trophy[] trophies = ((TrophyService)engine().getService(TrophyService.class)).getAllTrophies();
		// count won trophies first so the switch button gets its own slot
		for (Trophy trophy : trophies)
			won += trophy.drawableBelt != null ? 1 : 0;
		// One extra slot at the end holds the toggle to the won-trophies view, added only when at
		// least one trophy is won.
		MenuItem[] items = new MenuItem[trophies.length + (won > 0 ? 1 : 0)];
		for (int i = 0; i < trophies.length; i++)
			{
			items[i] = new MenuItem(trophies[i], 0);
			items[i].captions = trophies[i].captions;
			}
		menuThrophiesAll.items = items;
		menuThrophiesAll.galleryRotation = 0.1f;
		menuThrophiesAll.galleryZoom = 1.25f;
		menuThrophiesAll.style = 1;
		
		if (won > 0)
			{
			MenuItem iShowAll = new MenuItem(GraphicsUtil.loadDrawable(context, R.drawable.trophies_all), 8);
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
			// won + 1 leaves the last slot for the toggle back to all trophies; k fills exactly
			// the won entries.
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
			menuThrophiesWon.style = 1;
			
			MenuItem iShowWon = new MenuItem(GraphicsUtil.loadDrawable(context, R.drawable.trophies_won), 8);
			iShowWon.indepenent = true;
			iShowWon.bounds = iShowWon.drawable.copyBounds();
			iShowWon.position.set(lm - iShowWon.bounds.width(), 100 - iShowWon.bounds.height());
			iShowWon.wobble = true;
			items[items.length - 1] = iShowWon;
			}
		else
			{
			// Empty menu with no items when nothing is won, so the returned array never holds null
			// here.
			menuThrophiesWon = new Menu();
			menuThrophiesWon.items = new MenuItem[0];
			}
		
		loadMenuSettings();
		
		return new Menu[]{ menuMain, menuChooseLevel, menuChooseCharacter, menuChooseGameType, menuThrophiesAll, menuThrophiesWon };
		}
	
	@Override
	public void handleEvent(int eventType)
		{
		super.handleEvent(eventType);
		
		switch (eventType)
			{
			case 2051 : 
				startSettings(); 
				break;
			default:
				break;
			}
		}
	
	@Override
	protected void menuItemClicked(MenuItem item)
		{
		switch (item.command)
			{
			case 6: 
				startSettings(); 
				break;
			case 3: 
				setActiveMenu(menuChooseLevel);
				break;
			case 4:
				chosenGame = (GameState)item.userData;
				setActiveMenu(menuChooseCharacter);
				break;
			case 2: 
				this.chosenGameType = (Integer)item.userData;
				startGame();
				break;
			case 5: 
				this.chosenPlayer = (Player)item.userData;
				setActiveMenu(menuChooseGameType);
				break;
			case 7: 
				setActiveMenu(menuThrophiesAll);
				break;
			case 8:
				// Command 8 toggles between the all and won trophy galleries.
				if (state().activeMenu == menuThrophiesAll)
					setActiveMenu(menuThrophiesWon, false);
				else
					setActiveMenu(menuThrophiesAll, false);
				break;
			case 1:
				quickStart();
				break;
			case 9:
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
			// Lite always takes the first level and player; otherwise one at random.
			// (int)(random*c) is in 0..c-1.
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
		
		// Game type is 1 to 3, or always 1 in lite.
		chosenGameType = Constants.lite() ? 1 : (int)(Math.random() * 3) + 1;
		
		startGame();
		}
	
	private void startGame() 
		{
		((MenuState)state()).logic = 2103;
		// Gallery scroll positions are saved before leaving so they come back when the menu is
		// rebuilt.
		saveMenuSettings();
		
		GameState state = chosenGame;
		
		state.type = chosenGameType;
		state.player1 = chosenPlayer;
		state.player1.id = 0;
		Intent	intent = new Intent(Constants.INTENT_ACTION_GAME);
		
		if (state != null)
			{
			SharedPreferences prefs		= PreferenceManager.getDefaultSharedPreferences(context());
			String graphics				= prefs.getString("graphics", "HIGH");
			String diff					= prefs.getString("difficulty", "EASY");
			String jumpSens				= prefs.getString("jumpSensibility", "MEDIUM");
			String[] ps;
			int c;
			
			// Unknown graphics values map to 3, the same as "HIGH"; difficulty defaults to 1 and
			// jump sensibility to 7.
			state.graphicsQuality = "LOW".equals(graphics) ? 
					1 : 
					"MEDIUM".equals(graphics) ?
							2 :
							3;
			state.difficulty = "HARD".equalsIgnoreCase(diff) ? 
					3 :
					"MEDIUM".equalsIgnoreCase(diff) ?
							2 :
							1;
			state.jumpSensibility = "HIGH".equals(jumpSens) ? 
					5 : 
					"LOW".equals(jumpSens) ?
							10 :
							7;
			if (prefs.getBoolean("tutorial", true))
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
				// Draws players until one differs from player 1 by resource; with only one
				// distinct player this loop never ends.
				do
					{
					state.player2 = PlayerDAO.getInstance().get(context(), ps[(int)(Math.random() * c)]);
					}
				while (state.player2.resource.equals(state.player1.resource));
				state.player2.id = 1;
				}
			catch (Exception e1)
				{
				Log.e(Constants.LOG_TAG, "Could not load player", e1);
				}
			
			// SERIALISE GAMESTATE INTO INTENT
			SerializableParcelable ser = new SerializableParcelable(state);
			intent.putExtra("game", ser);
			}
		
		context().startActivity(intent);
		}
	
	private void startSettings()
		{
		((MenuState)state()).logic = 2103;
		saveMenuSettings();
		context().startActivity(new Intent(Constants.INTENT_ACTION_SETTINGS));
		}
	
	private void saveMenuSettings()
		{
		SharedPreferences 		prefs	= PreferenceManager.getDefaultSharedPreferences(context());
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putFloat("menu.level.translate", menuChooseLevel.galleryTranslate);
		editor.putFloat("menu.character.translate", menuChooseCharacter.galleryTranslate);
		editor.putFloat("menu.gametype.translate", menuChooseGameType.galleryTranslate);
		
		// commit writes synchronously, so the values are stored before the next activity starts.
		editor.commit();
		}
	
	private void getFullVersion()
		{
		// MARKET
		try
			{
			// If the store link cannot be opened, the website is tried instead; a second failure
			// is ignored.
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

		// Missing keys default to 0, the start of each gallery.
		menuChooseLevel.galleryTranslate = prefs.getFloat("menu.level.translate", 0);
		menuChooseCharacter.galleryTranslate = prefs.getFloat("menu.character.translate", 0);
		menuChooseGameType.galleryTranslate = prefs.getFloat("menu.gametype.translate", 0);
		}
	}
