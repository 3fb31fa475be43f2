/*
 * Lays out items in a grid of per-index cell sizes, scrolls it by an offset, and maps screen
 * points back to item indices. setItemCount must run before the fill methods, because it replaces
 * every per-item array. scrollBy clamps the offsets against extents derived from the cell sizes.
 * updateFling decays the velocity set by setFling and feeds it to scrollBy, and paint draws a
 * scroll thumb from the same offsets and extents.
 */
package com.solsatra.android.ANMP.GloftJDHM.S480x800;

final class ScrollGrid {
    int itemCount = 0;
    int[] cellWidths = null;
    int[] cellHeights = null;
    int columns = 0;
    /**
     * Per-item hit limits measured from the cell's top-left corner, paired with cellBottom; cellAt
     * misses points beyond them.
     */
    private int[] cellRight = null;
    int[] cellBottom = null;
    boolean lockX = false;
    boolean lockY = false;
    /**
     * Scroll offsets in pixels; scrollBy keeps them between the negative scroll limit and 0.
     */
    int offsetX = 0;
    int offsetY = 0;
    int minExtentX = 0;
    int minExtentY = 0;
    private int friction = 2;
    private int velocityX = 0;
    private int velocityY = 0;
    /**
     * 0 fills items row by row; any other value fills them column by column, with columns then
     * counting rows.
     */
    int layout = 0;

    public ScrollGrid() {
        this.columns = 0;
        this.layout = 0;
        this.minExtentX = 0;
        this.minExtentY = 0;
        this.setItemCount(0);
    }

    /**
     * In layout 0 this is the first width times columns. Otherwise it sums the widths of
     * ceil(itemCount / columns) columns, at least minExtentX; for example, 7 items with columns 3
     * sums widths 0 to 2.
     */
    private int computeExtentX() {
        int extent = 0;
        if (this.layout == 0) {
            if (this.cellWidths == null || this.cellWidths.length == 0) return 0;
            extent = this.cellWidths[0] * this.columns;
        } else {
            int n = (this.itemCount + (this.columns - 1)) / this.columns;
            int j = 0;
            while (++j <= n) {
                extent += this.cellWidths[j-1];
            }
            if (extent < this.minExtentX) {
                extent = this.minExtentX;
            }
        }
        return extent;
    }

    /**
     * In layout 0 this sums the height at the first index of each row, at least minExtentY. For
     * example, columns 3, 7 items and height 20 read indices 0, 3 and 6 for 60. Otherwise it is
     * the first height times columns. columns must be positive.
     */
    private int computeExtentY() {
        int extent = 0;
        if (this.layout == 0) {
            for (int i = 0; i < this.itemCount; i += this.columns) {
                extent += this.cellHeights[i];
            }
            if (extent < this.minExtentY) {
                extent = this.minExtentY;
            }
        } else {
            extent = this.cellHeights[0] * this.columns;
        }
        return extent;
    }

    public final void setFling(int velX, int velY, int friction) {
        this.friction = friction > 0 ? friction : 1;
        this.velocityX = velX;
        this.velocityY = velY;
    }

    public final void resetScroll() {
        this.offsetX = 0;
        this.offsetY = 0;
        this.velocityX = 0;
        this.velocityY = 0;
    }

    /**
     * Does nothing until the cell arrays hold entries; a locked axis ignores its delta.
     */
    public final void scrollBy(int dx, int dy) {
        if (this.cellHeights == null || this.cellHeights.length == 0) return;
        if (this.cellWidths == null || this.cellWidths.length == 0) return;
        if (this.lockX) dx = 0;
        if (this.lockY) dy = 0;

        this.offsetX += dx;
        this.offsetY += dy;

        int maxScrollY;
        if (this.layout == 0) {
            // The limit is the extent minus minExtentY, negated: extent 300 and minimum 100 allow
            // offsets down to -200.
            maxScrollY = -(this.computeExtentY() - this.minExtentY);
        } else {
            maxScrollY = -this.cellHeights[0] * (this.columns - 1);
        }

        if (this.offsetY > 0) {
            GLLib.debugLog("cScrollMenu_main.h:464:OFFSET 1");
        } else if (this.offsetY < maxScrollY) {
            GLLib.debugLog("cScrollMenu_main.h:465:OFFSET 2");
        }

        if (this.offsetY > 0) {
            this.offsetY = 0;
        } else if (this.offsetY < maxScrollY) {
            this.offsetY = maxScrollY;
        }

        int maxScrollX;
        if (this.layout == 0) {
            maxScrollX = -this.cellWidths[0] * (this.columns - 1);
        } else {
            maxScrollX = -(this.computeExtentX() - this.minExtentX);
        }

        if (this.offsetX > 0) {
            this.offsetX = 0;
        } else if (this.offsetX < maxScrollX) {
            this.offsetX = maxScrollX;
        }
    }

