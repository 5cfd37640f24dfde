/*
 * Shows an in-memory list of recipients being edited. A typed-in number gets one line, and a
 * contact, or a contact chosen from a group, gets a title over a formatted number. Checked rows
 * are tracked by list position. removeSelections removes the items at the checked positions from
 * the list. Because entries are positions, after the list changes an entry refers to whatever item
 * now sits at that index.
 */
package org.ixbevia.phoneUtility.sms.schedule.widget;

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
import org.ixbevia.phoneUtility.sms.schedule.database.dataModel.SmsScheduleRecipient;
import org.ixbevia.phoneUtility.sms.schedule.provider.SmsScheduleContract.SmsScheduleRecipients;

public class SmsScheduleRecipientsAdapter extends BaseAdapter {

    private static final String LOG_TAG = SmsScheduleRecipientsAdapter.class
            .getName();
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Holds the caller's list object itself when it is passed in, so changes made here also change
     * that list. It may be null after setSmsScheduleRecipients(null).
     */
    private List<SmsScheduleRecipient> smsScheduleRecipients;
    /**
     * Keys are list positions, not item identities.
     */
    private Map<Integer, Boolean> selectionItems;

    /**
     * Suppresses the lint hint to use a SparseArray for the Integer-keyed map.
     */
    @SuppressLint("UseSparseArrays")
    public SmsScheduleRecipientsAdapter(Context context) {
        this.context = context;
        layoutInflater = LayoutInflater.from(this.context);
        smsScheduleRecipients = new ArrayList<SmsScheduleRecipient>();
        selectionItems = new HashMap<Integer, Boolean>();
    }

