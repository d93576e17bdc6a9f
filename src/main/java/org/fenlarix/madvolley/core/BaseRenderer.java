/*
 * Base for renderers. It loads shared paints and the default typeface, draws outlined text and a
 * backdrop, and on a viewport-change event rebuilds the state's display size and projection
 * matrices. The projection maps a virtual space, with y in -100..100 and x in ±100/displayAspect,
 * onto the full screen, and turns portrait displays into landscape. projectionInv maps screen
 * points back into that space.
 */
package org.fenlarix.madvolley.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Display;
import android.view.WindowManager;

import org.fenlarix.madvolley.Constants;
import org.fenlarix.madvolley.beans.State;

public abstract class BaseRenderer<T extends State> extends Component<T> implements Renderable, Eventable {
	
	/**
	 * Shared paints are built in load and nulled in unload; renderText changes their text size and
	 * alignment on every call.
	 */
	protected Paint paintBlack;
	protected Paint paintWhite;
	protected Paint paintRed;
	protected Paint paintGreen;
	protected Paint paintBlue;
	protected Paint paintFont;
	protected Paint paintFontSmall;
	protected Paint paintFontSelected;
	protected Paint paintFontSmallSelected;
	protected Paint paintFontBg;
	protected Paint paintBackground;
	protected Paint paintHintBackground;
	
	protected Typeface fontDefault;
	
	private static final String DEFAULT_FONT = "fonts/fenlarix.ttf";
	
	@Override
	public void load(Context context) {
		paintBlack = new Paint();
		paintBlack.setColor(Color.BLACK);
		paintBlack.setAntiAlias(true);

		paintWhite = new Paint();
		paintWhite.setColor(Color.WHITE);
		paintWhite.setAntiAlias(true);
		
		paintRed = new Paint();
		paintRed.setColor(Color.RED);
		paintRed.setStyle(Paint.Style.STROKE);
		paintRed.setAntiAlias(true);

		paintGreen = new Paint();
		paintGreen.setColor(Color.GREEN);
		paintGreen.setStyle(Paint.Style.STROKE);
		
		paintBlue = new Paint();
		paintBlue.setColor(Color.BLUE);
		
		// Created before the font paints below, which take it as their typeface; paintFontSmall
		// and paintFontSmallSelected get no typeface.
		fontDefault = Typeface.createFromAsset(context.getAssets(), DEFAULT_FONT);
		
		paintFont = new Paint();
		paintFont.setColor(Color.rgb(0, 255, 102));
		paintFont.setTypeface(fontDefault);
		paintFont.setAntiAlias(true);
		
		paintFontSelected = new Paint();
		paintFontSelected.setColor(Color.rgb(255, 0, 102));
		paintFontSelected.setTypeface(fontDefault);
		paintFontSelected.setAntiAlias(true);
		
		paintFontSmall = new Paint();
		paintFontSmall.setColor(Color.rgb(0, 255, 102));
		paintFontSmall.setAntiAlias(true);
		
		paintFontSmallSelected = new Paint();
		paintFontSmallSelected.setColor(Color.rgb(255, 0, 102));
		paintFontSmallSelected.setAntiAlias(true);
		
		// Stroke style with width 3: drawn under the text, it gives the outline that renderText
		// lays the fill over.
		paintFontBg = new Paint();
		paintFontBg.setColor(Color.rgb(23, 43, 74));
		paintFontBg.setTypeface(fontDefault);
		paintFontBg.setAntiAlias(true);
		paintFontBg.setStrokeWidth(3);
		paintFontBg.setStyle(Paint.Style.STROKE);
		
		paintBackground = new Paint();
		// Alpha 128 of 255 gives a half-transparent panel in the outline's blue; the hint
		// background uses 230, which is nearly opaque.
		paintBackground.setARGB(128, 23, 43, 74);
		paintBackground.setAntiAlias(true);
		
		paintHintBackground = new Paint();
		paintHintBackground.setARGB(230, 23, 43, 74);
		paintHintBackground.setAntiAlias(true);
	}

	@Override
	public void handleEvent(int eventId) {
		switch (eventId) {
		// Recomputes the projection when the viewport changes.
		case Constants.EVENT_ENGINE_VIEWPORT_CHANGED:
			updateViewport();
			break;
		}
		
	}

