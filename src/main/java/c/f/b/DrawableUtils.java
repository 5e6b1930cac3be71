/*
 * Places a drawable on the canvas by layout coordinates.
 */
package c.f.b;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import app.config.Screen;

public class DrawableUtils {
	// Draws the drawable width x height pixels with its top left at the scaled layout position.
	public static void drawAt(Canvas canvas, Drawable drawable, int px, int py, int width, int height){
		int left = (int) (px * Screen.scaleX);
		int top = (int) (py * Screen.scaleY);
		// Only the position is scaled. Width and height are used as given, so callers must pass
		// sizes already in screen pixels.
		drawable.setBounds(left, top, left + width, top + height);
		drawable.draw(canvas);
	}
}