    public SmsScheduleRecipientsAdapter(Context context,
            List<SmsScheduleRecipient> smsScheduleRecipients) {
        this(context);
        this.smsScheduleRecipients = smsScheduleRecipients;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the view. A null list makes
     * getCount return 0.
     */
    public void setSmsScheduleRecipients(
            List<SmsScheduleRecipient> smsScheduleRecipients) {
        this.smsScheduleRecipients = smsScheduleRecipients;
    }

    /**
     * Creates the list when it is null, whereas add(List) does nothing in that case.
     */
    public boolean add(SmsScheduleRecipient smsScheduleRecipient) {

        if (smsScheduleRecipients == null) {
            smsScheduleRecipients = new ArrayList<SmsScheduleRecipient>();
        }
        boolean result = this.smsScheduleRecipients.add(smsScheduleRecipient);
        notifyDataSetChanged();

        return result;
    }

    /**
     * Returns false and changes nothing if either list is null.
     */
    public boolean add(List<SmsScheduleRecipient> smsScheduleRecipients) {
        boolean result = false;
        if (smsScheduleRecipients != null && this.smsScheduleRecipients != null) {
            result = this.smsScheduleRecipients.addAll(smsScheduleRecipients);
            notifyDataSetChanged();
        }

        return result;
    }

    /**
     * Removes the first element equal to the argument.
     */
    public boolean remove(SmsScheduleRecipient smsScheduleRecipient) {
        boolean result = false;
        if (smsScheduleRecipients != null) {
            result = smsScheduleRecipients.remove(smsScheduleRecipient);
            notifyDataSetChanged();
        }

        return result;
    }

    /**
     * Removes every element equal to any element of the argument.
     */
    public boolean remove(List<SmsScheduleRecipient> smsScheduleRecipients) {
        boolean result = false;
        if (smsScheduleRecipients != null && this.smsScheduleRecipients != null) {
            result = this.smsScheduleRecipients.removeAll(smsScheduleRecipients);
            notifyDataSetChanged();
        }
        return result;
    }

    public void addSelection(int position, boolean checked) {
        selectionItems.put(position, checked);
        notifyDataSetChanged();
    }

    public void removeSelection(int position) {
        selectionItems.remove(Integer.valueOf(position));
        notifyDataSetChanged();
    }

    /**
     * Picks the objects at the checked positions first, then removes them by value. Removing by
     * index one at a time would shift later indexes: with positions 1 and 3 checked among five
     * items, deleting index 1 first would move the second target to index 2. Each checked position
     * must still lie inside the list, and removeAll also drops unchecked items equal to a checked
     * one.
     */
    public void removeSelections() {

        List<SmsScheduleRecipient> smsScheduleRecipients = new ArrayList<SmsScheduleRecipient>();
        Set<Integer> keys = selectionItems.keySet();
        for (Integer key : keys) {
            boolean checked = selectionItems.get(key);
            if (checked) {
                smsScheduleRecipients.add(this.smsScheduleRecipients.get(key));
            }
        }

        this.smsScheduleRecipients.removeAll(smsScheduleRecipients);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectionItems.clear();
        notifyDataSetChanged();
    }

    public boolean isPositionChecked(int position) {
        Boolean result = selectionItems.get(position);
        return (result == null ? false : result);
    }

    @Override
    public int getCount() {
        return smsScheduleRecipients == null ? 0 : smsScheduleRecipients
                .size();
    }

    @Override
    public Object getItem(int position) {
        return smsScheduleRecipients == null ? null : smsScheduleRecipients
                .get(position);
    }

    /**
     * Every position reports id 0, so rows are told apart by position throughout this adapter.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reuses convertView and its ViewHolder when one is given. Each recognised type sets which
     * panel is visible, so a recycled row does not keep the other layout.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SmsScheduleRecipient smsScheduleRecipient = smsScheduleRecipients
                .get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(
                    R.layout.sms_schedule_recipients_list_row, null);
            viewHolder = new ViewHolder();
            viewHolder.singleRowRelativelayout = (RelativeLayout) convertView
                    .findViewById(R.id.smsScheduleRecipientsRowSingleRowPanelRelativeLayout);
            viewHolder.singleRowTitle = (TextView) convertView
                    .findViewById(R.id.smsScheduleRecipientsSingleRowTextView);
            viewHolder.doubleRowRelativeLayout = (RelativeLayout) convertView
                    .findViewById(R.id.smsScheduleRecipientsTwoRowsPanelRelativeLayout);
            viewHolder.doubleRowTitle = (TextView) convertView
                    .findViewById(R.id.smsScheduleRecipientsTwoRowsTitleTextView);
            viewHolder.doubleRowSummary = (TextView) convertView
                    .findViewById(R.id.smsScheduleRecipientsTwoRowsSummaryTextView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        int type = smsScheduleRecipient.getType();
        switch (type) {
        case SmsScheduleRecipients.TYPE_USER_INPUT:
        case SmsScheduleRecipients.TYPE_CHOOSE_FROM_CONTACT_GROUP:
        case SmsScheduleRecipients.TYPE_CHOOSE_FROM_CONTACT: {
            // TYPE_USER_INPUT: phone number only, shown on a single row
            if (type == SmsScheduleRecipients.TYPE_USER_INPUT) {
                viewHolder.singleRowRelativelayout.setVisibility(View.VISIBLE);
                viewHolder.doubleRowRelativeLayout.setVisibility(View.GONE);
                String title = PhoneNumberUtils
                        .formatNumber(smsScheduleRecipient.getPhoneNumber());
                viewHolder.singleRowTitle.setText(title);
            } else {
                viewHolder.singleRowRelativelayout.setVisibility(View.GONE);
                viewHolder.doubleRowRelativeLayout
                        .setVisibility(View.VISIBLE);
                // TYPE_CHOOSE_FROM_CONTACT: name only as title, TYPE_CHOOSE_FROM_CONTACT_GROUP: name with group name
                if (type == SmsScheduleRecipients.TYPE_CHOOSE_FROM_CONTACT) {
                    viewHolder.doubleRowTitle.setText(smsScheduleRecipient
                            .getName());
                    viewHolder
                            .doubleRowSummary
                            .setText(PhoneNumberUtils
                                    .formatNumber(smsScheduleRecipient
                                            .getPhoneNumber()));
                } else {
                    // With name N and group G the title reads "N ( G ) ". String.valueOf turns a
                    // null name into the text "null".
                    viewHolder.doubleRowTitle
                            .setText(new StringBuilder(String.valueOf(smsScheduleRecipient
                                    .getName())).append(" ( ")
                                    .append(smsScheduleRecipient.getGroupName())
                                    .append(" ) ").toString());
                    viewHolder
                            .doubleRowSummary
                            .setText(PhoneNumberUtils
                                    .formatNumber(smsScheduleRecipient
                                            .getPhoneNumber()));
                }
            }
            break;
        }
        // An unknown type leaves the panels and text as the recycled view had them.
        default: {
            Log.e(LOG_TAG, "type not support!, type: " + type);
            break;
        }
        }

        // Any entry, even one mapped to false, highlights the row, whereas isPositionChecked
        // counts only true.
        if (selectionItems.get(position) != null) {
            convertView.setBackgroundColor(context.getResources().getColor(
                    android.R.color.holo_blue_light));
        } else {
            convertView.setBackground(context.getResources().getDrawable(
                    android.R.drawable.list_selector_background));
        }

        return convertView;
    }

    static final class ViewHolder {

        RelativeLayout singleRowRelativelayout;
        TextView singleRowTitle;

        RelativeLayout doubleRowRelativeLayout;
        TextView doubleRowTitle;
        TextView doubleRowSummary;
    }
}
