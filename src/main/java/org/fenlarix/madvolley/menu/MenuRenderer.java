package org.fenlarix.madvolley.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;

import java.util.Arrays;
import java.util.Comparator;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.R;
import org.fenlarix.madvolley.beans.Menu;
import org.fenlarix.madvolley.beans.MenuItem;
import org.fenlarix.madvolley.beans.MenuState;
import org.fenlarix.madvolley.core.BaseRenderer;
import org.fenlarix.madvolley.core.Updatable;
import org.fenlarix.madvolley.util.GraphicsUtil;

public class MenuRenderer extends BaseRenderer<MenuState> implements Updatable {

	/**
	 * Sorts larger z first, so the centered gallery item (smallest z) draws last and on top; never
	 * returns 0 for equal z.
	 */
	private static class MenuItemSorter implements Comparator<MenuItem> {
		public int compare(MenuItem object1, MenuItem object2) {
			return object1.z > object2.z ? -1 : 1;
		}
	}

	private Drawable drawableBall;
	private Drawable drawableBackground;
	private Drawable drawableLocked;
	private Paint paintFontHeader;
	private String appName;
	private String loading;
	private String lite;
	private MenuItemSorter menuItemSorter;
	private float t;
	private String[] demo;


	/*
	 (non-Javadoc)
	 * @see org.fenlarix.madvolley.core.BaseRenderer#load(android.content.Context)
	 */
	@Override
	public void load(Context context) {
		super.load(context);
		drawableBall = GraphicsUtil.loadDrawable(context, R.drawable.ball_title);
		drawableBackground = GraphicsUtil.loadDrawable(context, R.drawable.menubackground);
		drawableLocked = GraphicsUtil.loadDrawable(context, R.drawable.lock);

		paintFontHeader = new Paint();
		paintFontHeader.setColor(Color.WHITE);
		paintFontHeader.setAntiAlias(true);
		paintFontHeader.setTypeface(fontDefault);

		appName = context.getString(R.string.applicationName);
		loading = context.getString(R.string.loading);
		lite = context.getString(R.string.lite);

		menuItemSorter = new MenuItemSorter();

		if (engine().isDemo()) {
			demo = new String[] { context.getString(R.string.demoInfo) };
		}
	}



	/*
	 (non-Javadoc)
	 * @see org.fenlarix.madvolley.core.BaseRenderer#unload()
	 */
	@Override
	public void unload() {
		super.unload();
		drawableBall = null;
		drawableBackground = null;
		drawableLocked = null;
		paintFontHeader = null;
	}



	public void update() {
		// t counts update calls and drives the wobble and background sway.
		t += 1f;
	}



	/*
	 (non-Javadoc)
	 * @see org.fenlarix.madvolley.core.BaseRenderer#render(android.graphics.Canvas)
	 */
	@Override
	public void render(Canvas canvas) {

		MenuState state = state();

		if (null != state.projection) {
			// Draw user-specified render output according to the current logic step
			canvas.save();
			canvas.setMatrix(state.projection);
			if (Constants.LOGIC_MENU_GAME_LAUNCHING == state.logic) {
				renderSplash(state, canvas, loading, true);
			} else if (Constants.LOGIC_MENU_SPLASH == state.logic) {
				renderSplash(state, canvas, appName, false);
			} else {
				renderMenu(state, canvas);
			}
			canvas.restore();
		}
	}



	/**
	 * Renders the splash logo
	 * 
	 * @param canvas
	 */
	private void renderSplash(MenuState state, Canvas canvas, String headline, boolean loading) {
		renderBackground(canvas);
		if (loading) {
			// Render loading label while data loads and gets cleaned up
			renderText(canvas, headline, 0, 15f, 30f, Paint.Align.CENTER);
		} else {
			// Render headline
			renderText(canvas, headline, 0, 40f, 30f, Paint.Align.CENTER);

			// Draw 'lite' if app is not full version
			if (Constants.lite()) {
				canvas.save();
				canvas.rotate(-20f);
				canvas.translate(30f, 62f);
				renderText(canvas, lite, 0, 0f, 20f, Paint.Align.CENTER, paintFontSelected);
				canvas.restore();
			}

			// Draw ball
			canvas.save();
			canvas.translate(0f, -15f);
			drawableBall.draw(canvas);
			canvas.restore();
		}
	}



