/*
 * Base type for screens: each holds the shared GameBean and a kind number, must implement load,
 * update, draw and release, and may override reset and the touch, key and command hooks, which
 * otherwise do nothing.
 */
package app.base;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.core.GameBean;

public abstract class Scene {
	public GameBean gameBean;
	
	public int kind;
	
	public Scene(GameBean gameBean){
		this.gameBean = gameBean;
	}
	
	public abstract void load();
	
	public abstract void update(long elapsedTime);
	
	public abstract void draw(Canvas canvas);
	
	public abstract void release();
	
	public void reset(){
		
	}
	
	public void onTouch(float touchX, float touchY, MotionEvent event){
		
	}
	
	public void onKey(int keyCode){
		
	}
	
	public void onCommand(int id){
		
	}
}
