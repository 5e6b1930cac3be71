/*
 * fade, called with the elapsed time, steps a full-screen overlay through a small state machine
 * kept in layer. drawOverlay fills the screen with paint 10 at the current alpha whenever layer is
 * 1 to 5. Layers 1 and 3 only seed alpha and switch state, so the ramp starts on the next call.
 */
package app.effect;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.game.core.GameBean;

import app.base.SceneDrawer;
import app.config.Screen;

public class OverlayFade extends SceneDrawer {
    public int alpha;

    public OverlayFade(GameBean gameBean) {
        super(gameBean);
    }

    public void drawOverlay(Canvas canvas) {
        if (layer == 1 || layer == 4 || layer == 3 || layer == 5 || layer == 2) {
            Paint paint = getPaint(10);
            paint.setAlpha(alpha);
            canvas.save();
            canvas.drawRect(0.0f, 0.0f, Screen.width, Screen.height, paint);
            canvas.restore();
        }
    }

    // Layer 1 starts fading in (layer 4) until fully opaque (layer 2);
    // layer 3 starts fading out (layer 5) until hidden (layer 0).
    public void fade(long elapsed) {
        if (layer == 1) {
            alpha = 0;
            layer = 4;
        } else if (layer == 4) {
            // Alpha rises by half the elapsed value per call. Example: elapsed 100 adds 50, so
            // from 0 the sixth call reaches 300, which is clamped to 255 in the same call.
            alpha += (int) (elapsed / 2L);
            if (alpha > 255) {
                alpha = 255;
                layer = 2;
            }

        } else if (layer == 3) {
            alpha = 255;
            layer = 5;
        } else if (layer == 5) {
            // Fading out caps each step at 25 when elapsed exceeds 255, so one long frame cannot
            // jump straight to hidden; shorter frames subtract elapsed/2.
            if (elapsed > 255L) {
                alpha -= 25;
            } else {
                alpha -= (int) (elapsed / 2L);
            }
            if (alpha < 0) {
                alpha = 0;
                layer = 0;
            }

        } else if (layer == 2) {
            alpha = 255;
        }
    }
}
