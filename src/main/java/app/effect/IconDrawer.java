/*
 * drawIcon picks a sprite id and a position array from LayoutResources by layer, then draws once.
 * Unlike the offset-based drawers, it ignores offsetX and offsetY. Layers outside 1 to 12,
 * including 0, return without drawing.
 */
package app.effect;

import android.graphics.Canvas;

import com.game.core.GameBean;

import app.base.SceneDrawer;
import app.config.LayoutResources;

// Draws the sprite chosen by the layer at its fixed position taken from LayoutResources.
public class IconDrawer extends SceneDrawer {

    public IconDrawer(GameBean gameBean) {
        super(gameBean);
    }

    public void drawIcon(Canvas canvas) {
        int spriteId;
        int[] pos;
        if (layer == 1) {
            spriteId = 17;
            pos = LayoutResources.cardPos;
        } else if (layer == 3) {
            spriteId = 19;
            pos = LayoutResources.sidePos;
        } else if (layer == 2) {
            spriteId = 19;
            pos = LayoutResources.sideLowPos;
        } else if (layer == 5) {
            spriteId = 20;
            pos = LayoutResources.listPos;
        } else if (layer == 4) {
            spriteId = 18;
            pos = LayoutResources.statusPos;
        } else if (layer == 6) {
            spriteId = 21;
            pos = LayoutResources.rankPos;
        } else if (layer == 7) {
            spriteId = 22;
            pos = LayoutResources.tinyPos;
        } else if (layer == 8) {
            spriteId = 22;
            pos = LayoutResources.smallPos;
        } else if (layer == 9) {
            spriteId = 24;
            pos = LayoutResources.topRightPos;
        } else if (layer == 10) {
            spriteId = 23;
            pos = LayoutResources.bannerPos;
        } else if (layer == 11) {
            spriteId = 21;
            pos = LayoutResources.bottomLeftPos;
        } else if (layer == 12) {
            spriteId = 21;
            pos = LayoutResources.bottomRightPos;
        } else {
            return;
        }
        // Only the first two entries of the chosen array are read, as x and y, so each position
        // array needs at least two elements.
        drawImage(canvas, spriteId, pos[0], pos[1]);
    }
}
