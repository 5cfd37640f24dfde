/*
 * Feeds a list view with reply-target numbers and tracks which rows are checked. The backing list
 * holds three kinds of entry: getView shows a typed-in number on a one-line panel, and a contact
 * or contact-group number on a two-line panel with a name. Checks live in a map keyed by list
 * position, kept beside the list rather than in it, and each mutator calls notifyDataSetChanged so
 * the view redraws. Because checks are keyed by position, removeSelections maps them onto the list
 * as it stands at the moment it is called.
 */
package org.ixbevia.phoneUtility.sms.reply.widget;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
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
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ReplyToSpecificNumber;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ReplyToSpecificNumberFromContact;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ReplyToSpecificNumberFromNumbersFromContactGroup;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ReplyToSpecificNumberFromUserInput;

public class ReplyToSpecificNumberFromAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater layoutInflater;
	private List<ReplyToSpecificNumber> replyToSpecificNumbers;
	/**
	 * Checked flag per row position; a missing key reads as unchecked in isPositionChecked, and
	 * values are never null because addSelection boxes a primitive boolean.
	 */
	private Map<Integer, Boolean> selectionItems;
	
	/**
	 * Caches a row's child views on the row through setTag so a recycled row skips findViewById;
	 * both panels are held because each row shows exactly one of them.
	 */
	static final class ViewHolder{
		RelativeLayout singleRowRelativelayout;
		TextView singleRowTitle;
		RelativeLayout doubleRowRelativeLayout;
		TextView doubleRowTitle;
		TextView doubleRowSummary;
	}
	
	
	public ReplyToSpecificNumberFromAdapter(Context context) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(this.context);
		this.replyToSpecificNumbers = new ArrayList<ReplyToSpecificNumber>();
		this.selectionItems = new HashMap<Integer, Boolean>();
	}
	
	public ReplyToSpecificNumberFromAdapter(Context context, List<ReplyToSpecificNumber> replyToSpecificNumbers) {
		this(context);
		this.setReplyToSpecificNumbers(replyToSpecificNumbers);
	}

	/**
	 * Keeps the given list itself, so later changes the caller makes show in the adapter; it does
	 * not notify, so the caller must call notifyDataSetChanged if the view is already shown. A
	 * null list reads as zero rows in getCount.
	 */
	public void setReplyToSpecificNumbers(
			List<ReplyToSpecificNumber> replyToSpecificNumbers) {
		this.replyToSpecificNumbers = replyToSpecificNumbers;
	}
	
	/**
	 * Creates the backing list if a null one was set, so a single add always has somewhere to
	 * store the entry; the result is whatever the list's add returns.
	 */
	public boolean add(ReplyToSpecificNumber replyToSpecificNumber) {
		boolean result = true;
		if (this.replyToSpecificNumbers == null) {
			this.replyToSpecificNumbers = new ArrayList<ReplyToSpecificNumber>();
		}
		result = this.replyToSpecificNumbers.add(replyToSpecificNumber);
		this.notifyDataSetChanged();
		return result;
	}
	
	/**
	 * A null argument or a null backing list makes this return false with no redraw; otherwise the
	 * result is true only if addAll changed the list, so an empty argument also gives false.
	 */
	public boolean add(List<ReplyToSpecificNumber> replyToSpecificNumbers) {
		boolean result = false;
		if (replyToSpecificNumbers != null && this.replyToSpecificNumbers != null) {
			result = this.replyToSpecificNumbers.addAll(replyToSpecificNumbers);
			this.notifyDataSetChanged();
		}
		return result;
	}
	
	/**
	 * Removes the first entry equal to the argument, by equals; the view is notified even when
	 * nothing matched.
	 */
	public boolean remove(ReplyToSpecificNumber replyToSpecificNumber) {
		boolean result = false;
		if (this.replyToSpecificNumbers != null) {
			result = this.replyToSpecificNumbers.remove(replyToSpecificNumber);
			this.notifyDataSetChanged();
		}
		return result;
	}
	
	public boolean remove(List<ReplyToSpecificNumber> replyToSpecificNumbers) {
		boolean result = false;
		if (replyToSpecificNumbers != null && this.replyToSpecificNumbers != null) {
			result = this.replyToSpecificNumbers.removeAll(replyToSpecificNumbers);
			this.notifyDataSetChanged();
		}
		return result;
	}
	
	
	
	/**
	 * Storing false keeps the key, but isPositionChecked treats it the same as no entry.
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
	 * Collects the checked entries first and removes them after the loop, because removing by
	 * index inside the loop would shift later positions onto the wrong entries. Every position
	 * flagged true must still index the list, or get throws. Removal is by equals, so removeAll
	 * also drops any other entry equal to a checked one. Returns whether the list changed.
	 */
	public boolean removeSelections() {
		List<ReplyToSpecificNumber> replyToSpecificNumbers = new ArrayList<ReplyToSpecificNumber>();
		Set<Integer> keys = this.selectionItems.keySet();
		for (Integer key : keys) {
			boolean checked = this.selectionItems.get(key);
			if (checked) {
				replyToSpecificNumbers.add(this.replyToSpecificNumbers.get(key));
			}
		}
		boolean result = this.replyToSpecificNumbers.removeAll(replyToSpecificNumbers);
		this.notifyDataSetChanged();
		return result;
	}
	
	public void clearSelection() {
		this.selectionItems.clear();
		this.notifyDataSetChanged();
	}
	
	/**
	 * Returns false for a position never stored or already removed, so callers need no null check.
	 */
	public boolean isPositionChecked(int position) {
		Boolean result = this.selectionItems.get(position);
		return result == null ? false: result;
	}


	@Override
	public int getCount() {
		// A null list set through the setter shows as an empty view rather than throwing.
		return this.replyToSpecificNumbers == null ? 0 : this.replyToSpecificNumbers.size();
	}

	@Override
	public Object getItem(int position) {
		return this.replyToSpecificNumbers == null ? null : this.replyToSpecificNumbers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused convertView already carries its ViewHolder in its tag, so only a new row is
		// inflated and wired up.
		ReplyToSpecificNumber replyToSpecificNumber = this.replyToSpecificNumbers.get(position);
		if (convertView == null) {
			convertView = this.layoutInflater.inflate(R.layout.sms_reply_to_specific_number_from_row, null);
			ReplyToSpecificNumberFromAdapter.ViewHolder viewHolder = new ReplyToSpecificNumberFromAdapter.ViewHolder();
			viewHolder.singleRowRelativelayout = (RelativeLayout)convertView.findViewById(R.id.smsReplyToSpecificNumberFromRowNumberInformationSingleRowPanelRelativeLayout);
			viewHolder.singleRowTitle = (TextView)convertView.findViewById(R.id.smsReplyToSpecificNumberFromRowNumberInformationSingleRowTextView);
			viewHolder.doubleRowRelativeLayout = (RelativeLayout)convertView.findViewById(R.id.smsReplyToSpecificNumberFromRowNumberInformationTwoRowsPanelRelativeLayout);
			viewHolder.doubleRowTitle = (TextView)convertView.findViewById(R.id.smsReplyToSpecificNumberFromRowNumberInformationTowRowsTitleTextView);
			viewHolder.doubleRowSummary = (TextView)convertView.findViewById(R.id.smsReplyToSpecificNumberFromRowNumberInformationTowRowsDetailTextView);
			convertView.setTag(viewHolder);
		}
		
		// A typed-in number gets only its formatted number on one line; every other entry goes to
		// the two-line panel. Both panels' visibility is set each time because a recycled row may
		// still show the other panel.
		ReplyToSpecificNumberFromAdapter.ViewHolder viewHolder = (ReplyToSpecificNumberFromAdapter.ViewHolder)convertView.getTag();
		if (replyToSpecificNumber instanceof ReplyToSpecificNumberFromUserInput) {
			viewHolder.singleRowRelativelayout.setVisibility(View.VISIBLE);
			viewHolder.doubleRowRelativeLayout.setVisibility(View.GONE);
			ReplyToSpecificNumberFromUserInput replyToSpecificNumberFromUserInput = (ReplyToSpecificNumberFromUserInput) replyToSpecificNumber;
			String title = PhoneNumberUtils.formatNumber(replyToSpecificNumberFromUserInput.getPhoneNumber());
			viewHolder.singleRowTitle.setText(title);	
		} else {
			viewHolder.singleRowRelativelayout.setVisibility(View.GONE);
			viewHolder.doubleRowRelativeLayout.setVisibility(View.VISIBLE);
			if (replyToSpecificNumber instanceof ReplyToSpecificNumberFromContact) {
				ReplyToSpecificNumberFromContact replyToSpecificNumberFromContact = (ReplyToSpecificNumberFromContact) replyToSpecificNumber;
				viewHolder.doubleRowTitle.setText(replyToSpecificNumberFromContact.getName());
				viewHolder.doubleRowSummary.setText(PhoneNumberUtils.formatNumber(replyToSpecificNumberFromContact.getPhoneNumber()));
			} else { //replyToSpecificNumber instanceof ReplyToSpecificNumberFromNumbersFromContactGroup
				// Any entry that is neither typed-in nor a single contact is cast to the group
				// type here. The title joins name and group name, e.g. name N and group G give "N
				// ( G ) ", trailing space included.
				ReplyToSpecificNumberFromNumbersFromContactGroup replyToSpecificNumberFromNumbersFromContactGroup 
				= (ReplyToSpecificNumberFromNumbersFromContactGroup)replyToSpecificNumber;
				viewHolder.doubleRowTitle.setText(replyToSpecificNumberFromNumbersFromContactGroup.getName() + " ( " 
													+ replyToSpecificNumberFromNumbersFromContactGroup.getGroupName() + " ) ");
				viewHolder.doubleRowSummary.setText(PhoneNumberUtils.formatNumber(replyToSpecificNumberFromNumbersFromContactGroup.getPhoneNumber()));
			}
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
