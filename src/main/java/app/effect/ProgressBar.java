/*
 * Plain state holder over SceneDrawer: MainScreenTest sees counter grow across frames and hidden
 * set in limited mode.
 */
package app.effect;

import com.game.core.GameBean;

import app.base.SceneDrawer;

// The main screen's panel of other apps: counter is how far its cells have scrolled, up to limit.
public class ProgressBar extends SceneDrawer {
    public boolean hidden;
    public int counter;
    public int limit;

    public ProgressBar(GameBean gameBean) {
        super(gameBean);
    }
}
