package org.fenlarix.madvolley.menu;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.LinkedList;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.beans.Input;
import org.fenlarix.madvolley.beans.Menu;
import org.fenlarix.madvolley.beans.MenuItem;
import org.fenlarix.madvolley.beans.MenuState;
import org.fenlarix.madvolley.core.BaseInput;
import org.fenlarix.madvolley.core.Eventable;
import org.fenlarix.madvolley.util.Vector2D;

/**
 * Menu controller: keeps a history of menus whose last entry is the active one, and turns touches
 * into press, click and drag calls while the menu is running.
 */
public abstract class MenuLogicBase extends BaseInput<MenuState> implements Eventable {

	/** Translate at start of drag action */
	private float translate;

	/** Indicates whether user is currently dragging something */
	private boolean dragging;

	private Vector2D inputT = new Vector2D();
	private Vector2D inputDragStart = new Vector2D();
	private Vector2D inputDragVector = new Vector2D();

	/**
	 * History stack; the last element is the active menu, back() pops it and an empty queue fires
	 * the quit event.
	 */
	private LinkedList<Menu> menuQueue;



	/**
	 * Queries which menus should be displayed. This method is called at load time.
	 * 
	 * @param context
	 *            Context on which the app operates
	 * 
	 * @return Menus to be displayed
	 */
	protected abstract Menu[] createMenus(Context context);



	/**
	 * Called when a menu item was clicked
	 * 
	 * @param item
	 *            Menu item that was clicked
	 */
	protected abstract void menuItemClicked(MenuItem item);



	/* (non-Javadoc)
	 * @see org.fenlarix.madvolley.core.Eventable#handleEvent(int)
	 */
	public void handleEvent(int event) {

		MenuState state = state();

		switch (event) {

		// Engine start, or splash screen touched
		case Constants.EVENT_ENGINE_PRE_START:
			// A touch on the splash only schedules the menu start event after 2000 ms; the logic
			// switches to running when that event arrives.
			if (Constants.LOGIC_MENU_SPLASH == state.logic) {
				// Finish the splash screen after a delay
				engine().fireEvent(Constants.EVENT_MENU_START, 2000L);
			} else if (Constants.LOGIC_MENU_GAME_LAUNCHING == state.logic) {
				// Reset the engine immediately upon touch
				state.logic = Constants.LOGIC_MENU_RUNNING;
				reset();
			}
			break;

		// Splash screen finished
		case Constants.EVENT_MENU_START:
			state.logic = Constants.LOGIC_MENU_RUNNING;
			break;

		// Back
		case Constants.EVENT_MENU_BACK:
			back();
			break;

		// Terminate
		case Constants.EVENT_GAME_QUIT:
			engine().terminate();
			break;
		}
	}



	@Override
	public void load(Context context) {
		// Load menu queue
		menuQueue = new LinkedList<Menu>();

		// Load the menu items and prepare them
		Menu menus[] = createMenus(context);
		// The first prepared menu becomes active because the queue is still empty then; later
		// menus are prepared but not pushed.
		for (Menu menu : menus) {
			prepareMenu(menu);
			if (null == getActiveMenu()) {
				setActiveMenu(menu);
			}
		}
	}



	/* (non-Javadoc)
	 * @see org.fenlarix.madvolley.core.BaseInput#handleInput(org.fenlarix.madvolley.beans.Input)
	 */
	@Override
	protected void handleInput(Input input) {

		MenuState state = state();

		// Without the inverse projection, screen coordinates cannot be mapped into menu space, so
		// input is dropped.
		if (null != state.projectionInv) {

			if (Constants.LOGIC_MENU_SPLASH == state.logic && input.action == MotionEvent.ACTION_UP) {

				engine().fireEvent(Constants.EVENT_ENGINE_PRE_START);

			} else if (Constants.LOGIC_MENU_RUNNING == state.logic) {

				Vector2D.transform(input.coords, state.projectionInv, inputT);

				switch (input.action) {
				// Touch begins
				case MotionEvent.ACTION_DOWN:
					inputDragStart.set(inputT);
					pressed(inputT);
					break;
				// Touch ends
				case MotionEvent.ACTION_UP:
					if (dragging) {
						dragStopped(inputDragStart, inputDragVector, inputT);
					} else {
						clicked(inputT);
					}
					// Drag state is cleared on every release so the next touch starts fresh.
					dragging = false;
					inputDragStart.zero();
					inputDragVector.zero();
					break;
				// Touch moves
				case MotionEvent.ACTION_MOVE:
					inputDragVector.set(inputT).sub(inputDragStart);
					// A move only counts as a drag after more than 10 units from the touch start,
					// so small jitter still ends as a click.
					if (!dragging && inputDragVector.length() > 10) {
						dragging = true;
					}
					if (dragging) {
						dragMoved(inputDragStart, inputDragVector, inputT);
					}
					break;
				}
			}
		}
	}



