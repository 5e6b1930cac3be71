/*
 * Holds menu items in a SparseArray keyed by id and tracks scroll and selection state for them.
 * updateMaxScroll derives the scroll limit from itemHeight times item count minus scrollOffset,
 * and it also clears the selection. clampScroll bounds a drag using that limit, so updateMaxScroll
 * must run again after items or sizes change.
 */
package app.effect;

import android.util.SparseArray;

import com.game.core.GameBean;

import app.base.Brush;
import app.base.SceneDrawer;
import app.game.scene.MenuItem;

public class ScrollList extends SceneDrawer {

    public SparseArray<MenuItem> items;
    public int itemWidth;
    public int centerY;
    public int halfWidth;
    public int halfHeight;
    public int centerX;
    public int itemHeight;
    public int scrollOffset;
    public int maxScroll;
    public int selectedIndex = -1;

    public Brush brushPressed;
    public Brush brushNormal;
    public Brush brushDisabled;
    public Brush brushHover;
    public Brush brushFocus;
    public int touchStartY;
    public int touchLastY;
    public int scrollPosition;

    public ScrollList(GameBean gameBean) {
        super(gameBean);
    }

    /**
     * Returns the SparseArray key of the first item whose label matches, not its position. Each
     * item's label must be non-null.
     */
    public final int indexOfName(String name) {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.valueAt(i).label.equals(name)) {
                return this.items.keyAt(i);
            }
        }
        return -1;
    }

    /**
     * selectedIndex is a position that starts at -1, so the first call selects 0. Past the end it
     * stays on the last position and returns false.
     */
    public boolean selectNext() {
        if (this.items.size() > 0) {
            selectedIndex++;
            if (this.selectedIndex >= this.items.size()) {
                this.selectedIndex = this.items.size() - 1;
                return false;
            }
            return true;
        }
        return false;
    }

    // Scroll position after a drag, kept within 0..maxScroll.
    public int clampScroll() {
        // Example: scrollPosition 100 and a drag from y 300 to 250 give 50. A drag of +150 gives
        // 250, which becomes 200 when maxScroll is 200.
        int offset = this.scrollPosition + (this.touchLastY - this.touchStartY);
        if (offset > this.maxScroll) {
            return this.maxScroll;
        }
        if (offset < 0) {
            return 0;
        }
        return offset;
    }

    public final void updateMaxScroll() {
        // Example: 10 items of height 60 give 600, so with scrollOffset 400 the list can scroll up
        // to 200. If everything fits, the limit is 0.
        int scrollMax = this.itemHeight * this.items.size();
        if (this.scrollOffset < scrollMax) {
            this.maxScroll = scrollMax - this.scrollOffset;
        } else {
            this.maxScroll = 0;
        }
        this.selectedIndex = -1;
    }
}