    /**
     * Subtracts the offsets to get content coordinates, then steps over widths and heights to find
     * the column, the row and the remainder inside the cell. For example, widths 50, offsetX -10
     * and screenX 115 give localX 125, column 2 and remainder 25. Returns -1 for points at or
     * before the origin, outside the grid, past itemCount or beyond the cell's hit limits.
     */
    public final int cellAt(int screenX, int screenY) {
        int col = 0;
        int row = 0;
        int cellIndex = -1;
        int localX = screenX - this.offsetX;
        int localY = screenY - this.offsetY;
        // Position inside the hit cell, left after stepping over the preceding cells
        int remX = localX;
        int remY = localY;

        for (int i = 0; i < this.itemCount && remX >= this.cellWidths[i]; i++) {
            ++col;
            remX -= this.cellWidths[i];
        }

        for (int i = 0; i < this.itemCount && remY >= this.cellHeights[i]; i++) {
            row++;
            remY -= this.cellHeights[i];
        }

        int idx;
        if (this.layout == 0) {
            if (localX > 0 && col < this.columns && localY > 0 && row < this.itemCount / this.columns + 1) {
                idx = this.columns * row + col;
                if (idx < this.itemCount) {
                    cellIndex = (remX < this.cellRight[idx] && remY < this.cellBottom[idx]) ? idx : -1;
                }
            }
        } else {
            if (localX > 0 && col < this.itemCount / this.columns + 1 && localY > 0 && row < this.columns) {
                idx = this.columns * col + row;
                if (idx < this.itemCount) {
                    cellIndex = (remX < this.cellRight[idx] && remY < this.cellBottom[idx]) ? idx : -1;
                }
            }
        }

        return cellIndex;
    }

    /**
     * Draws a scroll thumb inside a 7-pixel-wide clip of height trackSize, then restores the
     * previous GLLib clip. The early return on non-positive extents keeps the divisions below off
     * zero.
     */
    public final void paint(int layer, int x, int y, int trackSize, int thumbSize) {
        if (this.computeExtentX() <= 0 || this.computeExtentY() <= 0) return;

        int savedCX = GLLib.clipX;
        int savedCY = GLLib.clipY;
        int savedCW = GLLib.clipWidth;
        int savedCH = GLLib.clipHeight;

        GLLib.setClip(x, y, 7, trackSize);
        GLLib.setColor(-1893984752);

        int trackX = x + 1;
        // Scales the offset to the track: offsetY -100, trackSize 200 and extent 400 put the thumb
        // 50 pixels down.
        int thumbStartY = -this.offsetY * trackSize / this.computeExtentY();
        int trackW = 5;
        int thumbH = thumbSize * trackSize / this.computeExtentY() + 1 - 2;
        GLLib.fillRect(-this.offsetX * 7 / this.computeExtentX() + x + 1, y + thumbStartY + 1, (float)trackW, thumbH);

        GLLib.setClip(savedCX, savedCY, savedCW, savedCH);
    }

    /**
     * Replaces all four arrays with zero-filled ones, so any sizes set earlier are lost.
     */
    public final void setItemCount(int count) {
        this.itemCount = count;
        this.cellRight = new int[this.itemCount];
        this.cellBottom = new int[this.itemCount];
        this.cellWidths = new int[this.itemCount];
        this.cellHeights = new int[this.itemCount];
    }

    public final void fillWidths(int w) {
        for (int i = 0; i < this.itemCount; i++) {
            this.cellWidths[i] = w;
        }
    }

    public final void fillHeights(int h) {
        for (int i = 0; i < this.itemCount; i++) {
            this.cellHeights[i] = h;
        }
    }

    public final void fillRight(int r) {
        for (int i = 0; i < this.itemCount; i++) {
            this.cellRight[i] = r;
        }
    }

    public final void fillBottom(int b) {
        for (int i = 0; i < this.itemCount; i++) {
            this.cellBottom[i] = b;
        }
    }

    public final int itemX(int index) {
        return this.positionX(index, true);
    }

    public final int itemY(int index) {
        return this.positionY(index, true);
    }

    /**
     * Multiplies each velocity by (friction - 1) / friction with integer truncation, so friction 2
     * turns 10 into 5, 2, 1 and then 0, and friction 1 stops it at once. setFling keeps friction
     * at least 1.
     */
    public final void updateFling() {
        int vx = 0;
        int vy = 0;
        if (this.velocityX != 0) {
            this.velocityX = this.velocityX * (this.friction - 1) / this.friction;
            vx = this.velocityX;
        }
        if (this.velocityY != 0) {
            this.velocityY = this.velocityY * (this.friction - 1) / this.friction;
            vy = this.velocityY;
        }
        this.scrollBy(vx, vy);
        int clampedX = this.offsetX;
        int clampedY = this.offsetY;
    }

    public final void stopFling() {
        this.velocityX = 0;
        this.velocityY = 0;
    }

    /**
     * Sums the widths before the item's column, which is index % columns in layout 0 and index /
     * columns otherwise. For example, columns 3 and index 7 in layout 0 give widths[0]. off adds
     * the scroll offset.
     */
    public final int positionX(int index, boolean off) {
        int row;
        if (this.layout == 0) {
            row = index % this.columns;
        } else {
            row = index / this.columns;
        }
        int result = 0;
        for (int i = 0; i < row; i++) {
            result += this.cellWidths[i];
        }
        return result + (off ? this.offsetX : 0);
    }

    /**
     * For columns 3 and index 7 in layout 0 the row is 2, so heights 0 and 1 are summed.
     */
    public final int positionY(int index, boolean off) {
        int col;
        if (this.layout == 0) {
            col = index / this.columns;
        } else {
            col = index % this.columns;
        }
        int result = 0;
        for (int i = 0; i < col; i++) {
            result += this.cellHeights[i];
        }
        return result + (off ? this.offsetY : 0);
    }
}
