package app.game.scene;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.game.core.GameBean;

import app.base.Scene;
import app.config.LayoutResources;
import app.effect.BlinkIcon;
import app.effect.FadeSprite;
import app.effect.IconDrawer;
import app.effect.LabelDrawer;
import app.effect.OverlayFade;
import app.effect.ProgressBar;
import app.effect.TextLabel;

/**
 * Arrow keys move a focus index held in controller.reference. While it is 0, the first key press
 * only sets it to 1 (start).
 */
public class MainScreen extends Scene {
	public BlinkIcon background;
	public FadeSprite startButton;
	public OverlayFade ticker;
	public TextLabel versionLabel;
	public BlinkIcon header;
	public ProgressBar progressBar;
	public LabelDrawer playButton;
	public LabelDrawer exitButton;
	public FadeSprite menuButton;
	public IconDrawer controller;

	public MainScreen(GameBean core)
	{
		super(core);
	}

	/**
	 * Drawn back to front. The scrolling panel sits above the start button and below the lower
	 * buttons.
	 */
	@Override
	public void draw(Canvas canvas)
	{
		background.drawFrame(canvas);
		controller.drawIcon(canvas);
		header.drawFrame(canvas);
		startButton.drawSprite(canvas);
		if(!progressBar.hidden)
		{
			progressBar.drawImage(canvas, 25, progressBar.offsetX, progressBar.offsetY);
			// Cells outside the panel rectangle are cut off. The restore below ends the clip, so
			// the buttons drawn after it are not limited to the panel. With a cell width
			// logoRect[2] of 100 and counter 150, cell 2 starts 50 px right of the panel origin.
			progressBar.clip(canvas, progressBar.offsetX + LayoutResources.panelRect[0], progressBar.offsetY + LayoutResources.panelRect[1], LayoutResources.panelRect[2], LayoutResources.panelRect[3]);
			// cells scroll horizontally inside the clipped panel
			for(int i=0; i<LayoutResources.cmCellIds.length; i++)progressBar.drawImage(canvas, LayoutResources.cmCellIds[i], LayoutResources.logoRect[0] + progressBar.offsetX + LayoutResources.logoRect[2] * i - progressBar.counter, LayoutResources.logoRect[1] + progressBar.offsetY);
			canvas.restore();
		}
		menuButton.drawSprite(canvas);
		exitButton.drawLabel(canvas);
		playButton.drawLabel(canvas);
		versionLabel.drawText(canvas);
		ticker.drawFrame(canvas);
	}

	@Override
	public void reset()
	{
		core.panelId = -2;
	}

	@Override
	public void load()
	{
		background = new BlinkIcon(core);
		background.setReference(0);
		versionLabel = new TextLabel(core);

		// Shows "vnull" when the package lookup fails. A null versionName also concatenates to
		// "vnull".
		String version = "null";
		PackageInfo packInfo;
		try
		{
			packInfo = core.getPackageManager().getPackageInfo(core.getPackageName(), 0);
			version = packInfo.versionName;
		}
		catch(PackageManager.NameNotFoundException ex)
		{
			ex.printStackTrace();
		}

		versionLabel.text = "v" + version;
		versionLabel.setOffset(LayoutResources.resultPos);
		versionLabel.setReference(1);
		
		header = new BlinkIcon(core);
		header.setOffset(LayoutResources.iconPos);
		header.setReference(1);

		progressBar = new ProgressBar(core);
		progressBar.setOffset(LayoutResources.titlePos);
		progressBar.setBounds(LayoutResources.bgRect);
		progressBar.setReference(1);
		// This is the furthest scroll offset, where the last cell reaches the first cell's
		// position. Three cells of width 100 give 200. A single cell gives 0, so it never moves.
		progressBar.limit = LayoutResources.logoRect[2] * (LayoutResources.cmCellIds.length - 1);
		
		menuButton = new FadeSprite(core);
		menuButton.setOffset(LayoutResources.endPos);
		menuButton.setBounds(LayoutResources.cornerRect);
		menuButton.setReference(1);
		
		playButton = new LabelDrawer(core);
		playButton.setOffset(LayoutResources.nextPos);
		playButton.setBounds(LayoutResources.footerRect);
		playButton.setReference(1);
		
		exitButton = new LabelDrawer(core);
		exitButton.setOffset(LayoutResources.backPos);
		exitButton.setBounds(LayoutResources.bottomRect);
		exitButton.setReference(2);
		
		startButton = new FadeSprite(core);
		startButton.setOffset(LayoutResources.startPos);
		startButton.setBounds(LayoutResources.headerRect);
		startButton.setReference(2);

		ticker = new OverlayFade(core);
		ticker.setReference(3);
		
		controller = new IconDrawer(core);
		
		// Limited mode hides the panel and sets both lower buttons to reference 0. onTouch then
		// ignores them and the panel.
		if(core.limitedMode)
		{
			progressBar.hidden = true;
			exitButton.setReference(0);
			playButton.setReference(0);
		}
	}
	
	@Override
	public void onCommand(int message)
	{

	}
	
