package app.effect;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.base.SceneDrawer;
import app.config.LayoutResources;

// Draws the label text at the drawer's offset (layers 1 and 3), or a fixed text at a
// fixed position (layer 2); layers 2 and 3 draw the text twice with two paints.
public class TextLabel extends SceneDrawer {
    public String text;

    public TextLabel(GameBean gameBean) {
        super(gameBean);
    }

    /**
     * Layers 1 and 3 use the text field; any other layer outside 1 to 3 draws nothing.
     */
    public void drawText(Canvas canvas) {
        if (layer == 1) {
            drawText(canvas, text, offsetX, offsetY, getPaint(7));
        } else if (layer == 2) {
            String s = LayoutResources.openText;
            int[] pos = LayoutResources.helpPos;
            // Paint 9 goes under paint 8 here, and on layer 3 paint 20 goes under paint 19.
            drawText(canvas, s, pos[0], pos[1], getPaint(9));
            drawText(canvas, s, pos[0], pos[1], getPaint(8));
        } else if (layer == 3) {
            drawText(canvas, text, offsetX, offsetY, getPaint(20));
            drawText(canvas, text, offsetX, offsetY, getPaint(19));
        }
    }
}
