/*
 * Lays out a grid of cells, scrolls it with clamped offsets and decaying fling momentum, maps
 * points to cell indices, and draws a scrollbar thumb. allocate sizes the per-cell arrays; cell
 * sizes and columns must then be set, and scrollBy does nothing while the arrays are empty. In
 * layout 0 cells fill rows of columns cells, and in layout 1 they fill columns of columns cells.
 * Each updateFling call after fling decays the velocity and feeds it through scrollBy, which keeps
 * scrollX and scrollY between a computed minimum and zero.
 */
package com.solsatra.android.ANMP.GloftJDHM.S240x320;

final class ScrollMenu {

    int cellCount;
    int[] cellWidths;
    int[] cellHeights;

    /**
     * Per-cell limits on the offset inside a cell that still counts as a hit in hitTest.
     */
    private int[] cellMaxX;
    int[] cellMaxY;

    /**
     * Used as a divisor in content size, hit tests and cell positions, so it must be nonzero once
     * cells exist.
     */
    int columns;           // grid columns / horizontal cell count
    int layout;   // 0 = vertical, 1 = horizontal

    /**
     * Kept at zero or below by scrollBy; getCellX and getCellY add them to cell positions.
     */
    int scrollX, scrollY;

    /**
     * Floors for content size; the scrollable range is content size minus this, so content no
     * larger than the floor cannot scroll.
     */
    int minContentWidth;
    int minContentHeight;

    /**
     * A locked axis ignores its scroll delta, fling included.
     */
    boolean lockX;
    boolean lockY;
    private int damping;  // fling deceleration divisor
    private int flingX;   // fling velocity
    private int flingY;

    public ScrollMenu() {
        this.cellCount = 0;
        this.cellWidths = null;
        this.cellHeights = null;
        this.layout = 0;
        this.lockX = false;
        this.lockY = false;
        this.scrollX = 0;
        this.scrollY = 0;
        this.columns = 0;
        this.layout = 0;
        this.minContentWidth = 0;
        this.minContentHeight = 0;
        this.damping = 2;
        this.flingX = 0;
        this.flingY = 0;
        // Starts with empty arrays, so scrollBy returns early until allocate gets a positive
        // count.
        this.allocate(0);
    }

    /**
     * A damp of zero or less becomes 1, which makes the first updateFling zero the velocity.
     */
    public final void fling(final int vx, final int vy, int damp) {
        if (damp <= 0) {
            damp = 1;
        }
        this.flingX = vx;
        this.flingY = vy;
        this.damping = damp;
    }
    
    public final void scrollBy(int dx, int dy) {
        if (this.cellHeights == null || this.cellHeights.length == 0) {
            return;
        }
        if (this.cellWidths == null || this.cellWidths.length == 0) {
            return;
        }

        int distX = lockX ? 0 : dx;
        int distY = lockY ? 0 : dy;

        scrollX += distX;
        scrollY += distY;

        int minScrollY;
        // Layout 0 example: 6 cells, 2 columns, height 40 gives content 120; with minContentHeight
        // 80 scrollY ranges from -40 to 0. Layout 1 instead allows first cell height times columns
        // minus one.
        if (layout == 0) {
            // Vertical scroll
            int cH = contentHeight();
            minScrollY = -(cH - minContentHeight);  
        } else {
            // Horizontal scroll
            minScrollY = -cellHeights[0] * (columns - 1);
        }

        // Logs only when the offset overshot, before the clamp below changes it.
        if(scrollY > 0){
			GLLib.logDebug("cScrollMenu_main.h:464:OFFSET 1");
		} else if(scrollY < minScrollY){
			GLLib.logDebug("cScrollMenu_main.h:465:OFFSET 2");
		}
        
        if(scrollY > 0){
          	scrollY = 0;
        } else if(scrollY < minScrollY) {
            scrollY = minScrollY;
        }
        
        int minScrollX;
        // Layout 0 allows first cell width times columns minus one; layout 1 allows content width
        // minus minContentWidth.
        if (layout == 0) {
            // Vertical scroll
            minScrollX = -cellWidths[0] * (columns - 1);
        } else {
            // Horizontal scroll
            int cW = contentWidth();  
            minScrollX = -(cW - minContentWidth);
        }

        if (scrollX > 0) {
            scrollX = 0;
        } else if (scrollX < minScrollX) {
            scrollX = minScrollX;        	
        }
    }

