/*
 * Loads image resources by small integer id, scales them by Screen.imageScaleX and imageScaleY,
 * and keeps each result in a SparseArray so a resource is decoded once per id. getDrawable is the
 * entry point: it maps an id to a resource, calls loadDrawable on a miss and stores what it gets,
 * including the fallback image for ids it does not know.
 */
package app.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.game.wifiphoto.R;

import app.config.Screen;

public class DrawableCache {
	
	public BitmapFactory.Options decodeOptions;
	
	public Context context;
	public SparseArray<Drawable> drawables;
	
	public DrawableCache(Context context) {
		decodeOptions = new BitmapFactory.Options();
        // RGB_565 has no alpha channel, so per-pixel transparency in the source images is lost; in
        // return each pixel takes two bytes instead of four.
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        decodeOptions.inPurgeable = true;
        decodeOptions.inInputShareable = true;
		this.context = context;
		drawables = new SparseArray<>();
	}

	/**创建缩放后的图片**/
	public final Drawable loadDrawable(int id){
	    Matrix matrix = new Matrix();
	    // The matrix uses the Screen values at the time of the call, so an image cached before
	    // those values change keeps its old scale.
	    matrix.postScale(Screen.imageScaleX, Screen.imageScaleY);
	    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				id, decodeOptions);
	    // The last argument turns on filtering, which smooths the resampled pixels.
	    Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
	    Drawable drawable = new BitmapDrawable(context.getResources(),newbmp);
		// Bitmap.createBitmap can return its source object when no change is needed; the
		// comparison keeps that bitmap, which now backs the drawable, from being recycled.
		// Otherwise the unscaled original is freed at once.
		if(bitmap.hashCode() != newbmp.hashCode()){
			bitmap.recycle();
		}
		return drawable;
	}
	
	/**根据图片ID获取图片**/
	public Drawable getDrawable(int id){
		Drawable draw = drawables.get(id);
		int resId;
		if(draw == null){
			switch(id){
			// Id -1 returns the ground image through context.getDrawable without scaling, while id
			// 1 loads the same resource through loadDrawable with scaling; the two are cached
			// under separate keys.
			case -1: draw = context.getDrawable(R.drawable.ground);break;
			case 1: resId = R.drawable.ground;
				draw = loadDrawable(resId);break;
			case 2: resId = R.raw.logo;
				draw = loadDrawable(resId);break;
			case 3: resId = R.raw.icon_logo;
				draw = loadDrawable(resId);break;
			case 4: resId = R.raw.title;
				draw = loadDrawable(resId);break;
			case 5: resId = R.raw.start;
				draw = loadDrawable(resId);break;
			case 6: resId = R.raw.fb;
				draw = loadDrawable(resId);break;
			case 7: resId = R.raw.youtube;
				draw = loadDrawable(resId);break;
			case 8: resId = R.raw.name;
				draw = loadDrawable(resId);break;
			case 9: resId = R.raw.create;
				draw = loadDrawable(resId);break;
			case 10: resId = R.raw.join;
				draw = loadDrawable(resId);break;
			case 11: resId = R.raw.question;
				draw = loadDrawable(resId);break;
			case 12: resId = R.raw.search;
				draw = loadDrawable(resId);break;
			case 13: resId = R.raw.book;
				draw = loadDrawable(resId);break;
			case 14: resId = R.raw.icon_book;
				draw = loadDrawable(resId);break;
			case 15: resId = R.raw.open_file;
				draw = loadDrawable(resId);break;
			case 16: resId = R.raw.rotate;
				draw = loadDrawable(resId);break;
			case 17: resId = R.raw.frame_lobby;
				draw = loadDrawable(resId);break;
			case 18: resId = R.raw.frame_cm;
				draw = loadDrawable(resId);break;
			case 19: resId = R.raw.frame_fb;
				draw = loadDrawable(resId);break;
			case 20: resId = R.raw.frame_button;
				draw = loadDrawable(resId);break;
			case 21: resId = R.raw.frame_setup;
				draw = loadDrawable(resId);break;
			case 22: resId = R.raw.frame_name;
				draw = loadDrawable(resId);break;
			case 23: resId = R.raw.frame_create;
				draw = loadDrawable(resId);break;
			case 24: resId = R.raw.frame_question;
				draw = loadDrawable(resId);break;
			case 25: resId = R.raw.cm_bg;
				draw = loadDrawable(resId);break;
			case 26: resId = R.raw.cm_talkie;
				draw = loadDrawable(resId);break;
			case 27: resId = R.raw.cm_photo;
				draw = loadDrawable(resId);break;
			case 28: resId = R.raw.cm_keyboard;
				draw = loadDrawable(resId);break;
			case 29: resId = R.raw.cm_ipwebcam;
				draw = loadDrawable(resId);break;
			case 30: resId = R.raw.cm_mouse;
				draw = loadDrawable(resId);break;
			case 31: resId = R.raw.cm_bingo;
				draw = loadDrawable(resId);break;
			case 32: resId = R.raw.cm_chat;
				draw = loadDrawable(resId);break;
			case 33: resId = R.raw.cm_wifiwebcam;
				draw = loadDrawable(resId);break;
			case 34: resId = R.raw.cm_seven;
				draw = loadDrawable(resId);break;
			case 35: resId = R.raw.cm_red;
				draw = loadDrawable(resId);break;
			case 36: resId = R.raw.cm_ninety;
				draw = loadDrawable(resId);break;
			case 37: resId = R.raw.cm_bigtwo;
				draw = loadDrawable(resId);break;
			case 38: resId = R.raw.cm_deuces;
				draw = loadDrawable(resId);break;
			case 39: resId = R.raw.cm_avalon;
				draw = loadDrawable(resId);break;
			case 40: resId = R.raw.cm_mahjong;
				draw = loadDrawable(resId);break;
			case 41: resId = R.raw.cm_talkie2;
				draw = loadDrawable(resId);break;
			case 42: resId = R.raw.cm_black;
				draw = loadDrawable(resId);break;
			// Unknown ids, such as 0 or 43, fall back to the mark image and are cached under the
			// requested id, so each distinct unknown id decodes its own copy.
			default: resId = R.mipmap.mark;
				draw = loadDrawable(resId);break;
			}
			// Nothing in this class removes entries, so each image loaded stays in memory as long
			// as this cache does.
			drawables.put(id, draw);
		}
		return draw;
	}
}
