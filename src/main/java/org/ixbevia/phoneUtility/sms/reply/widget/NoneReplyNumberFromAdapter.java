/*
 * List adapter that shows NoneReplyNumber entries, each one a source of numbers, and tracks which
 * rows are selected by position. Callers change the list through add, remove and
 * setNoneReplyNumbers, and mark rows through addSelection, removeSelection and clearSelection. The
 * changing methods call notifyDataSetChanged so the list view redraws; the list versions do so
 * only when both lists are non-null, and setNoneReplyNumbers never does. getView picks a one-line
 * or two-line row panel by the entry's subtype and tints rows whose position is selected.
 * Selections are keyed by index, not by entry, so they refer to whatever entry sits at that index.
 */
package org.ixbevia.phoneUtility.sms.reply.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumber;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromContact;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromContacts;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromMatchSmsWithKeyword;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromNumbersFromContactGroup;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromUserInput;

public class NoneReplyNumberFromAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private List<NoneReplyNumber> noneReplyNumbers;
	/**
	 * Maps a list position to its selection flag; isPositionChecked reads a missing key and a
	 * stored false both as unselected.
	 */
	private Map<Integer, Boolean> selectionItems;
	private static final String LOG_TAG = NoneReplyNumberFromAdapter.class
			.getName();

	/**
	 * Caches the five child views found in a newly inflated row so recycled rows skip
	 * findViewById; both panels exist in every row and getView toggles which one is visible.
	 */
	static final class ViewHolder {
		RelativeLayout singleRowRelativelayout;
		TextView singleRowTitle;
		RelativeLayout doubleRowRelativeLayout;
		TextView doubleRowTitle;
		TextView doubleRowSummary;
	}

	/**
	 * Starts with an empty list and no selections; SuppressLint silences lint's suggestion to use
	 * SparseArray for the Integer-keyed map.
	 */
	@SuppressLint("UseSparseArrays")
	public NoneReplyNumberFromAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(this.context);
		noneReplyNumbers = new ArrayList<NoneReplyNumber>();
		selectionItems = new HashMap<Integer, Boolean>();
	}

	public NoneReplyNumberFromAdapter(Context context,
			List<NoneReplyNumber> noneReplyNumbers) {
		// Delegates to the one-argument constructor for the inflater and selection map, then
		// replaces the empty list with the given one; the list is held by reference, so changes
		// made through the adapter also change the caller's list.
		this(context);
		this.noneReplyNumbers = noneReplyNumbers;
	}

	public void setNoneReplyNumbers(List<NoneReplyNumber> noneReplyNumbers) {
		// Swaps the backing list without calling notifyDataSetChanged, so the caller must trigger
		// the refresh; existing selections stay keyed to positions in the old list.
		this.noneReplyNumbers = noneReplyNumbers;
	}

	public boolean add(NoneReplyNumber noneReplyNumber) {
		// Only the single-item add creates a list when none is set.
		if (this.noneReplyNumbers == null) {
			noneReplyNumbers = new ArrayList<NoneReplyNumber>();
		}
		boolean result = noneReplyNumbers.add(noneReplyNumber);
		notifyDataSetChanged();
		return result;
	}

	public boolean add(List<NoneReplyNumber> noneReplyNumbers) {
		boolean result = false;
		// Does nothing and returns false when either list is null; otherwise returns the result of
		// addAll.
		if (noneReplyNumbers != null && this.noneReplyNumbers != null) {
			result = this.noneReplyNumbers.addAll(noneReplyNumbers);
			notifyDataSetChanged();
		}
		return result;
	}

	public boolean remove(NoneReplyNumber noneReplyNumber) {
		boolean result = false;
		if (noneReplyNumbers != null) {
			// List.remove drops only the first element equal to the argument and returns whether
			// one was found.
			result = noneReplyNumbers.remove(noneReplyNumber);
			notifyDataSetChanged();
		}
		return result;
	}

	public boolean remove(List<NoneReplyNumber> noneReplyNumbers) {
		boolean result = false;
		if (noneReplyNumbers != null && this.noneReplyNumbers != null) {
			// removeAll drops every element equal to any entry in the given list, including
			// duplicates.
			result = this.noneReplyNumbers.removeAll(noneReplyNumbers);
			notifyDataSetChanged();
		}
		return result;
	}

	@Override
	public int getCount() {
		// A null list reads as empty, so the view shows no rows.
		return noneReplyNumbers == null ? 0 : noneReplyNumbers.size();
	}

	@Override
	public Object getItem(int position) {
		return noneReplyNumbers == null ? null : noneReplyNumbers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void addSelection(int position, boolean value) {
		// Storing false keeps the key, but the row still renders as unselected.
		selectionItems.put(position, value);
		notifyDataSetChanged();
	}

	public void removeSelection(int position) {
		selectionItems.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Collects the entries at every position flagged true and then removes them in one removeAll
	 * call, because removing by index inside the loop would shift later positions. removeAll also
	 * drops equal entries at unflagged positions.
	 */
	public void removeSelections() {
		List<NoneReplyNumber> noneReplyNumber = new ArrayList<NoneReplyNumber>();
		Set<Integer> keys = selectionItems.keySet();
		for (Integer key : keys) {
			boolean value = selectionItems.get(key);
			if (value) {
				noneReplyNumber.add(noneReplyNumbers.get(key));
			}
		}
		noneReplyNumbers.removeAll(noneReplyNumber);
		notifyDataSetChanged();
	}

	public void clearSelection() {
		selectionItems.clear();
		notifyDataSetChanged();
	}

	public boolean isPositionChecked(int position) {
		Boolean result = selectionItems.get(position);
		return result == null ? false : result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoneReplyNumber noneReplyNumber = noneReplyNumbers.get(position);
		ViewHolder holder = null;

		// A null convertView means there is no recycled row, so a new one is inflated and its
		// holder stored as the tag; otherwise the holder is read back from the tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(
					R.layout.sms_none_reply_number_from_row, null);
			holder = new ViewHolder();
			holder.singleRowRelativelayout = (RelativeLayout) convertView
					.findViewById(R.id.smsNoneReplyNumberFromRowNumberInformationSingleRowPanelRelativeLayout);
			holder.singleRowTitle = (TextView) convertView
					.findViewById(R.id.smsNoneReplyNumberFromRowNumberInformationSingleRowTextView);
			holder.doubleRowRelativeLayout = (RelativeLayout) convertView
					.findViewById(R.id.smsNoneReplyNumberFromRowNumberInformationTwoRowsPanelRelativeLayout);
			holder.doubleRowTitle = (TextView) convertView
					.findViewById(R.id.smsNoneReplyNumberFromRowNumberInformationTowRowsTitleTextView);
			holder.doubleRowSummary = (TextView) convertView
					.findViewById(R.id.smsNoneReplyNumberFromRowNumberInformationTowRowsDetailTextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Five subtypes are handled; any other subtype only logs an error and leaves the row's
		// panels and text unchanged.
		if (noneReplyNumber instanceof NoneReplyNumberFromContact
				|| noneReplyNumber instanceof NoneReplyNumberFromContacts
				|| noneReplyNumber instanceof NoneReplyNumberFromUserInput
				|| noneReplyNumber instanceof NoneReplyNumberFromMatchSmsWithKeyword
				|| noneReplyNumber instanceof NoneReplyNumberFromNumbersFromContactGroup) {
			// Contacts, user-input and keyword sources use the single-line panel. Contact and
			// contact-group sources use the two-line panel, with a name above a formatted number.
			if ((noneReplyNumber instanceof NoneReplyNumberFromContacts
					|| noneReplyNumber instanceof NoneReplyNumberFromUserInput || noneReplyNumber instanceof NoneReplyNumberFromMatchSmsWithKeyword)) {
				holder.singleRowRelativelayout.setVisibility(View.VISIBLE);
				holder.doubleRowRelativeLayout.setVisibility(View.GONE);
				String title = "";
				if (noneReplyNumber instanceof NoneReplyNumberFromContacts) {
					title = context
							.getString(R.string.sms_add_edit_none_reply_number_from_number_from_all_numbers_in_contacts);
				} else if (noneReplyNumber instanceof NoneReplyNumberFromUserInput) {
					NoneReplyNumberFromUserInput noneReplyNumberFromUserInput = (NoneReplyNumberFromUserInput) noneReplyNumber;
					title = PhoneNumberUtils
							.formatNumber(noneReplyNumberFromUserInput
									.getPhoneNumber());
				} else {
					NoneReplyNumberFromMatchSmsWithKeyword noneReplyNumberFromMatchSmsWithKeyword = (NoneReplyNumberFromMatchSmsWithKeyword) noneReplyNumber;
					// The keyword is appended directly to the resource text, with no separator
					// added here.
					title = context
							.getString(R.string.sms_add_edit_none_reply_number_from_number_from_sms_messages_contains_keyword_keyword)
							+ noneReplyNumberFromMatchSmsWithKeyword.getKeyword();
				}
				holder.singleRowTitle.setText(title);
			} else {
				if (noneReplyNumber instanceof NoneReplyNumberFromContact) {
					holder.singleRowRelativelayout.setVisibility(View.GONE);
					holder.doubleRowRelativeLayout.setVisibility(View.VISIBLE);
					NoneReplyNumberFromContact noneReplyNumberFromContact = (NoneReplyNumberFromContact) noneReplyNumber;
					holder.doubleRowTitle.setText(noneReplyNumberFromContact
							.getName());
					holder.doubleRowSummary
							.setText(PhoneNumberUtils
									.formatNumber(noneReplyNumberFromContact
											.getPhoneNumber()));
				} else {
					holder.singleRowRelativelayout.setVisibility(View.GONE);
					holder.doubleRowRelativeLayout.setVisibility(View.VISIBLE);
					NoneReplyNumberFromNumbersFromContactGroup noneReplyNumberFromNumbersFromContactGroup = (NoneReplyNumberFromNumbersFromContactGroup) noneReplyNumber;
					// Example: name N in group G shows as "N ( G ) ".
					holder.doubleRowTitle
							.setText(noneReplyNumberFromNumbersFromContactGroup
									.getName()
									+ " ( "
									+ noneReplyNumberFromNumbersFromContactGroup
											.getGroupName() + " ) ");
					holder.doubleRowSummary
							.setText(PhoneNumberUtils
									.formatNumber(noneReplyNumberFromNumbersFromContactGroup
											.getPhoneNumber()));
				}
			}
		} else {
			Log.e(LOG_TAG,
					"Seriously problem! noneReplyNumber does not match any type");
		}

		// A row is highlighted when true is stored for its position, as isPositionChecked reads
		// it. removeSelection clears the highlight.
		if (isPositionChecked(position)) {
			// Both branches set the background every time, so a recycled row never keeps the
			// highlight from the position it showed before.
			convertView.setBackgroundColor(context.getResources().getColor(
					android.R.color.holo_blue_light));
		} else {
			convertView.setBackground(context.getResources().getDrawable(
					android.R.drawable.list_selector_background));
		}

		return convertView;
	}

}
