/*
 * Main menu scene. load() builds the widgets at LayoutResources positions, and draw() paints them
 * in a fixed order with the transition overlay last. Keys or touches either start a transition
 * through ticker or post a numbered message on gameBean.handler. release() first posts message 5;
 * later, once ticker is seen at layer 2, it picks scene 3 or 1 from whichever button is active.
 * update() advances ticker's fade and runs a four-phase back-and-forth scroll of the progressBar
 * cells. limitedMode hides that panel and sets both link buttons to layer 0.
 */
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
 * Arrow keys move a focus index held in controller.layer. While it is 0, the first key press
 * only sets it to 1 (start).
 */
public class MainScreen extends Scene {
	public BlinkIcon background;
	public FadeSprite startButton;
	/**
	 * load() starts ticker at layer 3. Touches need it at 0, start and menu presses set it to 1,
	 * and release() sets 3 after it sees 2.
	 */
	public OverlayFade ticker;
	public TextLabel versionLabel;
	public BlinkIcon header;
	public ProgressBar progressBar;
	public LabelDrawer facebookButton;
	public LabelDrawer youtubeButton;
	public FadeSprite menuButton;
	/**
	 * Its layer is the key focus: 1 start, 2 and 3 the link buttons, 4 the scroll panel.
	 */
	public IconDrawer controller;

