/*
 * drawSprite maps the inherited layer to a sprite index and hands it to drawFading. The layer 4
 * branch does the same job with a paint instead. Both count frames in alphaStep and switch from
 * alpha 125 to full opacity once the count reaches five. alphaStep is the only fade state shared
 * across layers, so changing layer mid-fade continues the same count; only setActive(true) puts it
 * back to zero.
 */
package app.effect;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.base.Brush;
import app.base.SceneDrawer;

// Draws the sprite (or, on layer 4, the rounded panel) chosen by the layer. After
// setActive(true) the first five frames are drawn half-transparent, then opaque.
public class FadeSprite extends SceneDrawer {

    public boolean active;
    public int alphaStep;
    public Brush paint;

    public FadeSprite(GameBean gameBean) {
        super(gameBean);
    }

    /**
     * The counter is raised before drawing. With alphaStep starting at 0, the first five calls
     * draw at alpha 125 and later calls use drawImage. The count stops at 5 and never wraps.
     */
    public final void drawFading(Canvas canvas, int spriteIndex) {
        if (alphaStep < 5) {
            alphaStep++;
            drawImageAlpha(canvas, spriteIndex, offsetX, offsetY, 125);
        } else {
            drawImage(canvas, spriteIndex, offsetX, offsetY);
        }
    }

    public void drawSprite(Canvas canvas) {
        if (layer == 1) {
            drawFading(canvas, 3);
        } else if (layer == 2) {
            drawFading(canvas, 5);
        } else if (layer == 3) {
            drawFading(canvas, 8);
        } else if (layer == 4) {
            // This uses the same five-frame count as drawFading, but applies it by changing the
            // alpha of the paint field, which must be assigned before layer 4 is drawn. The alpha
            // stays set on that Brush afterwards.
            if (alphaStep < 5) {
                alphaStep++;
                paint.setAlpha(125);
            } else {
                paint.setAlpha(255);
            }
            drawRoundRect(canvas, offsetX, offsetY, 230, 100, paint);

        } else if (layer == 5) {
            drawFading(canvas, 9);
        } else if (layer == 6) {
            drawFading(canvas, 11);
        } else if (layer == 7) {
            drawFading(canvas, 12);
        } else if (layer == 8) {
            drawFading(canvas, 13);
        } else if (layer == 9) {
            drawFading(canvas, 15);
        } else if (layer == 10) {
            drawFading(canvas, 16);
        }
    }

    /**
     * setActive(false) leaves alphaStep as it is, so a fade restarts only when the sprite is
     * activated again.
     */
    public void setActive(boolean b) {
        active = b;
        if (b) {
            alphaStep = 0;
        }
    }
}
