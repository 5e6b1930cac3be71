/*
 * Renders the app offscreen with native graphics. Each 30 ms step idles the looper for one frame
 * and then draws the whole window into a single bitmap, which is saved as a PNG at the end. The
 * name of the scene left on show is printed with the path.
 */
package com.game.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app here: Robolectric hosts GameBean, its main looper runs for -Dseconds of app time
 * (6 by default), and what the screen then shows is written to target/screen.png. Not part of the
 * test run; README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
	@Test
	public void run() throws Exception {
		GameBean app = Robolectric.buildActivity(GameBean.class).setup().get();
		// The value is parsed as a double, so -Dseconds=2.5 runs 2500 ms, which is 84 frames.
		long millis = (long) (Double.parseDouble(System.getProperty("seconds", "6")) * 1000);
		View view = app.getWindow().getDecorView();
		// After setup the decor view has its final size, so the bitmap matches the window.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// A device redraws after every frame, and some sprites count their draws.
		for (long t = 0; t < millis; t += GameView.FRAME_MILLIS) {
			shadowOf(app.getMainLooper()).idleFor(Duration.ofMillis(GameView.FRAME_MILLIS));
			view.draw(new Canvas(bitmap));
		}
		// FileOutputStream does not create directories, so target must already exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("scene " + app.currentScene.getClass().getSimpleName() + ", target/screen.png");
	}
}
