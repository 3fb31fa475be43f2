/*
 * Keeps the layout and scroll offset of a grid of items and maps between item indices and
 * positions. allocate sizes four parallel per-index arrays, the set methods fill them, and columns
 * must be nonzero before any method that divides by it. Scroll offsets stay between a negative
 * minimum and 0, which shifts content left or up. fling stores a velocity, and each updateFling
 * call decays it and passes what remains to scrollBy, which clamps the offsets.
 */
package com.solsatra.android.ANMP.GloftJDHM.S320x480;

final class ScrollMenu {
    int itemCount;
    int[] widths;
    int[] heights;
    int columns;
    /**
     * Per-item hit limits: a point inside an item's cell but at or past these offsets from the
     * cell's corner misses the item.
     */
    private int[] rightBounds;
    int[] bottomBounds;
    boolean lockX;
    boolean lockY;
    int scrollX;
    int scrollY;
    /**
     * These are lower bounds for the content size. scrollBy also uses them as the visible size, so
     * the scroll range is the content size minus them.
     */
    int minContentWidth;
    int minContentHeight;
    private int friction;
    private int velocityX;
    private int velocityY;
    // 0 lays items out row by row, anything else column by column
    int vertical;

    public ScrollMenu() {
        this.itemCount = 0;
        this.widths = null;
        this.heights = null;
        this.columns = 0;
        this.rightBounds = null;
        this.bottomBounds = null;
        this.lockX = false;
        this.lockY = false;
        this.scrollX = 0;
        this.scrollY = 0;
        this.minContentWidth = 0;
        this.minContentHeight = 0;
        this.friction = 2;
        this.velocityX = 0;
        this.velocityY = 0;
        this.vertical = 0;
        this.columns = 0;
        this.vertical = 0;
        this.minContentWidth = 0;
        this.minContentHeight = 0;
        // The zero-length arrays make scrollBy do nothing until allocate is called with a positive
        // size.
        allocate(0);
    }

    /**
     * In row layout the width is widths[0] times columns. In column layout it sums one width per
     * layout column, floored at minContentWidth; for example, 7 items with columns 3 form 3 layout
     * columns.
     */
    private int contentWidth() {
        int width = 0;
        if (this.vertical == 0) {
            if (this.widths != null && this.widths.length != 0) {
                width = this.widths[0] * this.columns;
            }
        } else {
            int rows = (this.itemCount + (this.columns - 1)) / this.columns;
            int i = 0;
            while (i < rows) {
                i++;
                width += this.widths[i - 1];
            }
            if (width < this.minContentWidth) {
                width = this.minContentWidth;
            }
        }
        return width;
    }

    /**
     * Row layout sums the heights at indices 0, columns, 2 * columns and so on, one per row; for
     * example, 10 items in 2 columns add indices 0, 2, 4, 6 and 8.
     */
    private int contentHeight() {
        int height = 0;
        if (this.vertical == 0) {
            int i = 0;
            while (i < this.itemCount) {
                int j = i;
                i += this.columns;
                height += this.heights[j];
            }
            if (height < this.minContentHeight) {
                height = this.minContentHeight;
            }
        } else {
            height = this.heights[0] * this.columns;
        }
        return height;
    }

    /**
     * A deceleration of 0 or less becomes 1, which makes the next updateFling zero the velocity
     * without moving.
     */
    public final void fling(int velocityX, int velocityY, int decelPerSecond) {
        if (decelPerSecond <= 0) {
            decelPerSecond = 1;
        }
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        this.friction = decelPerSecond;
    }

    public final void reset() {
        this.scrollX = 0;
        this.scrollY = 0;
        this.velocityX = 0;
        this.velocityY = 0;
    }

    public final void scrollBy(int dx, int dy) {
        if (this.heights != null && this.heights.length != 0 && this.widths != null && this.widths.length != 0) {
            int dx2 = this.lockX ? 0 : dx;
            int dy2 = this.lockY ? 0 : dy;
            this.scrollX += dx2;
            this.scrollY += dy2;
            // Example in row layout: 10 items in 2 columns of height 40 give a contentHeight of
            // 200. With minContentHeight 120, scrollY is held in the range -80 to 0.
            int minY = this.vertical == 0 ? -(contentHeight() - this.minContentHeight) : (-this.heights[0]) * (this.columns - 1);
            if (this.scrollY > 0) {
                GLLib.debugLog("cScrollMenu_main.h:464:OFFSET 1");
            } else if (this.scrollY < minY) {
                GLLib.debugLog("cScrollMenu_main.h:465:OFFSET 2");
            }
            this.scrollY = this.scrollY > 0 ? 0 : this.scrollY < minY ? minY : this.scrollY;
            int minX = this.vertical == 0 ? (-this.widths[0]) * (this.columns - 1) : -(contentWidth() - this.minContentWidth);
            this.scrollX = this.scrollX > 0 ? 0 : this.scrollX < minX ? minX : this.scrollX;
        }
    }

