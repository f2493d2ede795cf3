/*
 * Contact picker screen: a fast-scrolling list from a subclass-supplied adapter, with a Continue
 * button below it. Tapping a row flips its checked state in the wrapped ContactsAdapter. select
 * gathers the checked contacts and passes them to the listener. Checked positions are written to
 * the saved state as a set and set back on the adapter in onActivityCreated.
 */
package com.soldanor.client.android.eventsdk.invite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

abstract class ContactsFragment extends Fragment {
	private static final String CLASS_TAG = ContactsFragment.class
			.getSimpleName();

	protected static final String INVITE_CONTROLLER = "InviteController";

	private ContactSelectListener m_listener;
	private ListAdapterWrapper<ContactsAdapter> m_adapter;

	public ContactsFragment() {
		// With a retained instance the fragment, and the adapter created in onCreate, stay in
		// place when the activity is recreated.
		setRetainInstance(true);
	}

	@Override
	public void onAttach(Activity activity) {
		Log.d(CLASS_TAG, "onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(CLASS_TAG, "onCreate");
		super.onCreate(savedInstanceState);

		m_adapter = createAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(CLASS_TAG, "onCreateView");
		Context context = inflater.getContext();

		LinearLayout root = new LinearLayout(context);
		root.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		root.setOrientation(LinearLayout.VERTICAL);

		ListView listView = new ListView(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		layoutParams.weight = 1.0f;
		listView.setDividerHeight(0);
		listView.setLayoutParams(layoutParams);
		listView.setAdapter(m_adapter);
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The tag is the ContactViewHolder set in ContactsAdapter.newView. Setting the
				// checkbox directly updates the visible row without rebinding it.
				ContactViewHolder contactViewHolder = (ContactViewHolder) view
						.getTag();
				ContactsAdapter adapter = m_adapter.getWrappedAdapter();
				boolean selected = !adapter.getChecked(position);
				adapter.setChecked(position, selected);
				contactViewHolder.getCheckBox().setChecked(selected);
			}
		});

		Resources res = new Resources(context);
		int padding = res.dpToPx(16);

		listView.setPadding(padding, 0, padding, 0);
		root.addView(listView);

		LinearLayout bottomPanel = new LinearLayout(context);
		bottomPanel.setBackgroundColor(Color.GRAY);

		Button continueButton = new Button(context);
		continueButton.setBackgroundColor(Color.rgb(27, 200, 80));
		continueButton.setTextColor(Color.WHITE);
		continueButton.setText(Resources.CONTINUE);
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select();
			}
		});
		int actionBarVerticalPadding = res.dpToPx(Resources.ACTION_BAR_BUTTON_VERTICAL_PADDING_DP);
		bottomPanel.setPadding(0, actionBarVerticalPadding, 0, actionBarVerticalPadding);

		bottomPanel.addView(continueButton);
		bottomPanel.setGravity(Gravity.CENTER);

		root.addView(bottomPanel);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Only positions that were checked are saved, so each restored one is set to true.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("checked")) {
			HashSet<Integer> set = (HashSet<Integer>) savedInstanceState
					.getSerializable("checked");
			Iterator<Integer> iterator = set.iterator();
			while (iterator.hasNext()) {
				int index = iterator.next();
				ContactsAdapter adapter = m_adapter.getWrappedAdapter();
				adapter.setChecked(index, true);
			}
		}
	}

	public void setOnContactSelectListener(ContactSelectListener listener) {
		m_listener = listener;
	}

	protected abstract ListAdapterWrapper<ContactsAdapter> createAdapter();

	public void select() {
		ContactsAdapter adapter = m_adapter.getWrappedAdapter();
		SparseBooleanArray checkedItemPositions = adapter
				.getCheckedItemPositions();

		List<Contact> contactList = new ArrayList<Contact>();

		// Unchecking leaves false entries in the array, so each value is tested. Example: {2:
		// true, 5: false, 7: true} selects the contacts at positions 2 and 7.
		for (int i = 0; i < checkedItemPositions.size(); i++) {
			if (checkedItemPositions.valueAt(i)) {
				contactList.add(adapter.getContact(checkedItemPositions
						.keyAt(i)));
			}
		}

		// Nothing is sent when no contact is checked or no listener is set.
		if (contactList.size() > 0 && m_listener != null) {
			m_listener.onContactsSelect(contactList);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ContactsAdapter adapter = m_adapter.getWrappedAdapter();
		SparseBooleanArray checkedItemPositions = adapter
				.getCheckedItemPositions();
		// Stored as a HashSet because a Bundle needs a Serializable here; false entries are
		// dropped.
		HashSet<Integer> set = new HashSet<Integer>();
		for (int i = 0; i < checkedItemPositions.size(); i++) {
			if (checkedItemPositions.valueAt(i)) {
				set.add(checkedItemPositions.keyAt(i));
			}
		}
		outState.putSerializable("checked", set);
	}
}
