/*
 * update advances phase by 0.04 and recomputes eight points spaced evenly on a circle. drawOrbit
 * then adds the drawer offset and draws a dot at each point. The two methods share the orbitPoints
 * array, so the dots move only when update runs between draws. Both circle steps act only on
 * layers 1 and 2; layers 3 and 4 draw a static panel and text.
 */
package app.effect;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.base.Brush;
import app.base.SceneDrawer;
import app.config.LayoutResources;
import app.config.Screen;

// Layers 1 and 2: a dimmed screen with a panel, a message and eight dots circling
// around a centre point. Layers 3 and 4: a panel with a message only.
public class OrbitEffect extends SceneDrawer {

	/**
	 * Eight x,y pairs relative to offsetX and offsetY; with angleStep at π/4, the eight points
	 * cover one full turn.
	 */
	public int[][] orbitPoints = new int[8][2];
    public float phase;
    public float angleStep = (float)(0.25d * Math.PI);

    public OrbitEffect(GameBean gameBean) {
        super(gameBean);
    }

    public void drawOrbit(Canvas canvas) {
        int[] textOffset = LayoutResources.scrollOffset;
        if (layer == 1 || layer == 2) {
            drawRect(canvas, 0.0f, 0.0f, 1280.0f, 752.0f, getPaint(5));
            drawRoundRect(canvas, offsetX, offsetY, 300, 200, getPaint(1));
            if (layer == 2) {
                drawText(canvas, LayoutResources.quitText, offsetX + textOffset[0], offsetY + textOffset[1], getPaint(2));
            } else if (layer == 1) {
                drawText(canvas, LayoutResources.joinText, offsetX + textOffset[0], offsetY + textOffset[1], getPaint(2));
            }
            for (int i = 0; i < orbitPoints.length; i++) {
                float x = offsetX + orbitPoints[i][0];
                float y = offsetY + orbitPoints[i][1];
                // Each dot's paint comes from fbCellIds by index, so that array needs at least
                // eight entries.
                Brush p = getPaint(LayoutResources.fbCellIds[i]);
                // drawCircle is called on the raw canvas rather than through a helper, so the
                // position is scaled here by Screen.scaleX and scaleY, and the 10-unit radius by
                // scaleX alone.
                float sx = x * Screen.scaleX;
                float sy = y * Screen.scaleY;
                canvas.save();
                canvas.drawCircle(sx, sy, 10.0f * Screen.scaleX, p);
                canvas.restore();
            }
        } else if (layer == 3) {
            // Layers 3 and 4 draw their text at the panel offset itself, without the scrollOffset
            // shift used for layers 1 and 2.
            drawRoundRect(canvas, offsetX, offsetY, 300, 200, getPaint(3));
            drawText(canvas, LayoutResources.quitText, offsetX, offsetY, getPaint(4));
        } else if (layer == 4) {
            drawRoundRect(canvas, offsetX, offsetY, 300, 200, getPaint(3));
            drawText(canvas, LayoutResources.fileErrorText, offsetX, offsetY, getPaint(4));
        }
    }

    public void update() {
        if (layer == 1 || layer == 2) {
            phase+= 0.04f;
            for (int i = 0; i < orbitPoints.length; i++) {
                // shadowOffset holds the circle centre in entries 0 and 1 and the radius in entry
                // 2. Example: with radius 40, phase 0 and i = 2, the angle is π/2, so the point is
                // the centre plus (0, 40). The int cast truncates toward zero.
                orbitPoints[i][0] = LayoutResources.shadowOffset[0] + (int) (LayoutResources.shadowOffset[2] * Math.cos(i * angleStep + phase));
                orbitPoints[i][1] = LayoutResources.shadowOffset[1] + (int) (LayoutResources.shadowOffset[2] * Math.sin(i * angleStep + phase));
            }
        }
    }
}
