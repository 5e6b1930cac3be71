package app.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.game.core.GameBean;

import app.base.SceneDrawer;
import app.config.LayoutResources;
import app.game.scene.SpriteImage;

// On layer 1 draws the loader's bitmap with its matrix, or a text label at a fixed
// position while there is no bitmap yet.
public class CachedImage extends SceneDrawer {
    public Bitmap cachedBitmap;
    public SpriteImage loader;

    public CachedImage(GameBean gameBean) {
        super(gameBean);
    }

    public void drawCached(Canvas canvas) {
        if (layer == 1) {
            // The bitmap is read from the loader again on every frame, so it appears as soon as
            // the loader has one. loader must be set on layer 1.
            cachedBitmap = loader.bitmap;
            if (cachedBitmap == null) {
                String label = LayoutResources.photoText;
                int[] pos = LayoutResources.sharePos;
                // The label is drawn twice at the same spot, paint 9 first, so paint 8 ends on
                // top.
                drawText(canvas, label, pos[0], pos[1], getPaint(9));
                drawText(canvas, label, pos[0], pos[1], getPaint(8));
                return;
            }
            canvas.save();
            canvas.drawBitmap(cachedBitmap, loader.finalMatrix, null);
            canvas.restore();
        }
    }
}
