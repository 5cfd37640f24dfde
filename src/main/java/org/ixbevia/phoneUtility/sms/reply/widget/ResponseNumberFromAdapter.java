/*
 * Feeds a list view with response-number entries of seven kinds and tracks which rows are checked.
 * getView puts the three fixed categories (all numbers, numbers in contacts, numbers not in
 * contacts), a typed-in number and a keyword match on a one-line panel, and a contact or
 * contact-group number on a two-line panel with a name. Checks are kept in a map keyed by list
 * position beside the list, and each mutator calls notifyDataSetChanged so the view redraws.
 * removeSelections maps those positions onto the list as it stands when called.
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
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFrom;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromAllNumbers;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromAllNumbersInMyContacts;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromAllNumbersNotInMyContacts;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromChooseFromMyContacts;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromMatchSmsWithKeyword;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromNumbersFromContactGroup;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromUserInput;

public class ResponseNumberFromAdapter extends BaseAdapter{
	/**
	 * Tag for the error log written when getView meets an entry of none of the seven handled
	 * types.
	 */
	private static final String LOG_TAG = ResponseNumberFromAdapter.class.getName();
	private Context context;
	private LayoutInflater layoutInflater;
	private List<ResponseNumberFrom> responseNumberFroms;
	/**
	 * Checked flag per row position; absent keys read as unchecked, and stored values are never
	 * null since addSelection boxes a primitive boolean.
	 */
	private Map<Integer, Boolean> selectionItems;
	
	/**
	 * Caches a row's child views via setTag so a recycled row skips findViewById; both panels are
	 * held because getView shows one and hides the other.
	 */
	static final class ViewHolder{
		RelativeLayout singleRowRelativelayout;
		TextView singleRowTitle;
		RelativeLayout doubleRowRelativeLayout;
		TextView doubleRowTitle;
		TextView doubleRowSummary;
	}
	
	/**
	 * The lint suppression silences the hint to use a SparseArray for the Integer-keyed HashMap
	 * built below.
	 */
	@SuppressLint("UseSparseArrays")
	public ResponseNumberFromAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(this.context);
		this.responseNumberFroms = new ArrayList<ResponseNumberFrom>();
		this.selectionItems = new HashMap<Integer, Boolean>();
	}
	
	public ResponseNumberFromAdapter(Context context, List<ResponseNumberFrom> responseNumberFroms) {
		this(context);
		this.setResponseNumberFroms(responseNumberFroms);
	}

	/**
	 * Keeps the caller's list by reference and does not notify, so a shown view needs
	 * notifyDataSetChanged afterwards; null is allowed and gives zero rows.
	 */
	public void setResponseNumberFroms(
			List<ResponseNumberFrom> responseNumberFroms) {
		this.responseNumberFroms = responseNumberFroms;
	}
	
	/**
	 * A null backing list is replaced by a new one first, so this add never fails on a null list.
	 */
	public boolean add(ResponseNumberFrom responseNumberFrom) {
		boolean result = true;
		if (this.responseNumberFroms == null) {
			this.responseNumberFroms = new ArrayList<ResponseNumberFrom>();
		}
		result = this.responseNumberFroms.add(responseNumberFrom);
		this.notifyDataSetChanged();
		return result;
	}
	
	/**
	 * Returns false, with no redraw, when either list is null; otherwise true only if addAll
	 * changed the list, so an empty argument gives false.
	 */
	public boolean add(List<ResponseNumberFrom> responseNumberFroms) {
		boolean result = false;
		if (responseNumberFroms != null && this.responseNumberFroms != null) {
			result = this.responseNumberFroms.addAll(responseNumberFroms);
			this.notifyDataSetChanged();
		}
		return result;
	}
	
	/**
	 * Removes the first entry equal to the argument; the view is notified whether or not anything
	 * matched.
	 */
	public boolean remove(ResponseNumberFrom responseNumberFrom) {
		boolean result = false;
		if (this.responseNumberFroms != null) {
			result = this.responseNumberFroms.remove(responseNumberFrom);
			this.notifyDataSetChanged();
		}
		return result;
	}
	
	/**
	 * Removes every entry equal to any element of the argument; the result tells whether the list
	 * changed.
	 */
	public boolean remove(List<ResponseNumberFrom> responseNumberFroms) {
		boolean result = false;
		if (responseNumberFroms != null && this.responseNumberFroms != null) {
			result = this.responseNumberFroms.removeAll(responseNumberFroms);
			this.notifyDataSetChanged();
		}
		return result;
	}
	
	
	
	/**
	 * A stored false is read back by isPositionChecked as unchecked, the same as no key.
	 */
	public void addSelection(int position, boolean selected) {
		this.selectionItems.put(position, selected);
		this.notifyDataSetChanged();
	}
	
	public void removeSelection(int position) {
		this.selectionItems.remove(position);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Gathers checked entries before removing any, since removing inside the loop would shift
	 * indices and point later positions at the wrong entries. Each position flagged true must
	 * still index the list, or get throws. Entries are then removed by equals, so duplicates of a
	 * checked entry go too; nothing is returned.
	 */
	public void removeSelections() {
		List<ResponseNumberFrom> responseNumberFroms = new ArrayList<ResponseNumberFrom>();
		Set<Integer> keys = this.selectionItems.keySet();
		for (Integer key : keys) {
			boolean checked = this.selectionItems.get(key);
			if (checked) {
				responseNumberFroms.add(this.responseNumberFroms.get(key));
			}
		}
		this.responseNumberFroms.removeAll(responseNumberFroms);
		this.notifyDataSetChanged();
	}
	
	public void clearSelection() {
		this.selectionItems.clear();
		this.notifyDataSetChanged();
	}
	
	/**
	 * Turns a missing key into false so the null Boolean is never unboxed.
	 */
	public boolean isPositionChecked(int position) {
		Boolean result = this.selectionItems.get(position);
		return result == null ? false: result;
	}


	@Override
	public int getCount() {
		// A null list from the setter shows as no rows instead of throwing.
		return this.responseNumberFroms == null ? 0 : this.responseNumberFroms.size();
	}

	@Override
	public Object getItem(int position) {
		// Yields null rather than throwing when no list is set; with a list, an out-of-range
		// position still throws.
		return this.responseNumberFroms == null ? null : this.responseNumberFroms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new row is inflated and wired to a ViewHolder; a reused convertView already
		// carries one in its tag.
		ResponseNumberFrom responseNumberFrom = this.responseNumberFroms.get(position);
		if (convertView == null) {
			convertView = this.layoutInflater.inflate(R.layout.sms_response_number_from_row, null);
			ResponseNumberFromAdapter.ViewHolder viewHolder = new ResponseNumberFromAdapter.ViewHolder();
			viewHolder.singleRowRelativelayout = (RelativeLayout)convertView.findViewById(R.id.smsResponseNumberFromRowNumberInformationSingleRowPanelRelativeLayout);
			viewHolder.singleRowTitle = (TextView)convertView.findViewById(R.id.smsResponseNumberFromRowNumberInformationSingleRowTextView);
			viewHolder.doubleRowRelativeLayout = (RelativeLayout)convertView.findViewById(R.id.smsResponseNumberFromRowNumberInformationTwoRowsPanelRelativeLayout);
			viewHolder.doubleRowTitle = (TextView)convertView.findViewById(R.id.smsResponseNumberFromRowNumberInformationTowRowsTitleTextView);
			viewHolder.doubleRowSummary = (TextView)convertView.findViewById(R.id.smsResponseNumberFromRowNumberInformationTowRowsDetailTextView);
			convertView.setTag(viewHolder);
		}
		
		// The outer test lists all seven handled types; an entry of any other type only logs an
		// error and leaves the row's panels as they were.
		ResponseNumberFromAdapter.ViewHolder viewHolder = (ResponseNumberFromAdapter.ViewHolder)convertView.getTag();
		if (responseNumberFrom instanceof ResponseNumberFromChooseFromMyContacts
				|| responseNumberFrom instanceof ResponseNumberFromAllNumbers
				|| responseNumberFrom instanceof ResponseNumberFromAllNumbersInMyContacts
				|| responseNumberFrom instanceof ResponseNumberFromAllNumbersNotInMyContacts
				|| responseNumberFrom instanceof ResponseNumberFromUserInput
				|| responseNumberFrom instanceof ResponseNumberFromMatchSmsWithKeyword
				|| responseNumberFrom instanceof ResponseNumberFromNumbersFromContactGroup) {
			// These five kinds have no name to show, so they use the one-line panel, and both
			// visibilities are set because a recycled row may show the other panel.
			if (responseNumberFrom instanceof ResponseNumberFromAllNumbers
					|| responseNumberFrom instanceof ResponseNumberFromAllNumbersInMyContacts
					|| responseNumberFrom instanceof ResponseNumberFromAllNumbersNotInMyContacts
					|| responseNumberFrom instanceof ResponseNumberFromUserInput
					|| responseNumberFrom instanceof ResponseNumberFromMatchSmsWithKeyword) {
				viewHolder.singleRowRelativelayout.setVisibility(View.VISIBLE);
				viewHolder.doubleRowRelativeLayout.setVisibility(View.GONE);
				// The three category kinds take a fixed string resource and a typed number is
				// formatted; a keyword entry appends its keyword straight after the resource text
				// with no separator added here, e.g. keyword K gives that text followed by K.
				String title = null;
				if (responseNumberFrom instanceof ResponseNumberFromAllNumbers) {
					title = this.context.getString(R.string.sms_add_edit_response_number_from_number_from_all_numbers);
				} else if (responseNumberFrom instanceof ResponseNumberFromAllNumbersInMyContacts) {
					title = this.context.getString(R.string.sms_add_edit_response_number_from_number_from_all_numbers_in_contacts);
				} else if (responseNumberFrom instanceof ResponseNumberFromAllNumbersNotInMyContacts) {
					title = this.context.getString(R.string.sms_add_edit_response_number_from_number_from_all_numbers_not_in_contacts);
				} else if (responseNumberFrom instanceof ResponseNumberFromUserInput) {
					ResponseNumberFromUserInput responseNumberFromUserInput = (ResponseNumberFromUserInput) responseNumberFrom;
					title = PhoneNumberUtils.formatNumber(responseNumberFromUserInput.getPhoneNumber());
				} else { //ResponseNumberFromMatchSmsWithKeyword
					ResponseNumberFromMatchSmsWithKeyword responseNumberFromMatchSmsWithKeyword = (ResponseNumberFromMatchSmsWithKeyword) responseNumberFrom;
					title = context.getString(R.string.sms_add_edit_response_number_from_number_from_sms_messages_contains_keyword_keyword)
							+ responseNumberFromMatchSmsWithKeyword.getKeyword();
				}
				viewHolder.singleRowTitle.setText(title);	
			} else {
				// Contacts and contact groups carry a name, so they use the two-line panel with
				// the formatted number as the summary.
				viewHolder.singleRowRelativelayout.setVisibility(View.GONE);
				viewHolder.doubleRowRelativeLayout.setVisibility(View.VISIBLE);
				if (responseNumberFrom instanceof ResponseNumberFromChooseFromMyContacts) {
					ResponseNumberFromChooseFromMyContacts responseNumberFromContact = (ResponseNumberFromChooseFromMyContacts) responseNumberFrom;
					viewHolder.doubleRowTitle.setText(responseNumberFromContact.getName());
					viewHolder.doubleRowSummary.setText(PhoneNumberUtils.formatNumber(responseNumberFromContact.getPhoneNumber()));
				} else if (responseNumberFrom instanceof ResponseNumberFromNumbersFromContactGroup) {
					// The title joins name and group name, e.g. name N and group G give "N ( G )
					// ", trailing space included.
					ResponseNumberFromNumbersFromContactGroup responseNumberFromNumbersFromContactGroup 
					= (ResponseNumberFromNumbersFromContactGroup)responseNumberFrom;
					viewHolder.doubleRowTitle.setText(responseNumberFromNumbersFromContactGroup.getName() + " ( " 
														+ responseNumberFromNumbersFromContactGroup.getGroupName() + " ) ");
					viewHolder.doubleRowSummary.setText(PhoneNumberUtils.formatNumber(responseNumberFromNumbersFromContactGroup.getPhoneNumber()));
				}
			}
		} else {
			Log.e(LOG_TAG, "Serious problem! responseNumberFrom does not match any type");
		}
		
		// Only a row stored as true is highlighted, as isPositionChecked reads it. Both branches
		// set a background so a recycled row does not keep its old one.
		if (isPositionChecked(position)) {
			convertView.setBackgroundColor(this.context.getResources().getColor(
					android.R.color.holo_blue_light));
		} else {
			convertView.setBackground(this.context.getResources().getDrawable(
					android.R.drawable.list_selector_background));
		}
		
		return convertView;
	}

}