	public MainScreen(GameBean gameBean)
	{
		super(gameBean);
	}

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
			// Cells only show inside the panel rectangle. Cell i is drawn at logoRect[0] +
			// i*logoRect[2] - counter, so with cells 100 wide and counter 150, cell 2 starts 50 px
			// into the panel.
			progressBar.clip(canvas, progressBar.offsetX + LayoutResources.panelRect[0], progressBar.offsetY + LayoutResources.panelRect[1], LayoutResources.panelRect[2], LayoutResources.panelRect[3]);
			// cells scroll horizontally inside the clipped panel
			for(int i=0; i<LayoutResources.cmCellIds.length; i++)progressBar.drawImage(canvas, LayoutResources.cmCellIds[i], LayoutResources.logoRect[0] + progressBar.offsetX + LayoutResources.logoRect[2] * i - progressBar.counter, LayoutResources.logoRect[1] + progressBar.offsetY);
			canvas.restore();
		}
		menuButton.drawSprite(canvas);
		youtubeButton.drawLabel(canvas);
		facebookButton.drawLabel(canvas);
		versionLabel.drawText(canvas);
		ticker.drawOverlay(canvas);
	}

	@Override
	public void reset()
	{
		gameBean.nextScene = -2;
	}

	@Override
	public void load()
	{
		background = new BlinkIcon(gameBean);
		background.setLayer(0);
		versionLabel = new TextLabel(gameBean);

		// If the package lookup fails, this text stays, and the label reads "vnull"; a null
		// versionName gives the same result.
		String version = "null";
		PackageInfo packInfo;
		try
		{
			packInfo = gameBean.getPackageManager().getPackageInfo(gameBean.getPackageName(), 0);
			version = packInfo.versionName;
		}
		catch(PackageManager.NameNotFoundException ex)
		{
			ex.printStackTrace();
		}

		versionLabel.text = "v" + version;
		versionLabel.setOffset(LayoutResources.resultPos);
		versionLabel.setLayer(1);
		
		header = new BlinkIcon(gameBean);
		header.setOffset(LayoutResources.iconPos);
		header.setLayer(1);

		progressBar = new ProgressBar(gameBean);
		progressBar.setOffset(LayoutResources.titlePos);
		progressBar.setBounds(LayoutResources.bgRect);
		progressBar.setLayer(1);
		// limit is the scroll distance that brings the last cell to where the first cell sits: 5
		// cells 100 wide give 400.
		progressBar.limit = LayoutResources.logoRect[2] * (LayoutResources.cmCellIds.length - 1);
		
		menuButton = new FadeSprite(gameBean);
		menuButton.setOffset(LayoutResources.endPos);
		menuButton.setBounds(LayoutResources.cornerRect);
		menuButton.setLayer(1);
		
		facebookButton = new LabelDrawer(gameBean);
		facebookButton.setOffset(LayoutResources.nextPos);
		facebookButton.setBounds(LayoutResources.footerRect);
		facebookButton.setLayer(1);
		
		youtubeButton = new LabelDrawer(gameBean);
		youtubeButton.setOffset(LayoutResources.backPos);
		youtubeButton.setBounds(LayoutResources.bottomRect);
		youtubeButton.setLayer(2);
		
		startButton = new FadeSprite(gameBean);
		startButton.setOffset(LayoutResources.startPos);
		startButton.setBounds(LayoutResources.headerRect);
		startButton.setLayer(2);

		ticker = new OverlayFade(gameBean);
		ticker.setLayer(3);
		
		controller = new IconDrawer(gameBean);
		
		// In limitedMode onTouch also skips the panel and link-button hit tests.
		if(gameBean.limitedMode)
		{
			progressBar.hidden = true;
			youtubeButton.setLayer(0);
			facebookButton.setLayer(0);
		}
	}
	
	@Override
	public void onCommand(int message)
	{

	}
	
	@Override
	public void onKey(int keyCode)
	{
		// In limitedMode an arrow key only wakes focus from 0 to 1. Center starts the game at
		// focus 1 and otherwise only wakes focus, so the panel and link actions can't be reached.
		if(gameBean.limitedMode)
		{
			if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
			{
				if(controller.layer == 0)controller.setLayer(1);
				return;
			}
			else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
			{
				if(controller.layer == 0)
				{
					controller.setLayer(1);
					return;
				}
				else if(controller.layer != 1)return;
			}
			else return;
			ticker.setLayer(1);
			startButton.setActive(true);
			return;
		}
		// Down and Up act the same way: they swap focus between 2 and 3 and do nothing at 1 or 4.
		if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN)
		{
			if(controller.layer == 0)controller.setLayer(1);
			else if(controller.layer == 2)controller.setLayer(3);
			else if(controller.layer == 3)controller.setLayer(2);
			else return;
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_UP)
		{
			if(controller.layer == 0)controller.setLayer(1);
			else if(controller.layer == 2)controller.setLayer(3);
			else if(controller.layer == 3)controller.setLayer(2);
			else return;
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
		{
			// Right cycles 1 → 3 → 4 → 1, and 2 also goes to 4.
			if(controller.layer == 0)controller.setLayer(1);
			else if(controller.layer == 1)controller.setLayer(3);
			else if(controller.layer == 3 || controller.layer == 2)controller.setLayer(4);
			else if(controller.layer == 4)controller.setLayer(1);
			else return;
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
		{
			// Left cycles the other way, 1 → 4 → 3 → 1, and 2 also goes to 1.
			if(controller.layer == 0)controller.setLayer(1);
			else if(controller.layer == 1)controller.setLayer(4);
			else if(controller.layer == 4)controller.setLayer(3);
			else if(controller.layer == 3 || controller.layer == 2)controller.setLayer(1);
			else return;
		}
		else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
		{
			// Focus 4 sends message 1, like touching the panel. Focus 2 and 3 send what the Facebook
			// and YouTube buttons send.
			if(controller.layer == 0)controller.setLayer(1);
			else if(controller.layer == 1)
			{
				// This is the same start action as a touch. Unlike onTouch, key handling checks
				// neither kind nor ticker.layer.
				ticker.setLayer(1);
				startButton.setActive(true);
			}
			else if(controller.layer == 2)gameBean.handler.sendEmptyMessage(2);
			else if(controller.layer == 4)gameBean.handler.sendEmptyMessage(1);
			else if(controller.layer == 3)gameBean.handler.sendEmptyMessage(3);
		}
	}
	
	@Override
	public void onTouch(float x, float y, MotionEvent motion)
	{
		int px = (int)x, py = (int)y;
		// Touches only count after the first release step (kind 1), on press down, and while
		// ticker.layer is 0. A second press during a transition is therefore ignored, and the
		// first matching area wins.
		if(kind == 1 && motion.getAction() == MotionEvent.ACTION_DOWN && ticker.layer == 0)
		{
			if(startButton.contains(px, py))
			{
				ticker.setLayer(1);
				startButton.setActive(true);
			}
			else if(menuButton.contains(px, py))
			{
				ticker.setLayer(1);
				// release() maps an active menuButton to scene 1.
				menuButton.setActive(true);
			}
			else if(!gameBean.limitedMode)
			{
				if(progressBar.contains(px, py))gameBean.handler.sendEmptyMessage(1);
				else if(facebookButton.contains(px, py))gameBean.handler.sendEmptyMessage(2);
				else if(youtubeButton.contains(px, py))gameBean.handler.sendEmptyMessage(3);
			}
		}
	}
	
	@Override
	public void release()
	{
		// Kind 0 runs once: it posts message 5 and moves to kind 1, which is also what lets
		// onTouch accept input.
		if(kind == 0)
		{
			gameBean.handler.sendEmptyMessage(5);
			kind = 1;
		}
		else if(kind == 1)
		{
			// If both buttons are active, start wins and gives scene 3; otherwise menu gives scene
			// 1. Ticker goes to layer 3 whenever it is seen at layer 2, even if neither button is
			// active.
			if(ticker.layer == 2)
			{
				if(startButton.active)
				{
					gameBean.nextScene = 3;
					startButton.setActive(false);
				}
				else if(menuButton.active)
				{
					gameBean.nextScene = 1;
					menuButton.setActive(false);
				}
				ticker.setLayer(3);
			}
		}
	}

	@Override
	public void update(long gameTime)
	{
		// ticker fades on every update, whatever phase the scroll is in.
		ticker.fade(gameTime);
		// 1: pause, 2: scroll forward, 3: pause, 4: scroll back
		if(progressBar.layer == 1)
		{
			// The pause phases use textBaseline as a counter up to logoRect[3]. With logoRect[3]
			// at 60, the phase lasts about 60 updates.
			if(progressBar.textBaseline < LayoutResources.logoRect[3])progressBar.textBaseline++;
			else progressBar.layer = 2;
		}
		else if(progressBar.layer == 2)
		{
			// counter moves one pixel per update. When it passes limit, it is clamped, the pause
			// counter is cleared, and phase 3 begins.
			progressBar.counter++;
			if(progressBar.counter > progressBar.limit)
			{
				progressBar.counter = progressBar.limit;
				progressBar.textBaseline = 0;
				progressBar.layer = 3;
			}
		}
		else if(progressBar.layer == 3)
		{
			if(progressBar.textBaseline < LayoutResources.logoRect[3])progressBar.textBaseline++;
			else progressBar.layer = 4;
		}
		else if(progressBar.layer == 4)
		{
			// Scrolling back stops at 0 and restarts phase 1, so the strip goes back and forth
			// between the first and last cell.
			progressBar.counter--;
			if(progressBar.counter < 0)
			{
				progressBar.counter = 0;
				progressBar.textBaseline = 0;
				progressBar.layer = 1;
			}
		}
	}
}
