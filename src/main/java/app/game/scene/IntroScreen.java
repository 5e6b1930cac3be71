package app.game.scene;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.base.Scene;
import app.effect.Fader;

public class IntroScreen extends Scene {
	public Fader fader;
	public int frames;
	
	public IntroScreen(GameBean core)
	{
		super(core);
	}

	@Override
	public void draw(Canvas canvas)
	{
		if(fader.reference == 1 || fader.reference == 2 ||fader.reference == 3)fader.drawImageAlpha(canvas, 2, fader.offsetX, fader.offsetY, fader.alpha);
	}

	@Override
	public void load()
	{
		fader = new Fader(core);
	}
	
	@Override
	public void release()
	{
		// Each release call advances one step. The hold lasts five calls in kind 2 before the
		// fade-out.
		if(kind == 0)
		{
			fader.setReference(2);
			kind = 1;
		}
		else if(kind == 1)
		{
			if(fader.reference == 1)
			{
				fader.setReference(1);
				kind = 2;
			}
		}
		else if(kind == 2)
		{
			frames++;
			if(frames == 5)
			{
				fader.setReference(3);
				kind = 3;
			}
		}
		else if(kind == 3)
		{
			if(fader.reference == 4)core.panelId = 2;
		}
	}
	
	@Override
	public void update(long gameTime)
	{
		// 2: fading in, 3: fading out
		if(fader.reference == 2)
		{
			// A gameTime of 40 steps alpha by 5, reaching 255 in 51 updates. Values under 8 change
			// nothing.
			int step = (int)(gameTime / 8L);
			if((fader.alpha += step) <= 255)return;
			fader.alpha = 255;
			fader.reference = 1;
		}
		else if(fader.reference == 3)
		{
			int step = (int)(gameTime / 8L);
			if((fader.alpha -= step) >= 0)return;
			fader.alpha = 0;
			fader.reference = 4;
		}
	}
}
