package app.effect;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.base.SceneDrawer;

// Draws sprite 1 (layer 0) or sprite 4 (layer 1) at the drawer's offset.
public class BlinkIcon extends SceneDrawer {

    public BlinkIcon(GameBean gameBean) {
        super(gameBean);
    }

    /**
     * Any layer other than 0 or 1 draws nothing, so switching the layer hides the icon.
     */
    public void drawFrame(Canvas canvas) {
        if (layer == 0) {
            drawImage(canvas, 1, offsetX, offsetY);
        } else if (layer == 1) {
            drawImage(canvas, 4, offsetX, offsetY);
        }
    }
}
