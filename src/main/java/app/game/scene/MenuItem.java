/*
 * Plain data holder for a menu entry: text, position, colour, key, Brush.
 */
package app.game.scene;

import app.base.Brush;

public class MenuItem {
	public String label;
	public String hint;
	public int x;
	public int y;
	public Brush owner;
	public int color;
	public int key;
	
	public MenuItem()
	{

	}
}
