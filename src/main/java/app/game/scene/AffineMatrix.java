/*
 * Android Matrix subclass carrying a public nine-element float array.
 */
package app.game.scene;

import android.graphics.Matrix;

public class AffineMatrix extends Matrix {
	public float[] values = new float[9];
	public AffineMatrix()
	{
		super();
	}
}
