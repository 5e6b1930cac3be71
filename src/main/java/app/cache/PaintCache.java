/*
 * Builds Brush objects by id on first request and caches them in a SparseArray, so every later
 * call with that id returns the same shared Brush. The switch sets colour arguments, text
 * alignment, stroke style and the anchor mode that SceneDrawer reads to draw centred rectangles.
 */
package app.cache;

import android.graphics.Paint;
import android.util.SparseArray;

import com.game.core.GameBean;

import app.base.Brush;

public class PaintCache {
	public SparseArray<Brush> paints;
	
	public PaintCache(GameBean gameBean){
		paints = new SparseArray<>();
	}
	
	public Brush getPaint(int id){
		Brush paint = paints.get(id);
		if(paint == null){
			switch(id){
			case 1:
				paint = new Brush(0xff, 0x6b, 0xa5, 0x0f); paint.anchorMode = 1;break;
			case 3:
				paint = new Brush(0xff, 0xbe, 0x1b, 0x41); paint.anchorMode = 1;break;
			case 5:
				paint = new Brush(0x9b, 0, 0, 0);break;
			case 6:
				paint = new Brush(0xff, 0, 0, 0);break;
			case 8:   
				paint = new Brush(0xff, 0, 0, 0, 110);
				paint.setTextAlign(Paint.Align.CENTER);break;
			case 10:
				paint = new Brush(0xff, 0, 0, 0);break;
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
				// Ids 11 to 18 lower the first constructor argument by 30 per step: id 11 gives
				// 255, id 14 gives 165, id 18 gives 45.
				paint = new Brush(0xff-30*(id-11), 0, 0, 0);break;
			case 19:   
				paint = new Brush(0xff, 0, 0xd2, 0xff, 80);
				paint.setTextAlign(Paint.Align.LEFT);break;
			case 20:
				paint = new Brush(0xff, 0xff, 0xff, 0xff, 80);
				// setARGB after construction replaces the colour passed to the constructor, here
				// with opaque black; case 9 does the same with white.
				paint.setTextAlign(Paint.Align.LEFT); paint.setARGB(255, 0x00, 0x00, 0x00);
				paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(10);
                break;
			case 9:
				paint = new Brush(0xff, 0x00, 0x00, 0x00, 110);
				paint.setTextAlign(Paint.Align.CENTER); paint.setARGB(255, 0xff, 0xff, 0xff);
				paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(15);
				break;
			case 4:
			case 2:
				paint = new Brush(0xff, 0xff, 0xff, 0xff, 60);
				paint.setTextAlign(Paint.Align.CENTER);
				break;
			case 7:
				paint = new Brush(0xff, 0, 0, 0, 40); paint.setTextAlign(Paint.Align.RIGHT);
				break;
			default:
				// unknown ids are cached as null
				break;
			}
			paints.put(id, paint);
		}
		return paint;
	}
}