    /**
     * Walks widths and heights by index to find the column and row under the point, keeping the
     * remainder inside that cell. It returns -1 for points on or before the top-left edge, outside
     * the grid, or past the item's bounds. For example, widths of 50, scrollX -20 and x 75 give
     * 95, which is column 1 with 45 left over, so a right bound of 40 returns -1.
     */
    public final int itemIndexAt(int x, int y) {
        int x2 = x - this.scrollX;
        int y2 = y - this.scrollY;
        int itemCol = 0;
        int remX = x2;
        for (int i = 0; i < this.itemCount && remX >= this.widths[i]; i++) {
            remX -= this.widths[i];
            itemCol++;
        }
        int itemRow = 0;
        int remY = y2;
        for (int j = 0; j < this.itemCount && remY >= this.heights[j]; j++) {
            remY -= this.heights[j];
            itemRow++;
        }
        if (this.vertical == 0) {
            if (x2 <= 0 || itemCol >= this.columns || y2 <= 0 || itemRow >= (this.itemCount / this.columns) + 1) {
                return -1;
            }
            int idx = (this.columns * itemRow) + itemCol;
            if (idx < this.itemCount) {
                return (remX >= this.rightBounds[idx] || remY >= this.bottomBounds[idx]) ? -1 : idx;
            }
            return -1;
        } else if (x2 <= 0 || itemCol >= (this.itemCount / this.columns) + 1 || y2 <= 0 || itemRow >= this.columns) {
            return -1;
        } else {
            int idx2 = (this.columns * itemCol) + itemRow;
            if (idx2 >= this.itemCount || remX >= this.rightBounds[idx2] || remY >= this.bottomBounds[idx2]) {
                return -1;
            }
            return idx2;
        }
    }

    /**
     * Clips to a 7-pixel strip at x, y and draws a 5-pixel thumb whose offset follows the scroll
     * fraction. The thumb's length is height * height2 / contentHeight minus 1, and the previous
     * clip is restored afterwards.
     */
    public final void paintScrollBar(int unused1, int x, int y, int height, int height2) {
        if (contentWidth() > 0 && contentHeight() > 0) {
            int prevX = GLLib.clipX;
            int prevY = GLLib.clipY;
            int prevW = GLLib.clipWidth;
            int prevH = GLLib.clipHeight;
            GLLib.setClip(x, y, 7, height);
            GLLib.setColor(-1893984752);
            GLLib.fillBar(((-7) * this.scrollX) / contentWidth() + x + 1, ((-height) * this.scrollY) / contentHeight() + y + 1, 5.0f, ((height * height2) / contentHeight()) + 1 + -2);
            GLLib.setClip(prevX, prevY, prevW, prevH);
        }
    }

    /**
     * Replaces all four arrays with zero-filled ones of the new size, discarding the earlier
     * widths, heights and bounds.
     */
    public final void allocate(int size) {
        this.itemCount = size;
        this.rightBounds = new int[this.itemCount];
        this.bottomBounds = new int[this.itemCount];
        this.widths = new int[this.itemCount];
        this.heights = new int[this.itemCount];
    }

    public final void setWidths(int w) {
        for (int i = 0; i < this.itemCount; i++) {
            this.widths[i] = w;
        }
    }

    public final void setHeights(int h) {
        for (int i = 0; i < this.itemCount; i++) {
            this.heights[i] = h;
        }
    }

    public final void setRightBounds(int b) {
        for (int i = 0; i < this.itemCount; i++) {
            this.rightBounds[i] = b;
        }
    }

    public final void setBottomBounds(int b) {
        for (int i = 0; i < this.itemCount; i++) {
            this.bottomBounds[i] = b;
        }
    }

    public final int getItemX(int idx) {
        return itemOffsetX(idx, true);
    }

    public final int getItemY(int idx) {
        return itemOffsetY(idx, true);
    }

    /**
     * Integer division truncates toward zero. For example, velocity 10 with friction 2 scrolls by
     * 5, 2 and 1 and then stops, and -10 goes -5, -2, -1 the same way.
     */
    public final void updateFling() {
        int dx = 0;
        int dy = 0;
        // each step keeps (friction - 1) / friction of the remaining velocity
        if (this.velocityX != 0) {
            this.velocityX = (this.velocityX * (this.friction - 1)) / this.friction;
            dx = this.velocityX;
        }
        if (this.velocityY != 0) {
            this.velocityY = (this.velocityY * (this.friction - 1)) / this.friction;
            dy = this.velocityY;
        }
        scrollBy(dx, dy);
        int x = this.scrollX;
        int y = this.scrollY;
    }

    public final void stopFling() {
        this.velocityX = 0;
        this.velocityY = 0;
    }

    /**
     * Sums the widths of the earlier columns by index, and when adjust is set it adds scrollX to
     * give an on-screen offset.
     */
    public final int itemOffsetX(int idx, boolean adjust) {
        int col = this.vertical == 0 ? idx % this.columns : idx / this.columns;
        int offsetX = 0;
        for (int i = 0; i < col; i++) {
            offsetX += this.widths[i];
        }
        if (adjust) {
            offsetX += this.scrollX;
        }
        return offsetX;
    }

    /**
     * Works like itemOffsetX on the other axis. In row layout, idx 5 with 2 columns is row 2, so
     * heights[0] and heights[1] are summed.
     */
    public final int itemOffsetY(int idx, boolean adjust) {
        int row = this.vertical == 0 ? idx / this.columns : idx % this.columns;
        int offsetY = 0;
        for (int i = 0; i < row; i++) {
            offsetY += this.heights[i];
        }
        if (adjust) {
            offsetY += this.scrollY;
        }
        return offsetY;
    }
}
