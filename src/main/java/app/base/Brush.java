/*
 * Paint subclass that is always anti-aliased, built from a colour or from ARGB parts. The
 * five-argument form also fixes a text size and derives the baseline shift from that size's font
 * metrics.
 */
package app.base;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A Paint with the drawing options SceneDrawer reads. anchorMode 1 makes a position the centre of
 * a rectangle; centerOffset moves a baseline so that a line of text is centred on it.
 */
public class Brush extends Paint {
	public int anchorMode;
	public RectF roundRect = new RectF();
	public Rect textBounds = new Rect();
	public float centerOffset;
	
	public Brush(int color){
		super(Paint.ANTI_ALIAS_FLAG);
		setColor(color);
	}
	
	public Brush(int a, int r, int g, int b){
		super(Paint.ANTI_ALIAS_FLAG);
		setARGB(a, r, g, b);
	}
	
	public Brush(int a, int r, int g, int b, int textSize){
		this(a, r, g, b);
		setTextSize(textSize);
		FontMetrics metrics = getFontMetrics();
		// Ascent is negative and descent positive. With ascent -20 and descent 6 the offset is 7,
		// so drawing at a baseline of y + 7 centres the glyphs on y.
		centerOffset = -(metrics.ascent + metrics.descent) / 2;
	}
}
