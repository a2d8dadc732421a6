/*
 * Puts a header over the first full row of the grid by wrapping whatever adapter is set. Position
 * 0 returns the header, sized to the grid's inner width. Positions 1 to columns-1 return a blank
 * filler as tall as the header's measured height. Every later position is shifted back by the
 * column count into the wrapped adapter. addHeaderView must run before setAdapter, because
 * wrapping only happens when a header is present. Observers are registered on the wrapped adapter,
 * so its change notices reach the grid directly.
 */
package com.torranor.news;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView with a header over a whole row: adapter position 0 is the header (as wide as the
 * grid), the rest of its row are empty cells of the header's height, and item i sits at
 * i + the number of columns.
 */
public class HeaderGridView1 extends GridView {
	/**
	 * Null until addHeaderView; while it is null, setAdapter passes adapters through unwrapped.
	 */
	private View header;
	/**
	 * Blank view returned for the padding positions 1 to columns-1 of the header row.
	 */
	private View filler;
	// Set by GridView's constructor through setNumColumns, so it has no initializer.
	private int columns;

	public HeaderGridView1(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View view) {
		header = view;
		filler = new View(getContext());
	}

	@Override
	public void setNumColumns(int numColumns) {
		// Recorded before calling super so HeaderAdapter's position shift matches the grid's
		// layout; with 3 columns, item 0 of the wrapped adapter sits at position 3.
		columns = numColumns;
		super.setNumColumns(numColumns);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Wrapping happens only here, so a header added after setAdapter shows only once the
		// adapter is set again.
		super.setAdapter(header == null ? adapter : new HeaderAdapter(adapter));
	}

	private class HeaderAdapter extends BaseAdapter {
		private final ListAdapter items;

		HeaderAdapter(ListAdapter items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// The header takes one full row of positions: 10 items in 3 columns give 13 positions.
			return items.getCount() + columns;
		}

		@Override
		public Object getItem(int position) {
			return position < columns ? null : items.getItem(position - columns);
		}

		@Override
		public long getItemId(int position) {
			return position < columns ? -1 : items.getItemId(position - columns);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == 0) {
				ViewGroup.LayoutParams params = header.getLayoutParams();
				// Width is the grid's content width, so the header spans the row; a height already
				// set on the header is kept, otherwise it wraps its content.
				header.setLayoutParams(new AbsListView.LayoutParams(getWidth() - getPaddingLeft() - getPaddingRight(),
						params == null ? LayoutParams.WRAP_CONTENT : params.height));
				return header;
			}
			if (position < columns) {
				// Follows the header's last measured height so the row lines up; before the header
				// is measured, this is 0.
				filler.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, header.getMeasuredHeight()));
				return filler;
			}
			return items.getView(position - columns, convertView, parent);
		}

		@Override
		public int getViewTypeCount() {
			return items.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			// IGNORE_ITEM_VIEW_TYPE keeps header and filler out of view recycling, so they are
			// never handed to the wrapped adapter as convertView.
			return position < columns ? IGNORE_ITEM_VIEW_TYPE : items.getItemViewType(position - columns);
		}

		@Override
		public boolean areAllItemsEnabled() {
			// False because filler cells are disabled, which makes the grid ask isEnabled for each
			// position.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Only the header and enabled real items can be clicked; filler cells cannot.
			return position == 0 || position >= columns && items.isEnabled(position - columns);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			items.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			items.unregisterDataSetObserver(observer);
		}
	}
}