	/**
	 * Subtracts scroll, then counts how many leading cellWidths fit into x and cellHeights into y
	 * to get column and row. Example: no scroll, widths 50, heights 40, 2 columns, point (60,50)
	 * gives column 1 remainder 10, row 1 remainder 10, index 3, a hit if cellMaxX and cellMaxY
	 * exceed 10. Returns -1 on a miss.
	 */
	public final int hitTest(int x, int y) {
		int cellsY;
		int cellsX = cellsY = 0;
		int result = -1;
		int localX = x - this.scrollX;
		int localY = y - this.scrollY;
		int remX = localX;

		int index;
		for(index = 0; index < this.cellCount; ++index) {
			if(remX < this.cellWidths[index]) {
				break;
			}

			remX -= this.cellWidths[index];
			++cellsX;
		}

		int remY = localY;

		for(index = 0; index < this.cellCount; ++index) {
			if(remY < this.cellHeights[index]) {
				break;
			}

			remY -= this.cellHeights[index];
			++cellsY;
		}

		if(this.layout == 0) {
			// Strict greater-than-zero checks make the first pixel row and column of the content
			// miss.
			if(localX > 0 && cellsX < this.columns && localY > 0 && cellsY < this.cellCount / this.columns + 1) {
				index = cellsY * this.columns + cellsX;
				if(index < this.cellCount) {
					result = remX < this.cellMaxX[index] && remY < this.cellMaxY[index]?index:-1;
				}

				return result;
			}
		} else if(localX > 0 && cellsX < this.cellCount / this.columns + 1 && localY > 0 && cellsY < this.columns) {
			// Layout 1 fills down first; e.g. 3 columns, column 2, row 1 gives index 7.
			index = cellsX * this.columns + cellsY;
			if(index < this.cellCount) {
				result = remX < this.cellMaxX[index] && remY < this.cellMaxY[index]?index:-1;
			}

			return result;
		}

		return result;
	}

	public final void reset() {
		this.scrollX = 0;
		this.scrollY = 0;
		this.flingX = 0;
		this.flingY = 0;
	}

    /**
     * Layout 1 sums the first rows entries of cellWidths, with rows the rounded-up cell count over
     * columns; e.g. 7 cells, 3 columns gives 3 entries. The result is raised to minContentWidth.
     */
    private int contentWidth() {
        int width = 0;
        if (this.layout == 0) {
            if (this.cellWidths != null && this.cellWidths.length != 0) {
                // Vertical layout: content width is columns * first cell width
                width = this.columns * this.cellWidths[0];
            }
        } else {
            // Horizontal layout: sum of one cell width per group of columns
            int rows = (this.cellCount + (this.columns - 1)) / this.columns;
            for (int r = 0; r < rows; r++) {
                width += this.cellWidths[r];
            }
            if (width < this.minContentWidth) {
                width = this.minContentWidth;
            }
        }
        return width;
    }

    /**
     * Layout 0 steps i by columns, taking the height of the first cell of each row; e.g. 7 cells,
     * 3 columns reads cells 0, 3 and 6.
     */
    private int contentHeight() {
        int height = 0;
        if (this.layout == 0) {
            // Vertical layout: sum of one cell height per row
            for (int i = 0; i < this.cellCount; i += columns) {
                height += this.cellHeights[i];
            }
            if (height < this.minContentHeight) {
                height = this.minContentHeight;
            }
        } else {
            // Horizontal layout: columns * first cell height
            height = this.cellHeights[0] * this.columns;
        }
        return height;
    }

