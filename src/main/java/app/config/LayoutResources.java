/*
 * Holds fixed layout numbers as shared static arrays, plus five static UI strings read from
 * Android string resources. The arrays need no instance, but the strings stay null until a
 * LayoutResources is constructed, and each construction overwrites them from the Resources it is
 * given.
 */
package app.config;

import android.content.res.Resources;

import com.game.wifiphoto.R;

/**
 * Layout constants in unscaled units. Entries ending in Pos hold x, y. Four-element entries hold
 * left, top, right, bottom, which is the layout SceneDrawer.contains reads from its bounds.
 */
public class LayoutResources {
	public Resources resources;
	
	public static final int[] iconPos = new int[]{85, 45};
	public static final int[] titlePos = new int[]{50, 360};
	/**
	 * For example, passing bgRect to setBounds and scrollOffset to setOffset makes contains accept
	 * x from 0 to 300 and y from -60 to 240, edges excluded.
	 */
	public static final int[] bgRect = new int[]{0,0,300,300};
	public static final int[] logoRect = new int[]{50,75,210,10};
	public static final int[] panelRect = new int[]{5,60,290,230};
	public static final int[] startPos = new int[]{390, 450};
	/**
	 * Rects that start at 0,0 hold only a size, so as contains bounds the offset alone places
	 * them: with offset {915, 500}, headerRect covers x 915 to 1405 and y 500 to 600.
	 */
	public static final int[] headerRect = new int[]{0,0,490,100};
	public static final int[] endPos = new int[]{1040, 620};
	public static final int[] cornerRect = new int[]{0,0,100,115};	
	public static final int[] nextPos = new int[]{915, 500};
	public static final int[] footerRect = new int[]{0,0,350,100};
	public static final int[] backPos = new int[]{915, 360};
	public static final int[] bottomRect = new int[]{0,0,350,100};
	
	public static final int[] resultPos = new int[]{1270, 710};
	public static final int[] hintPos = new int[]{680, 376};
	/**
	 * setOffset reads only the first two values, so the third value of shadowOffset is never used
	 * by it.
	 */
	public static final int[] scrollOffset = new int[]{0, -60};
	public static final int[] shadowOffset = new int[]{0, 80, 40};
	
	/**
	 * Eight ids in descending order, 18 down to 11.
	 */
	public static final int[] fbCellIds = new int[]{18, 17, 16, 15, 14, 13, 12, 11};
	/**
	 * Seventeen ids covering every value from 26 to 42 exactly once, listed out of numeric order,
	 * so walking the array visits them in this listed order.
	 */
	public static final int[] cmCellIds = new int[]{31,32,33,26,34,35,36,37,38,39,40,28,41,29,27,30,42};
	
	public static final int[] menuPos = new int[]{440, 360};
	public static final int[] menuRect = new int[]{0,0,400,150};
	public static final int[] helpPos = new int[]{640, 180};
	public static final int[] settingsPos = new int[]{1060, 550};
	public static final int[] settingsRect = new int[]{0,0,150,150};
	public static final int[] sharePos = new int[]{640, 380};
	
	public static final int[] cardPos = new int[]{380, 440};
	public static final int[] sidePos = new int[]{905, 350};
	public static final int[] sideLowPos = new int[]{905, 490};
	public static final int[] statusPos = new int[]{35, 345};
	public static final int[] listPos = new int[]{430, 350};
	public static final int[] rankPos = new int[]{1050, 540};
	public static final int[] tinyPos = new int[]{50, 25};
	public static final int[] smallPos = new int[]{320, 25};
	public static final int[] bannerPos = new int[]{690, 160};
	
	public static final int[] topRightPos = new int[]{1135, 20};
	public static final int[] bottomLeftPos = new int[]{130, 505};
	public static final int[] bottomRightPos = new int[]{980, 505};
	public static final int[] basePos = new int[]{60, 35};
	public static final int[] labelPos2 = new int[]{330, 35};
	public static final int[] titleSize = new int[]{600,50};
	public static final int[] smallRect = new int[]{0,0,230,100};
	public static final int[] smallRect2 = new int[]{0,0,230,100};
	public static final int[] wideSize = new int[]{700,170};
	public static final int[] wideRect = new int[]{0,0,500,100};
	public static final int[] versionPos = new int[]{1150, 35};
	public static final int[] squareRect = new int[]{0,0,100,100};
	public static final int[] leftPos = new int[]{140,515};
	public static final int[] leftRect = new int[]{0,0,150,150};
	public static final int[] rightPos = new int[]{990, 515};
	public static final int[] rightRect = new int[]{0,0,150,150};
	public static final int[] rightPos2 = new int[]{990, 515};
	public static final int[] lowerLeftPos = new int[]{95, 240};
	public static final int[] lowerRightPos = new int[]{390, 240};
	public static final int[] bannerRect = new int[]{100,330,1080,360};
	
	public static String joinText;
	public static String openText;
	public static String quitText;
	public static String photoText;
	public static String fileErrorText;
	
	/**
	 * Resources.getString throws Resources.NotFoundException for an id with no string, which would
	 * abort the constructor.
	 */
	public String getString(int id){
		return resources.getString(id);
	}
	
	public LayoutResources(Resources resources){
		this.resources = resources;
		// Static fields set from an instance constructor mean the most recently created
		// LayoutResources decides the text every reader sees.
		joinText = getString(R.string.join);
		openText = getString(R.string.open_text);
		quitText = getString(R.string.quit);
		photoText = getString(R.string.photo_text);
		fileErrorText = getString(R.string.file_error);
	}
}