	private void renderMenu(MenuState state, Canvas canvas) {

		MenuItem[] items;
		String caption;
		int z;
		boolean pressed;

		// Menu currently active in rendering routine
		Menu activeMenu = state.activeMenu;

		// This is used to cull gallery items
		float gallerySpread = state.displayAspectInv * 100f * 1.2f;

		renderBackground(canvas);

		// Render caption
		if (null != activeMenu && null != (caption = activeMenu.caption)) {
			renderText(canvas, caption, 0, 20f - 80f, 20f, Paint.Align.CENTER, paintFontHeader, null);
		}

		// Render items
		canvas.save();
		float wobbleScale = 1f + 0.035f * FloatMath.cos(t * 0.5f);
		String[] description = null;
		if (activeMenu != null && null != (items = activeMenu.items)) {
			// Update zIndex
			if (activeMenu.style == Constants.MENU_STYLE_GALLERY) {
				for (MenuItem item : items) {
					// z is distance from the gallery center, used both for draw order and hit
					// priority.
					item.z = (int) Math.abs(activeMenu.galleryTranslate - item.position.x);
				}
			}
			// Sort member views according to z index
			Arrays.sort(items, menuItemSorter);
			// Render
			for (MenuItem item : items) {
				// Check if this is the pressed item
				pressed = state.menuItemPressed == item;
				canvas.save();
				// Apply position
				canvas.translate(item.position.x, item.position.y);
				// Apply option translation
				if (!item.indepenent) {
					canvas.translate(-activeMenu.galleryTranslate, 0);
				}
				// Render labels or drawables according to the menu item´s layout
				if (null != item.drawable) {
					boolean render = true;
					if (activeMenu.style == Constants.MENU_STYLE_GALLERY && !item.indepenent) {
						// Modify scale depending on distance to center
						float galleryX = activeMenu.galleryTranslate - item.position.x;
						float absGalleryX = Math.abs(galleryX);
						// Scale falls off linearly with distance: 150 units away draws at half
						// size.
						float scale = 1f - absGalleryX / 300f;
						// Modify center item rotation and scale
						if (absGalleryX < 10f) {
							// Reset rotation
							galleryX = 0f;
							// Enlarge scale
							scale = activeMenu.galleryZoom - absGalleryX / 10f * (activeMenu.galleryZoom - 1f);
						}
						// Use the central item to display the caption
						if (absGalleryX < activeMenu.gallerySpacing) {
							description = item.captions;
						}
						// Apply
						canvas.scale(scale, scale);
						canvas.rotate(galleryX * activeMenu.galleryRotation);
						// Don't render if not on screen
						if (absGalleryX > gallerySpread) {
							render = false;
						}
					}
					// Indicate pressed item
					if (pressed) {
						canvas.scale(0.9f, 0.9f);
					}
					if (item.wobble) {
						canvas.scale(wobbleScale, wobbleScale);
					}
					if (render) {
						// Draw
						item.drawable.draw(canvas);
						if (item.locked) {
							drawableLocked.draw(canvas);
						}
					}
				} else if (null != item.captions && item.captions.length > 0) {
					// scale for font size
					float fontSize = item.fontSize;
					if (item.wobble) {
						canvas.scale(wobbleScale, wobbleScale);
					}
					renderText(canvas, item.captions[0], 0, fontSize / 2f, fontSize - (pressed ? 2 : 0), Paint.Align.CENTER, !pressed && !item.locked ? paintFont : paintFontSelected);
					if (item.locked) {
						canvas.scale(0.4f, 0.4f);
						drawableLocked.draw(canvas);
					}
				}
				canvas.restore();
			}
		}
		canvas.restore();

		if (null == description) {
			// The demo text takes precedence over broadcasts when no item description is shown.
			if (null == demo && null != activeMenu && activeMenu.showBroadcasts) {
				description = state.menuBroadcast;
			} else {
				description = demo;
			}
		}

		// Render menu item description below
		if (null != description) {
			z = 0;
			// Lines are bottom-aligned: each extra line moves the block up 10 units, so one line
			// sits at y 93.
			int y = 103 - description.length*10;
			for(String line : description){
				if (null != line) {
					// Only the first non-null line is full opacity; later ones are dimmed to 96.
					paintWhite.setAlpha(z++ == 0 ? 255 : 96);
					renderText(canvas, line, 0, y, 8, Paint.Align.CENTER, paintWhite, null);
					paintWhite.setAlpha(255);
				}
				y += 10;
			}
		}
	}



	private void renderBackground(Canvas canvas) {
		canvas.save();
		// Background slowly sways by up to 5 degrees, driven by the frame counter t.
		float scale = FloatMath.cos(t / 50f);
		canvas.scale(1.2f, 1.2f);
		canvas.rotate(5f * scale);
		// Draw landscape scenery
		drawableBackground.draw(canvas);
		canvas.restore();
	}
}
