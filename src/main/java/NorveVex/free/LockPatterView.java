/*
 * Turns touches on a 3x3 grid into an ordered list of distinct cells and paints it. onTouchEvent
 * maps each touch point, including the batched history of a move, to a cell through addCellAt,
 * which appends the cell to mPattern unless it is already there. ACTION_DOWN and ACTION_CANCEL
 * empty the list first, and ACTION_UP reports it. The single listener gets a copy of the list at
 * each step, so it can keep or change what it receives without touching mPattern. Every handled
 * event calls invalidate, and onDraw repaints the path and the cells from mPattern alone.
 */
package NorveVex.free;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of cells on which a pattern is drawn with one finger. Each cell the finger enters is
 * added once, in order; lifting the finger hands the pattern to the listener.
 */
public class LockPatterView extends View {

	/** One cell of the grid, rows and columns 0 to 2. */
	public static class Cell {
		/**
		 * Each row and column pair has exactly one shared instance. Cell does not override equals,
		 * so contains and List.equals compare cells by identity, and they match only because of
		 * this cache.
		 */
		private static final Cell[][] sCells = new Cell[3][3];
		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					sCells[i][j] = new Cell(i, j);
				}
			}
		}

		private final int mRow;
		private final int mColumn;

		private Cell(int row, int column) {
			mRow = row;
			mColumn = column;
		}

		public int getRow() {
			return mRow;
		}

		public int getColumn() {
			return mColumn;
		}

		/**
		 * Returns the cached instance; a row or column outside 0 to 2 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static Cell of(int row, int column) {
			return sCells[row][column];
		}
	}

	/** Told of each step while a pattern is drawn. */
	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	/**
	 * Only one listener is held, and setting another replaces it.
	 */
	private OnPatternListener mOnPatternListener;
	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	private final Drawable mCellDefault;
	private final Drawable mCellTouched;
	private final Paint mPathPaint = new Paint();

	public LockPatterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCellDefault = getResources().getDrawable(R.drawable.btn_code_lock_default);
		mCellTouched = getResources().getDrawable(R.drawable.btn_code_lock_touched);
		mPathPaint.setAntiAlias(true);
		mPathPaint.setColor(0xFF2ECC71);
		mPathPaint.setStrokeWidth(8);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		mOnPatternListener = onPatternListener;
	}

	/** Adds the cell under (x, y) if it is not chosen yet. */
	private void addCellAt(float x, float y) {
		// Scales the point to a cell index: in a 300-pixel-wide view, x = 250 gives 250 * 3 / 300
		// = 2.5, which truncates to column 2.
		int column = (int) (x * 3 / getWidth());
		int row = (int) (y * 3 / getHeight());
		// The sign checks are needed because int casts truncate toward zero: x = -50 in a 300-wide
		// view gives -0.5, which would otherwise become column 0. A point on or past the right or
		// bottom edge gives index 3 and is dropped.
		if (x < 0 || y < 0 || row > 2 || column > 2 || mPattern.contains(Cell.of(row, column))) {
			return;
		}
		mPattern.add(Cell.of(row, column));
		if (mOnPatternListener != null) {
			mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPattern.clear();
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternCleared();
				mOnPatternListener.onPatternStart();
			}
			addCellAt(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// A move event may batch several samples, and checking each one keeps a fast swipe
			// from skipping a cell it crossed between events.
			for (int i = 0; i < event.getHistorySize(); i++) {
				addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			addCellAt(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			addCellAt(event.getX(), event.getY());
			// If no point hit a cell, the list is empty and nothing is reported.
			if (!mPattern.isEmpty() && mOnPatternListener != null) {
				mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mPattern.clear();
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternCleared();
			}
			break;
		// Other actions are left unhandled and cause no repaint.
		default:
			return false;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / 3f;
		float cellHeight = getHeight() / 3f;
		// Cell icons are squares of 60% of the smaller cell side. In a 300 by 300 view, cells are
		// 100 wide and icons 60, so cell (0, 0) spans 20 to 80.
		int size = (int) (Math.min(cellWidth, cellHeight) * 0.6f);
		// Lines join the centres of consecutive cells and are drawn before the icons, so the icons
		// cover the line ends.
		for (int i = 1; i < mPattern.size(); i++) {
			Cell from = mPattern.get(i - 1);
			Cell to = mPattern.get(i);
			canvas.drawLine((from.getColumn() + 0.5f) * cellWidth, (from.getRow() + 0.5f) * cellHeight,
					(to.getColumn() + 0.5f) * cellWidth, (to.getRow() + 0.5f) * cellHeight, mPathPaint);
		}
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				Drawable cell = mPattern.contains(Cell.of(i, j)) ? mCellTouched : mCellDefault;
				int left = (int) ((j + 0.5f) * cellWidth) - size / 2;
				int top = (int) ((i + 0.5f) * cellHeight) - size / 2;
				cell.setBounds(left, top, left + size, top + size);
				cell.draw(canvas);
			}
		}
	}
}