	@Override
	public void unload() {
		// After this, renderText with the default paints draws nothing, since both are null until
		// load runs again.
		paintBlack = null;
		paintWhite = null;
		paintRed = null;
		paintGreen = null;
		paintBlue = null;
		paintFont = null;
		paintFontBg = null;
		paintFontSelected = null;
		paintFontSmall = null;
		paintFontSmallSelected = null;
		paintBackground = null;
		paintHintBackground = null;
		fontDefault = null;
	}
	
	/**
	 * Uses the default fill and outline paints; every overload ends in the eight-argument form.
	 */
	protected void renderText(Canvas canvas, String text, float x, float y, float fontSize, Paint.Align align) {
		renderText(canvas, text, x, y, fontSize, align, paintFont, paintFontBg);
	}

	protected void renderText(Canvas canvas, String text, float x, float y, float fontSize, Paint.Align align, Paint paintText) {
		renderText(canvas, text, x, y, fontSize, align, paintText, paintFontBg);
	}

	/**
	 * Draws the outline first and then the fill at the same spot, so the fill sits on top of the
	 * stroke; a null paint skips that pass.
	 */
	protected void renderText(Canvas canvas, String text, float x, float y, float fontSize, Paint.Align align, Paint paintText, Paint paintBg) {
		if (paintBg != null) {
			paintBg.setTextSize(fontSize);
			paintBg.setTextAlign(align);
			canvas.drawText(text, x, y, paintBg);
		}
	
		if (paintText != null) {
			paintText.setTextSize(fontSize);
			paintText.setTextAlign(align);
			canvas.drawText(text, x, y, paintText);
		}
	}

	/**
	 * Fills the visible virtual area: y from -100 to 100 and x within ±100/displayAspect, which
	 * the projection stretches to the screen width. For example, 800x480 gives an aspect of 0.6
	 * and x of ±166.7. Before the first viewport update displayAspect is 0, so 1 is used, which
	 * gives ±100.
	 */
	protected void renderBackground(Canvas canvas, Paint paint) {
		float a = state().displayAspect == 0 ? 1 : state().displayAspect;
		float x = 100/a;
		canvas.drawRect(-x, -100, x, 100, paint);
	}

	/**
	 * Rebuilds the display size, aspect and both projection matrices from the default display,
	 * always in landscape terms.
	 */
	private void updateViewport() {
		WindowManager windowManager = (WindowManager) context().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		Matrix m;
		boolean correctOrientation = false;
		float viewportWidth = display.getWidth();
		float viewportHeight = display.getHeight();
		float a;

		// Portrait sizes are swapped so width is the longer side and displayAspect is at most 1;
		// correctOrientation then adds a rotation to both matrices.
		if (viewportWidth < viewportHeight) {
			correctOrientation = true;
			a = viewportWidth;
			viewportWidth = viewportHeight;
			viewportHeight = a;
		}

		a = viewportWidth / 2;
		T s = state();
		s.displayWidth = (int) viewportWidth;
		s.displayHeight = (int) viewportHeight;
		// For example, 800x480 gives a displayAspect of 0.6 and a displayAspectInv of about 1.667.
		s.displayAspect = viewportHeight / viewportWidth;
		s.displayAspectInv = viewportWidth / viewportHeight;

		// Existing matrices are reset and refilled rather than replaced, so references already
		// held by others see the new values.
		m = s.projection;
		if (m == null) {
			m = new Matrix();
			s.projection = m;
		}
		// pre calls apply to points in reverse order: scale by 0.01, multiply x by displayAspect,
		// shift by +1, scale by half the screen, then rotate if portrait. At 800x480, (166.7, 100)
		// becomes (1, 1), then (2, 2), then (800, 480), and the virtual origin lands at (400,
		// 240).
		m.reset();
		if (correctOrientation) {
			m.preRotate(-90);
			m.preTranslate(-viewportWidth, 0);
		}
		m.preScale(a, viewportHeight / 2);
		m.preTranslate(1, 1);
		m.preScale(s.displayAspect, 1);
		m.preScale(0.01f, 0.01f);

		// Undoes the same steps in the opposite order: (400, 240) becomes (1, 1), then (0, 0), and
		// stays at the virtual origin (0, 0).
		m = s.projectionInv;
		if (m == null) {
			m = new Matrix();
			s.projectionInv = m;
		}
		m.reset();
		m.preScale(100, 100);
		m.preScale(1/s.displayAspect, 1);
		m.preTranslate(-1, -1);
		m.preScale(2f/viewportWidth, 2f/viewportHeight);
		if (correctOrientation) {
			m.preTranslate(viewportWidth, 0);
			m.preRotate(90);
		}
	}

}