	/**
	 * Makes the given menu the active one and adds it to the history.
	 * 
	 * @param menu
	 *            The new active menu
	 */
	protected void setActiveMenu(Menu menu) {
		setActiveMenu(menu, true);
	}



	/**
	 * Makes the given menu the active one.
	 * 
	 * @param menu
	 *            The new active menu
	 * @param addToHistory
	 *            Indicates whether the menu should be added to the history
	 */
	protected void setActiveMenu(Menu menu, boolean addToHistory) {
		if (addToHistory) {
			menuQueue.addLast(menu);
		} else {
			// Replacing instead of pushing keeps history depth unchanged; on an empty queue
			// removeLast throws NoSuchElementException.
			menuQueue.removeLast();
			menuQueue.addLast(menu);
		}
		state().activeMenu = menu;
	}



	/**
	 * Called while the user drags; scrolls gallery menus or updates the pressed item.
	 * 
	 * @param start
	 * @param direction
	 * @param end
	 */
	private void dragMoved(Vector2D start, Vector2D direction, Vector2D end) {

		Menu menu = getActiveMenu();
		if (null != menu) {
			if (menu.style == Constants.MENU_STYLE_GALLERY) {
				// Adjust translation
				menu.galleryTranslate = translate - direction.x;

				// Restrict translation
				float minT = -menu.gallerySpacing * 0.25f;
				// Clamp lets the gallery overscroll a quarter spacing past either end, e.g.
				// spacing 100 allows -25 up to 100*(n-1)+25.
				if (menu.galleryTranslate < minT) {
					menu.galleryTranslate = minT;
				}
				// Restrict translation
				if (null != menu.items) {
					float maxT = menu.gallerySpacing * (menu.numDependantItems - 1) + menu.gallerySpacing * 0.25f;
					if (menu.galleryTranslate > maxT) {
						menu.galleryTranslate = maxT;
					}
				}
				// Scrolling a gallery cancels the press highlight so releasing does not look like
				// a tap.
				state().menuItemPressed = null;
			} else {
				pressed(end);
			}
		}
	}



	/**
	 * @return the activeMenu
	 */
	private Menu getActiveMenu() {
		return menuQueue.isEmpty() ? null : menuQueue.getLast();
	}



	/**
	 * Returns to the previous menu, or terminates if there is none.
	 */
	private void back() {
		// Pop last active menu from stack
		if (!menuQueue.isEmpty()) {
			menuQueue.removeLast();
		}
		// Exit if nothing left to go back to
		if (menuQueue.isEmpty()) {
			engine().fireEvent(Constants.EVENT_GAME_QUIT);
		}
		state().activeMenu = getActiveMenu();
	}



	/**
	 * Called when the user stops dragging.
	 * 
	 * @param start
	 * @param direction
	 * @param end
	 */
	private void dragStopped(Vector2D start, Vector2D direction, Vector2D end) {
		Menu menu = getActiveMenu();
		if (null != menu) {
			if (menu.style == Constants.MENU_STYLE_LIST) {
				clicked(end);
			} else if (null != menu.items && menu.style == Constants.MENU_STYLE_GALLERY) {
				// Adjust translate to "snap" the best fitting item on the screen center
				int remainder = (int) (menu.galleryTranslate % menu.gallerySpacing);
				int index = (int) (menu.galleryTranslate / menu.gallerySpacing) + (remainder > menu.gallerySpacing / 2f ? 1 : 0);
				if (index < 0) {
					index = 0;
				} else if (index >= menu.items.length) {
					index = menu.items.length - 1;
				}
				// Stores the snapped value as the new drag base so the next drag starts from it.
				translate = index * menu.gallerySpacing;
				menu.galleryTranslate = translate;
				state().menuItemPressed = null;
			}
		}
	}



