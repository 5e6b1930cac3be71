/*
 * Drives the whole game from the main looper's handler. The loop starts once the view knows its
 * size and reposts itself after each frame. update gets the real elapsed milliseconds, so a late
 * frame advances things further rather than running extra frames.
 */
package com.game.core;

import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.base.Scene;
import app.config.Screen;

/**
 * Runs a frame about every 30 ms on the main looper once it knows its size: switches to the scene
 * that nextScene asks for, then update, release (one step of the scene's flow) and a redraw.
 */
public class GameView extends View implements Runnable {
	public static final long FRAME_MILLIS = 30;

	public GameBean gameBean;
	public long lastFrame;

	public GameView(GameBean gameBean) {
		super(gameBean);
		this.gameBean = gameBean;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Screen.setSize(w, h);
		// onSizeChanged runs again on a resize. A non-zero lastFrame means the loop is already
		// running, so only the scale factors change and no second loop is posted.
		if (lastFrame == 0) {
			lastFrame = SystemClock.uptimeMillis();
			gameBean.handler.post(this);
		}
	}

	@Override
	public void run() {
		if (gameBean.nextScene < 0) {
			gameBean.finish();
			return;
		}
		if (gameBean.nextScene > 0) {
			Scene scene = gameBean.sceneFactory.getScene(gameBean.nextScene);
			// kind is reset before load, so a scene starts at kind 0 each time it is entered.
			scene.kind = 0;
			scene.load();
			gameBean.currentScene = scene;
			gameBean.nextScene = 0;
		}
		long now = SystemClock.uptimeMillis();
		// The first frame gets close to 0, because lastFrame was taken when the loop was posted;
		// later frames get about 30.
		gameBean.currentScene.update(now - lastFrame);
		lastFrame = now;
		gameBean.currentScene.release();
		invalidate();
		gameBean.handler.postDelayed(this, FRAME_MILLIS);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (gameBean.currentScene != null) gameBean.currentScene.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gameBean.currentScene != null) {
			// Touches are turned back into layout units: on a 2560-wide view, x 1000 becomes 500.
			gameBean.currentScene.onTouch(event.getX() / Screen.scaleX, event.getY() / Screen.scaleY, event);
		}
		return true;
	}
}