	@Override
	public void onKey(int keyCode)
	{
		// Arrows here only wake the focus. Center at focus 1 starts; any other focus value is
		// ignored.
		if(core.limitedMode)
		{
			if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
			{
				if(controller.reference == 0)controller.setReference(1);
				return;
			}
			else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
			{
				if(controller.reference == 0)
				{
					controller.setReference(1);
					return;
				}
				else if(controller.reference != 1)return;
			}
			else return;
			ticker.setReference(1);
			startButton.setActive(true);
			return;
		}
		// Up and down only swap 2 and 3. From 1 or 4 they do nothing.
		if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
		{
			if(controller.reference == 0)controller.setReference(1);
			else if(controller.reference == 2)controller.setReference(3);
			else if(controller.reference == 3)controller.setReference(2);
			else return;
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_UP)
		{
			if(controller.reference == 0)controller.setReference(1);
			else if(controller.reference == 2)controller.setReference(3);
			else if(controller.reference == 3)controller.setReference(2);
			else return;
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
		{
			// Right cycles 1 → 3 → 4 → 1, and 2 goes to 4. Left runs the ring backwards, and 2
			// goes to 1.
			if(controller.reference == 0)controller.setReference(1);
			else if(controller.reference == 1)controller.setReference(3);
			else if(controller.reference == 3 || controller.reference == 2)controller.setReference(4);
			else if(controller.reference == 4)controller.setReference(1);
			else return;
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
		{
			if(controller.reference == 0)controller.setReference(1);
			else if(controller.reference == 1)controller.setReference(4);
			else if(controller.reference == 4)controller.setReference(3);
			else if(controller.reference == 3 || controller.reference == 2)controller.setReference(1);
			else return;
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
		{
			// Focus 4 sends message 1, like touching the panel. Focus 2 and 3 send what the play
			// and exit buttons send.
			if(controller.reference == 0)controller.setReference(1);
			else if(controller.reference == 1)
			{
				// This is the same start sequence as touching the start button. release finishes
				// it once the ticker reaches 2.
				ticker.setReference(1);
				startButton.setActive(true);
			}
			else if(controller.reference == 2)core.handler.sendEmptyMessage(2);
			else if(controller.reference == 4)core.handler.sendEmptyMessage(1);
			else if(controller.reference == 3)core.handler.sendEmptyMessage(3);
		}
	}
	
	@Override
	public void onTouch(float x, float y, MotionEvent motion)
	{
		int px = (int)x, py = (int)y;
		// Touches only count after the first release step (kind 1), on press down, and while
		// ticker.reference is 0. A second press during a transition is therefore ignored, and the
		// first matching area wins.
		if(kind == 1 && motion.getAction() == MotionEvent.ACTION_DOWN && ticker.reference == 0)
		{
			if(startButton.contains(px, py))
			{
				ticker.setReference(1);
				startButton.setActive(true);
			}
			else if(menuButton.contains(px, py))
			{
				ticker.setReference(1);
				menuButton.setActive(true);
			}
			else if(!core.limitedMode)
			{
				if(progressBar.contains(px, py))core.handler.sendEmptyMessage(1);
				else if(playButton.contains(px, py))core.handler.sendEmptyMessage(2);
				else if(exitButton.contains(px, py))core.handler.sendEmptyMessage(3);
			}
		}
	}
	
	@Override
	public void release()
	{
		// The first call sends message 5 exactly once and moves to kind 1, which enables touch
		// input.
		if(kind == 0)
		{
			core.handler.sendEmptyMessage(5);
			kind = 1;
		}
		else if(kind == 1)
		{
			// Once the ticker reaches 2, the pressed button picks the next panel: start gives 3,
			// menu gives 1.
			if(ticker.reference == 2)
			{
				if(startButton.active)
				{
					core.panelId = 3;
					startButton.setActive(false);
				}
				else if(menuButton.active)
				{
					core.panelId = 1;
					menuButton.setActive(true);
				}
				ticker.setReference(3);
			}
		}
	}

	@Override
	public void update(long gameTime)
	{
		// The panel states below also advance while it is hidden; draw just skips it.
		ticker.fade(gameTime);
		// 1: pause, 2: scroll forward, 3: pause, 4: scroll back
		if(progressBar.reference == 1)
		{
			// textBaseline serves as the pause counter. A logoRect[3] of 60 holds each end for
			// about 60 updates.
			if(progressBar.textBaseline < LayoutResources.logoRect[3])progressBar.textBaseline++;
			else progressBar.reference = 2;
		}
		else if(progressBar.reference == 2)
		{
			progressBar.counter++;
			if(progressBar.counter > progressBar.limit)
			{
				// counter is clamped to 0..limit at each end, and the pause counter restarts from
				// 0.
				progressBar.counter = progressBar.limit;
				progressBar.textBaseline = 0;
				progressBar.reference = 3;
			}
		}
		else if(progressBar.reference == 3)
		{
			if(progressBar.textBaseline < LayoutResources.logoRect[3])progressBar.textBaseline++;
			else progressBar.reference = 4;
		}
		else if(progressBar.reference == 4)
		{
			progressBar.counter--;
			if(progressBar.counter < 0)
			{
				progressBar.counter = 0;
				progressBar.textBaseline = 0;
				progressBar.reference = 1;
			}
		}
	}
}
