/*
 * drawLabel maps layers 1 to 4 to a sprite id and draws it at offsetX and offsetY. For any other
 * layer it returns before drawing, so layer 0 shows nothing.
 */
package app.effect;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.base.SceneDrawer;

// Draws one of four sprites (6, 7, 10, 14), chosen by the layer, at the drawer's offset.
public class LabelDrawer extends SceneDrawer {

    public LabelDrawer(GameBean gameBean) {
        super(gameBean);
    }

    public void drawLabel(Canvas canvas) {
        int spriteId;
        if (layer == 1) {
            spriteId = 6;
        } else if (layer == 2) {
            spriteId = 7;
        } else if (layer == 3) {
            spriteId = 10;
        } else if (layer == 4) {
            spriteId = 14;
        } else {
            return;
        }
        drawImage(canvas, spriteId, offsetX, offsetY);
    }
}
