package unnamed;

/**
 * A scrolling list of rows split into columns. It holds no items: paint asks the painter to draw
 * each visible cell, and the selection moves over the item count.
 */
public final class ListScroller {

	/** Each row holds two 22 px text lines, as drawPlayerRow paints them. */
	private static final int ROW_HEIGHT = 44;

	private int mode;
	private int cols;
	private OnlineListener painter;
	private int x;
	private int y;
	private int width;
	private int spacing;
	private int pageSize;
	private int count;
	/** Column widths in percent of the list width. */
	private int[] colWidths;
	private int selected;
	private int top;

	public ListScroller(int mode, int rows, int cols, OnlineListener painter) {
		this.mode = mode;
		this.painter = painter;
		setGrid(rows, cols);
		pageSize = 1;
	}

	public void reset(int mode) {
		this.mode = mode;
		selected = 0;
		top = 0;
	}

	/** The height is not needed: paint draws pageSize rows from y down. */
	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
	}

	public void setGrid(int rows, int cols) {
		count = rows;
		this.cols = cols;
		colWidths = new int[cols];
		for (int i = 0; i < cols; i++) {
			colWidths[i] = 100 / cols;
		}
	}

	public void setRowSpacing(int spacing) {
		this.spacing = spacing;
	}

	public void setPageSize(int rows) {
		pageSize = rows;
	}

	public void setItemCount(int count) {
		this.count = count;
	}

	public void setColumnWidth(int column, int percent) {
		colWidths[column] = percent;
	}

	/** Selects index and scrolls so that it is visible. */
	public void select(int index) {
		selected = index;
		if (selected < top) {
			top = selected;
		} else if (selected >= top + pageSize) {
			top = selected - pageSize + 1;
		}
	}

	public int getCount() {
		return count;
	}

	/** -1 when the list is empty. */
	public int getSelectedIndex() {
		return count > 0 ? selected : -1;
	}

	public boolean canScrollUp() {
		return top > 0;
	}

	public boolean canScrollDown() {
		return top + pageSize < count;
	}

	public void scrollUp(boolean wrap) {
		if (selected > 0) {
			select(selected - 1);
		} else if (wrap && count > 0) {
			select(count - 1);
		}
	}

	public void scrollDown(boolean wrap) {
		if (selected < count - 1) {
			select(selected + 1);
		} else if (wrap && count > 0) {
			select(0);
		}
	}

	public void paint() {
		int rowY = y;
		for (int i = top; i < top + pageSize && i < count; i++) {
			int colX = x;
			for (int c = 0; c < cols; c++) {
				int colWidth = width * colWidths[c] / 100;
				painter.drawPlayerRow(colX, rowY, colWidth, i, c, i == selected, mode);
				colX += colWidth;
			}
			rowY += ROW_HEIGHT + spacing;
		}
	}
}
