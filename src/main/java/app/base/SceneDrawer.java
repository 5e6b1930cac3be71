/*
 * Draws images, plain and rounded rectangles and text onto a Canvas, multiplying layout
 * coordinates by Screen.scaleX and scaleY and taking drawables and brushes from the GameBean's
 * caches. It also does hit testing, where setBounds and setOffset store a rectangle and a shift
 * that contains checks touches against. Bounds start as an empty array, so setBounds must run
 * before contains is called.
 */
package app.base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.game.core.GameBean;

import app.cache.DrawableCache;
import app.cache.PaintCache;
import app.config.Screen;

public class SceneDrawer {
	
	public int layer;
	public int[] bounds = new int[0];
	public int offsetX;
	public int offsetY;
	
	public DrawableCache drawableCache;
	public PaintCache paintCache;
	
	public SceneDrawer(GameBean gameBean){
		drawableCache = gameBean.drawableCache;
		paintCache = gameBean.paintCache;
	}
	
	/**
	 * Unlike the shape, text and clip methods, px and py go to drawAt unscaled, and the size is
	 * the drawable's intrinsic size, which for images built by loadDrawable already reflects the
	 * image scale.
	 */
	public void drawImage(Canvas canvas, int id, int px, int py){
		Drawable drawable = drawableCache.getDrawable(id);
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		c.f.b.DrawableUtils.drawAt(canvas, drawable, px, py, width, height);
	}
	
	public void drawImageAlpha(Canvas canvas, int id,int px, int py, int alpha){
		Drawable drawable = drawableCache.getDrawable(id);
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		// Cached drawables are shared between calls, so alpha is set back to opaque afterwards;
		// otherwise every later draw of this id would stay faded.
		drawable.setAlpha(alpha);
		c.f.b.DrawableUtils.drawAt(canvas, drawable, px, py, width, height);
		drawable.setAlpha(255);
	}
	
	public void drawRect(Canvas canvas, float left,float top, float width, float height, Brush paint){
		left *= Screen.scaleX; top *= Screen.scaleY; 
		width *= Screen.scaleX; height *= Screen.scaleY;
		int anchor = paint.anchorMode;
		canvas.save();
		// anchor mode 1: (left, top) is the centre and width/height are half sizes
		if(anchor == 1){
			canvas.drawRect(left-width, top-height, left+width, top+height, paint);
		}else{
			canvas.drawRect(left, top, left+width, top+height, paint);
		}
		canvas.restore();
	}
	
	public void drawRoundRect(Canvas canvas, int left, int top, int width, int height, Brush paint){
		float scaledLeft = left * Screen.scaleX, scaledTop = top * Screen.scaleY; 
		float scaledWidth = width * Screen.scaleX, scaledHeight = height * Screen.scaleY;
		int anchor = paint.anchorMode;
		RectF rectF = paint.roundRect;
		float radius = 0;
		if(anchor == 1){
			rectF.set(scaledLeft-scaledWidth, scaledTop-scaledHeight, scaledLeft+scaledWidth, scaledTop+scaledHeight);
		}else{
			rectF.set(scaledLeft, scaledTop, scaledLeft+scaledWidth, scaledTop+scaledHeight);
		}
		// The radius is Screen.cornerRadius capped by the shorter scaled side: with scale 1, width
		// 300, height 20 and cornerRadius 30, height is shorter and 20 < 30, so the radius is 20.
		if(scaledWidth > scaledHeight){
			radius = scaledHeight < Screen.cornerRadius ? scaledHeight : Screen.cornerRadius;
		}else{
			radius = scaledWidth < Screen.cornerRadius ? scaledWidth : Screen.cornerRadius;
		}
		canvas.save();
		canvas.drawRoundRect(rectF, radius, radius, paint);
		canvas.restore();
	}
	
	public void drawText(Canvas canvas, String text, int px, int py, Brush paint){
		if (text == null){
        	Log.v("TEST", "drawText == null");
        	return;
		}
        // PaintCache caches null for ids it does not know, so a null brush can reach here; the
        // text is then logged and skipped.
        if(paint == null){
        	Log.v("TEST", "paint==null");
        	return;
		}
        float fpx = px*Screen.scaleX, fpy = py*Screen.scaleY;
		Paint.Align align = paint.getTextAlign();
		if (align == Paint.Align.CENTER) {
	        // Let's just center vertically.
			fpy += paint.centerOffset;
	    }else{
	        // Place the top left of the text bounds at the given point.
	    	paint.getTextBounds(text, 0, text.length(), paint.textBounds);
	    	Rect bounds = paint.textBounds;
	    	fpx -= bounds.left;
	    	fpy -= bounds.top;
		}
		canvas.save();
		canvas.drawText(text, fpx, fpy, paint);
		canvas.restore();
    }
	
	/**
	 * Coordinates are compared unscaled and edges are excluded: with bounds {0,0,300,300} and
	 * offset {0,-60} the box is x 0..300, y -60..240, so (150,100) hits but (0,100) does not.
	 */
	public boolean contains(int touchX, int touchY){
		int left = bounds[0]+offsetX;
		int right = bounds[2]+offsetX;
		int top = bounds[1]+offsetY;
		int bottom = bounds[3]+offsetY;
		return touchX > left && touchX < right && touchY > top && touchY < bottom;
	}

	/**
	 * Saves the canvas and clips it to the scaled rectangle; the caller restores it.
	 * @param canvas
	 */
	public void clip(Canvas canvas, int px, int py, int width, int height){
		float left = px * Screen.scaleX;
		float top = py * Screen.scaleY;
		float scaledWidth = width * Screen.scaleX;
		float scaledHeight = height * Screen.scaleY;
		canvas.save();
		canvas.clipRect(left, top, scaledWidth + left, scaledHeight + top);
	}
	
	public Brush getPaint(int id){
		return paintCache.getPaint(id);
	}
	
	public void setBounds(int[] bounds){
		// Copies the values so later changes to the caller's array, such as a shared layout
		// constant, do not move this drawer's bounds.
		this.bounds = new int[bounds.length];
		for(int i=0; i<bounds.length; i++){
			this.bounds[i] = bounds[i];
		}
	}
	
	public void setOffset(int[] offsets){
		// Only the first two entries are read; fewer than two throws.
		this.offsetX = offsets[0];
		this.offsetY = offsets[1];
	}
	
	public int textBaseline;

	public void setLayer(int layer) {
		textBaseline = 0; this.layer = layer;
	}

}
