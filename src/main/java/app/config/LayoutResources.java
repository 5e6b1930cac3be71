package app.config;

import android.content.res.Resources;

import com.game.wifiphoto.R;

/**
 * Layout constants in unscaled units. Entries ending in _pos hold x, y. Four-element entries hold
 * left, top, right, bottom, which is the layout SceneDrawer.contains reads from its bounds.
 */
public class LayoutResources {
	public Resources resources;
	
	public static final int[] icon_pos = new int[]{85, 45};
	public static final int[] title_pos = new int[]{50, 360};
	public static final int[] bg_rect = new int[]{0,0,300,300};
	public static final int[] logo_rect = new int[]{50,75,210,10};
	public static final int[] panel_rect = new int[]{5,60,290,230};
	public static final int[] start_pos = new int[]{390, 450};
	public static final int[] header_rect = new int[]{0,0,490,100};
	public static final int[] end_pos = new int[]{1040, 620};
	public static final int[] corner_rect = new int[]{0,0,100,115};	
	public static final int[] next_pos = new int[]{915, 500};
	public static final int[] footer_rect = new int[]{0,0,350,100};
	public static final int[] back_pos = new int[]{915, 360};
	public static final int[] bottom_rect = new int[]{0,0,350,100};
	
	public static final int[] result_pos = new int[]{1270, 710};
	public static final int[] hint_pos = new int[]{680, 376};
	/**
	 * setOffset reads only the first two values, so the third value of shadow_offset is never used
	 * by it.
	 */
	public static final int[] scroll_offset = new int[]{0, -60};
	public static final int[] shadow_offset = new int[]{0, 80, 40};
	
	/**
	 * These values are the PaintCache ids 11 to 18 in reverse order.
	 */
	public static final int[] fb_cell_ids = new int[]{18, 17, 16, 15, 14, 13, 12, 11};
	/**
	 * These values are the DrawableCache ids 26 to 42 in a custom order.
	 */
	public static final int[] a9_cell_ids = new int[]{31,32,33,26,34,35,36,37,38,39,40,28,41,29,27,30,42};
	
	public static final int[] menu_pos = new int[]{440, 360};
	public static final int[] menu_rect = new int[]{0,0,400,150};
	public static final int[] help_pos = new int[]{640, 180};
	public static final int[] settings_pos = new int[]{1060, 550};
	public static final int[] settings_rect = new int[]{0,0,150,150};
	public static final int[] share_pos = new int[]{640, 380};
	
	public static final int[] card_pos = new int[]{380, 440};
	public static final int[] side_pos = new int[]{905, 350};
	public static final int[] side_low_pos = new int[]{905, 490};
	public static final int[] status_pos = new int[]{35, 345};
	public static final int[] list_pos = new int[]{430, 350};
	public static final int[] rank_pos = new int[]{1050, 540};
	public static final int[] tiny_pos = new int[]{50, 25};
	public static final int[] small_pos = new int[]{320, 25};
	public static final int[] banner_pos = new int[]{690, 160};
	
	public static final int[] top_right_pos = new int[]{1135, 20};
	public static final int[] bottom_left_pos = new int[]{130, 505};
	public static final int[] bottom_right_pos = new int[]{980, 505};
	public static final int[] label_pos = new int[]{60, 35};
	public static final int[] label_pos2 = new int[]{330, 35};
	/**
	 * Two-element entries such as this one cannot be passed as bounds, because contains reads
	 * indexes 2 and 3.
	 */
	public static final int[] title_rect = new int[]{600,50};
	public static final int[] small_rect = new int[]{0,0,230,100};
	public static final int[] small_rect2 = new int[]{0,0,230,100};
	public static final int[] wide_rect = new int[]{700,170};
	public static final int[] wide_rect2 = new int[]{0,0,500,100};
	public static final int[] version_pos = new int[]{1150, 35};
	public static final int[] shortcut_rect = new int[]{0,0,100,100};
	public static final int[] touch_pos = new int[]{140,515};
	public static final int[] touch_rect = new int[]{0,0,150,150};
	public static final int[] top_right_pos2 = new int[]{990, 515};
	public static final int[] turn_rect = new int[]{0,0,150,150};
	public static final int[] top_right_pos3 = new int[]{990, 515};
	public static final int[] status_left_pos = new int[]{95, 240};
	public static final int[] status_right_pos = new int[]{390, 240};
	public static final int[] banner_rect = new int[]{100,330,1080,360};
	
	/**
	 * These strings stay null until a LayoutResources is constructed, and each new instance
	 * overwrites them.
	 */
	public static String join_text;
	public static String open_text;
	public static String quit_text;
	public static String pic_text;
	public static String file_error;
	
	public String getString(int id){
		return resources.getString(id);
	}
	
	public LayoutResources(Resources resources){
		this.resources = resources;
		join_text = getString(R.string.join);
		open_text = getString(R.string.open_text);
		quit_text = getString(R.string.quit);
		pic_text = getString(R.string.photo_text);
		file_error = getString(R.string.file_error);
	}
}
