/*
 * Intro scene that fades one overlay image in, holds it, then fades it out and sets nextScene to
 * 2. release() moves through kinds 0 to 3, and update() changes the fader's alpha and layer, so
 * each release stage waits for a layer value that update sets.
 */
package app.game.scene;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.base.Scene;
import app.effect.OverlayFade;

public class IntroScreen extends Scene {
	public OverlayFade fader;
	public int frames;
	
	public IntroScreen(GameBean gameBean)
	{
		super(gameBean);
	}

	@Override
	public void draw(Canvas canvas)
	{
		// Only layers 1 (shown), 2 (fading in) and 3 (fading out) draw; layers 0 and 4 draw
		// nothing.
		if(fader.layer == 1 || fader.layer == 2 ||fader.layer == 3)fader.drawImageAlpha(canvas, 2, fader.offsetX, fader.offsetY, fader.alpha);
	}

	@Override
	public void load()
	{
		fader = new OverlayFade(gameBean);
		frames = 0;
	}
	
	@Override
	public void release()
	{
		if(kind == 0)
		{
			fader.setLayer(2);
			kind = 1;
		}
		else if(kind == 1)
		{
			if(fader.layer == 1)
			{
				fader.setLayer(1);
				kind = 2;
			}
		}
		else if(kind == 2)
		{
			frames++;
			// frames counts release calls, not time, so the image holds for five calls after it
			// has faded in.
			if(frames == 5)
			{
				fader.setLayer(3);
				kind = 3;
			}
		}
		else if(kind == 3)
		{
			if(fader.layer == 4)gameBean.nextScene = 2;
		}
	}
	
	@Override
	public void update(long gameTime)
	{
		// 2: fading in, 3: fading out
		if(fader.layer == 2)
		{
			// Each call adds gameTime/8 to alpha; with gameTime 40 that is 5. Past 255 it is
			// clamped, and layer 1 marks the fade-in as done.
			int step = (int)(gameTime / 8L);
			if((fader.alpha += step) <= 255)return;
			fader.alpha = 255;
			fader.layer = 1;
		}
		else if(fader.layer == 3)
		{
			int step = (int)(gameTime / 8L);
			if((fader.alpha -= step) >= 0)return;
			fader.alpha = 0;
			fader.layer = 4;
		}
	}
}
