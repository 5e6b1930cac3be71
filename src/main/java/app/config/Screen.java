/*
 * Static screen metrics shared by all the drawing code. Every field stays zero until setSize runs,
 * so nothing may draw scaled before the view has its size.
 */
package app.config;

/**
 * The view's size in pixels and its factors against the 1280x752 layout, set once the view knows
 * its size. Art is made for the same layout, so images scale by the same factors.
 */
public class Screen {
	public static int width;
	public static int height;
	public static float scaleX;
	public static float scaleY;
	public static float imageScaleX;
	public static float imageScaleY;
	public static float cornerRadius;
	
	public static void setSize(int w, int h){
		width = w;
		height = h;
		scaleX = imageScaleX = w / 1280f;
		scaleY = imageScaleY = h / 752f;
		// A 2560x1504 view gives both factors 2 and a 60-pixel radius. Taking the smaller factor
		// keeps corners round when the two factors differ.
		cornerRadius = 30 * Math.min(scaleX, scaleY);
	}
}