	/**
	 * The input handler calls this method upon a touch event. It is used to record the original location of a touch event.
	 * 
	 * @param pos
	 *            The position of the touch input on the screen
	 */
	private void pressed(Vector2D pos) {
		if (state().logic == Constants.LOGIC_MENU_RUNNING) {
			Menu menu = getActiveMenu();
			if (null != menu) {
				// Remembers the gallery offset at touch start; dragMoved subtracts the drag
				// distance from this base.
				translate = menu.galleryTranslate;
				state().menuItemPressed = findMenuItem((int) pos.x, (int) pos.y);
			}
		}
	}



	/**
	 * This method is called upon click events. It analyzes the current event and determines what to do.
	 * 
	 * @param pos
	 *            Position of click on screen
	 */
	private void clicked(Vector2D pos) {
		if (state().logic == Constants.LOGIC_MENU_RUNNING) {
			Menu menu = getActiveMenu();
			if (null != menu) {
				state().menuItemPressed = null;
				// Figure out which menu item got clicked
				MenuItem item = findMenuItem((int) pos.x, (int) pos.y);
				if (null != item) {
					menuItemClicked(item);
				}
			}
		}
	}



	/**
	 * Resets the engine to the initial state. Should be called when the user exited a sub-module and returned to the main menu.
	 */
	private void reset() {
		// Drops queued engine events matching EVENTS_ALL, e.g. a pending delayed splash-finish
		// event.
		engine().clearEvents(Constants.EVENTS_ALL);
		state().menuItemPressed = null;
	}



	/**
	 * Helper method for finding the menu item clicked on the screen. Determines the menu item by checking the current location in menu item
	 * bounds.
	 * 
	 * @param x
	 * @param y
	 * @return The unlocked item at the given location, or null
	 */
	private MenuItem findMenuItem(int x, int y) {

		Menu menu = getActiveMenu();

		if (null == menu) {
			return null;
		}

		MenuItem result = null;

		// Check all items
		if (null != menu.items) {
			for (MenuItem item : menu.items) {
				// Gallery items scroll with galleryTranslate, so the touch is shifted into their
				// space; independent items stay fixed.
				int pos_x = item.indepenent ? x : x + (int) menu.galleryTranslate;
				// Check if bounds was defined and contain sought point
				if (null != item.bounds && item.bounds.contains((int) (pos_x - item.position.x), (int) (y - item.position.y))
						&& (null == result || item.z < result.z)) {
					result = item;
				}
			}
		}

		// Don't return locked items
		if (null != result && result.locked) {
			result = null;
		}

		return result;
	}



	/**
	 * Prepares the menu item's internal settings. Calculates the position of the menu item depending on the previous items.
	 * 
	 * @param menu
	 *            Menu whose items should be prepared for display
	 */
	private void prepareMenu(Menu menu) {
		float currentY = 0f;
		float currentX = 0f;
		menu.numDependantItems = 0;
		// menu.items must be non-null here; an item with neither drawable nor captions keeps
		// whatever bounds it had, and a non-independent one in style 0 then needs bounds set.
		for (MenuItem item : menu.items) {
			menu.numDependantItems += item.indepenent ? 0 : 1;
			if (null != item.drawable) {
				// Create bounds for drawable object
				item.bounds = new Rect(item.drawable.getBounds());
			} else if (null != item.captions) {
				// Determine longest caption
				int maxStrLen = 0;
				for (String caption : item.captions) {
					int l = caption.length();
					if (l > maxStrLen) {
						maxStrLen = l;
					}
				}
				// Create bounds for words
				int w = (int) (item.fontSize * 0.5f * maxStrLen / 2f);
				item.bounds = new Rect(-w, (int) (-item.fontSize / 2f), w, (int) (item.fontSize / 2f));
			}
			if (!item.indepenent) {
				if (menu.style == Constants.MENU_STYLE_LIST) {
					item.position.y = currentY + item.bounds.height() / 2;
					currentY += item.bounds.height();
				} else if (Constants.MENU_STYLE_GALLERY == menu.style) {
					item.position.x = currentX;
					currentX += menu.gallerySpacing;
				}
			}
		}
		// Center the entries
		if (menu.style == Constants.MENU_STYLE_LIST) {
			for (MenuItem item : menu.items) {
				if (!item.indepenent) {
					// Shifts the stacked column up by half its total height so it centers on y =
					// 0.
					item.position.y -= currentY / 2f;
				}
			}
		}
	}
}