    /**
     * Returns without drawing when either content size is zero or less, which also avoids dividing
     * by it below. The thumb sits at the scroll fraction of the track, with length height times
     * width over content height, minus one.
     */
    public final void drawScrollbar(int niceFlag, int x, int y, int width, int height) {
        if (this.contentWidth() <= 0 || this.contentHeight() <= 0) {
            return;
        }

        // Saves the current clip so the scrollbar clip is restored for later drawing.
        int oldX = GLLib.clipX;
        int oldY = GLLib.clipY;
        int oldWidth = GLLib.clipWidth;
        int oldHeight = GLLib.clipHeight;

        // Clip to the scrollbar track
        GLLib.setClip(x, y, 7, width);
        GLLib.setColor(0x8F1C1610);

        // Draw scrollbar thumb
        GLLib.fillRect(
            -scrollX * 7 / this.contentWidth() + x + 1,
            -scrollY * width / this.contentHeight() + y + 1,
            5.0F,
            height * width / this.contentHeight() + 1 - 2
        );

        GLLib.setClip(oldX, oldY, oldWidth, oldHeight);
    }

    /**
     * Replaces all four per-cell arrays with zero-filled ones, discarding earlier sizes and
     * limits, so they must be set again afterward.
     */
    public final void allocate(int count) {
        this.cellCount = count;
        this.cellMaxX = new int[this.cellCount];
        this.cellMaxY = new int[this.cellCount];
        this.cellWidths = new int[this.cellCount];
        this.cellHeights = new int[this.cellCount];
    }

    public final void setAllCellWidths(int width) {
        for (int i = 0; i < this.cellCount; i++) {
            this.cellWidths[i] = width;
        }
    }

    public final void setAllCellHeights(int height) {
        for (int i = 0; i < this.cellCount; i++) {
            this.cellHeights[i] = height;
        }
    }

    public final void setAllCellMaxX(int maxX) {
        for (int i = 0; i < this.cellCount; i++) {
            this.cellMaxX[i] = maxX;
        }
    }

    public final void setAllCellMaxY(int maxY) {
        for (int i = 0; i < this.cellCount; i++) {
            this.cellMaxY[i] = maxY;
        }
    }

    public final int getCellX(int cell) {
        return getCellX(cell, true);
    }

    public final int getCellY(int cell) {
        return getCellY(cell, true);
    }

    /**
     * Each call multiplies velocity by (damping-1)/damping with integer division; e.g. damping 2
     * takes 10 to 5, 2, 1, then 0, and -10 likewise to 0.
     */
    public final void updateFling() {
        int velocityX = 0;
        int velocityY = 0;

        if (this.flingX != 0) {
            this.flingX = this.flingX * (this.damping - 1) / this.damping;
            velocityX = this.flingX;
        }

        if (this.flingY != 0) {
            this.flingY = this.flingY * (this.damping - 1) / this.damping;
            velocityY = this.flingY;
        }

        // Runs even with zero velocity, so each call also re-clamps the current offsets.
        this.scrollBy(velocityX, velocityY);

        int settledX = this.scrollX;
        int settledY = this.scrollY;
    }

    public final void stopFling() {
        this.flingX = 0;
        this.flingY = 0;
    }

    /**
     * Sums the widths of cells 0 to col-1, where col is cell modulo columns in layout 0 or cell
     * divided by columns in layout 1; e.g. cell 5, 2 columns, layout 0 gives col 1 and x =
     * cellWidths[0].
     */
    public final int getCellX(int cell, boolean includeScroll) {
        int offset = includeScroll ? this.scrollX : 0;
        int col;
        if (this.layout == 0) {
            col = cell % this.columns;
        } else {
            col = cell / this.columns;
        }
        int x = 0;
        for (int i = 0; i < col; i++) {
            x += this.cellWidths[i];
        }
        return offset + x;
    }

    /**
     * Mirrors getCellX: row is cell divided by columns in layout 0 or the remainder in layout 1,
     * and y sums the leading cellHeights.
     */
    public final int getCellY(int cell, boolean includeScroll) {
        int offset = includeScroll ? this.scrollY : 0;
        int row;
       	if (this.layout == 0) {
            row = cell / this.columns;
        } else {
             row = cell % this.columns;
        }
        int y = 0;
        for (int i = 0; i < row; i++) {
            y += this.cellHeights[i];
        }
        return offset + y;
    }

}
