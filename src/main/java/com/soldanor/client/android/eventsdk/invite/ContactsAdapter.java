/*
 * Cursor adapter for a checkable, alphabetically sectioned contact list. Subclasses turn a cursor
 * row into a Contact. Each row is built in code: a divider, a letter header, a header line, a
 * checkbox, a name and an address below it. The header is shown only on the first row of its
 * section. Checked state is kept per cursor position in a sparse array. When the same address
 * appears at several positions, the extra rows are hidden.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.HashMap;

abstract class ContactsAdapter extends CursorAdapter implements SectionIndexer {
	private static final String CLASS_TAG = ContactsAdapter.class
			.getSimpleName();

	/**
	 * View IDs that the RelativeLayout rules in newView refer to. They must be distinct within one
	 * row.
	 */
	private static final int ID_CHECK_BOX = 3;
	private static final int ID_HEADER_TITLE_TEXT_VIEW = 4;
	private static final int ID_HEADER_LINE = 5;
	private static final int ID_DIVIDER_LINE = 6;
	private static final int ID_TITLE_TEXT_VIEW = 2;
	/**
	 * The leading space gives the indexer a section ahead of A.
	 */
	private static final CharSequence ALPHABET = " ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/**
	 * Keyed by cursor position; a position never set reads as unchecked.
	 */
	private SparseBooleanArray m_checkedItemPositions = new SparseBooleanArray();
	/**
	 * Address to the position that first displayed it; bindView uses this to hide duplicate
	 * addresses.
	 */
	private HashMap<String, Integer> m_addresses = new HashMap<String, Integer>();

	private AlphabetIndexer m_indexer;

	/**
	 * The cursor must contain sortColumn and be sorted by it, because AlphabetIndexer finds
	 * section boundaries by searching the sorted column.
	 */
	public ContactsAdapter(Context context, Cursor cursor, String sortColumn) {
		super(context, cursor, 0);

		int sortedColumnIndex = cursor.getColumnIndex(sortColumn);
		m_indexer = new AlphabetIndexer(cursor, sortedColumnIndex, ALPHABET);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		Resources res = new Resources(context);

		RelativeLayout layout = new RelativeLayout(context);

		View dividerLine = new View(context);
		dividerLine.setId(ID_DIVIDER_LINE);
		dividerLine.setBackgroundColor(Color.LTGRAY);
		int dividerLineHeight = res.dpToPx(Resources.DIVIDER_LINE_HEIGHT_DP);

		LayoutParams dividerLineParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, dividerLineHeight);
		dividerLineParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		dividerLine.setLayoutParams(dividerLineParams);
		layout.addView(dividerLine);

		TextView headerTextView = new TextView(context);
		headerTextView.setText("A");
		headerTextView.setId(ID_HEADER_TITLE_TEXT_VIEW);
		headerTextView.setTextAppearance(context,
				android.R.style.TextAppearance_Medium);
		headerTextView.setTextColor(Resources.HIGHLIGHT_COLOR);
		headerTextView.setGravity(Gravity.BOTTOM);
		int bottomPadding = res.dpToPx(Resources.HEADER_BOTTOM_PADDING_DP);
		int topPadding = res.dpToPx(Resources.HEADER_TOP_PADDING_DP);
		int leftPadding = res.dpToPx(Resources.LIST_ITEM_LEFT_PADDING_DP);
		headerTextView.setPadding(leftPadding, topPadding, 0, bottomPadding);

		LayoutParams headerParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		headerParams.addRule(RelativeLayout.BELOW, dividerLine.getId());
		headerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		headerTextView.setLayoutParams(headerParams);
		layout.addView(headerTextView);
		layout.setTag(headerTextView);

		View headerLine = new View(context);
		headerLine.setId(ID_HEADER_LINE);
		headerLine.setBackgroundColor(Resources.HIGHLIGHT_COLOR);
		int headerLineHeight = res.dpToPx(Resources.HEADER_LINE_HEIGHT_DP);
		LayoutParams headerLineParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, headerLineHeight);
		headerLineParams.addRule(RelativeLayout.BELOW,
				headerTextView.getId());
		headerLineParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		headerLine.setLayoutParams(headerLineParams);
		layout.addView(headerLine);

		CheckBox checkbox = new CheckBox(context);
		checkbox.setId(ID_CHECK_BOX);
		// The checkbox neither takes focus nor handles clicks, so a tap reaches the list's item
		// click handler, which updates the adapter state and the box together.
		checkbox.setFocusable(false);
		checkbox.setClickable(false);
		LayoutParams checkboxParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		checkboxParams.addRule(RelativeLayout.BELOW, headerLine.getId());
		checkboxParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		checkbox.setLayoutParams(checkboxParams);
		layout.addView(checkbox);

		TextView titleTextView = new TextView(context);
		titleTextView.setId(ID_TITLE_TEXT_VIEW);
		int padding = res.dpToPx(Resources.TITLE_TEXT_VIEW_PADDING_DP);
		titleTextView.setPadding(padding, padding, padding, 0);

		LayoutParams titleParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RelativeLayout.RIGHT_OF, checkbox.getId());
		titleParams.addRule(RelativeLayout.ALIGN_TOP, checkbox.getId());
		titleTextView.setLayoutParams(titleParams);
		titleTextView
				.setTextAppearance(context, android.R.style.TextAppearance_Large);
		layout.addView(titleTextView);

		TextView subTitleTextView = new TextView(context);
		subTitleTextView.setPadding(padding, 0, 0, padding);
		LayoutParams subTitleParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		subTitleParams.addRule(RelativeLayout.ALIGN_LEFT, titleTextView.getId());
		subTitleParams.addRule(RelativeLayout.BELOW, titleTextView.getId());
		subTitleTextView.setLayoutParams(subTitleParams);
		subTitleTextView.setTextAppearance(context,
				android.R.style.TextAppearance_Small);
		layout.addView(subTitleTextView);

		ContactViewHolder holder = new ContactViewHolder();
		holder.setNameView(titleTextView);
		holder.setDetailView(subTitleTextView);
		holder.setCheckBox(checkbox);
		holder.setHeaderTextView(headerTextView);
		holder.setHeaderLine(headerLine);
		holder.setDividerLine(dividerLine);

		// The holder replaces the header view as the row's tag; bindView and the fragment's click
		// handler read the holder back from here.
		layout.setTag(holder);

		// bindView refills this Contact for each row it binds, instead of allocating a new one.
		holder.setContact(new Contact());

		return layout;
	}

	public boolean getChecked(int position) {
		return m_checkedItemPositions.get(position);
	}

	public void setChecked(int position, boolean checked) {
		m_checkedItemPositions.put(position, checked);
	}

	/**
	 * Returns the adapter's own array, so callers see later changes and their writes change the
	 * adapter.
	 */
	public SparseBooleanArray getCheckedItemPositions() {
		return m_checkedItemPositions;
	}

	@Override
	public Object[] getSections() {
		return m_indexer.getSections();
	}

	@Override
	public int getPositionForSection(int section) {
		return m_indexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return m_indexer.getSectionForPosition(position);
	}

	/**
	 * getItem moves the cursor to the position. A fresh Contact is filled so the result is not
	 * shared with a row holder that gets rebound.
	 */
	public Contact getContact(int position) {
		Cursor cursor = (Cursor) getItem(position);

		return getContact(cursor, new Contact());
	}

	/**
	 * Fills the given contact from the cursor's current row and returns it.
	 */
	protected abstract Contact getContact(Cursor cursor, Contact contact);

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ContactViewHolder holder = (ContactViewHolder) view.getTag();

		int position = cursor.getPosition();

		Contact existing = holder.getContact();
		Contact contact = getContact(cursor, existing);

		RelativeLayout root = (RelativeLayout) view;

		// The row is shown if its address is new, or if this same position recorded it. Example:
		// an address at positions 3 and 7, with 3 bound first, records 3; binding 7 finds 3 and
		// hides that row, while rebinding 3 still shows it.
		if (!m_addresses.containsKey(contact.getAddress())
				|| m_addresses.get(contact.getAddress()).equals(position)) {
			for (int i = 0; i < root.getChildCount(); i++) {
				root.getChildAt(i).setVisibility(View.VISIBLE);
			}
			view.setVisibility(View.VISIBLE);

			m_addresses.put(contact.getAddress(), position);

			holder.getNameView().setText(contact.getDisplayName());
			holder.getDetailView().setText(contact.getAddress());
			holder.getCheckBox().setChecked(getChecked(position));

			// A row starts its section when the section's first position is this row. Example: if
			// "A" names fill positions 0 to 4, position 5 maps to section B, whose first position
			// is 5, so it shows header "B". The name must be non-empty to take its first letter.
			int section = getSectionForPosition(position);
			int sectionPosition = getPositionForSection(section);
			if (position == sectionPosition) {
				holder.showHeader(contact.getDisplayName().substring(0, 1)
						.toUpperCase());
			} else {
				holder.hideHeader();
			}
		} else {
			holder.hideHeader();
			// Children and the row are set to GONE so a duplicate takes no space in the list.
			for (int i = 0; i < root.getChildCount(); i++) {
				root.getChildAt(i).setVisibility(View.GONE);
			}
			view.setVisibility(View.GONE);
		}
	}
}
