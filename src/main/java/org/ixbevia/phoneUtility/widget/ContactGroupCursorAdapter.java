/*
 * Lists contact groups from a cursor, one row per group, showing the group title, the account name
 * and a pluralised member count. newView inflates a row and stores its three TextViews in a
 * ViewHolder tag. bindView later reads that tag to fill the row from the current cursor row. The
 * cursor must provide the Groups.TITLE, Groups.ACCOUNT_NAME and "summ_count" columns.
 */
package org.ixbevia.phoneUtility.widget;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Groups;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import org.ixbevia.phoneUtility.R;

public class ContactGroupCursorAdapter extends CursorAdapter {

	private static final String LOG_TAG = ContactGroupCursorAdapter.class
			.getName();
	LayoutInflater layoutInflater = null;

	public ContactGroupCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public void bindView(View v, Context context, Cursor cursor) {
		// Works only on views built by newView, since only those carry a ViewHolder tag.
		ViewHolder viewHolder = (ViewHolder) v.getTag();

		viewHolder.groupNameTextView.setText(cursor.getString(cursor
				.getColumnIndex(Groups.TITLE)));
		viewHolder.accountNameTextView.setText(cursor.getString(cursor
				.getColumnIndex(Groups.ACCOUNT_NAME)));

		int personCount = cursor.getInt(cursor
				.getColumnIndex("summ_count"));
		Log.i(LOG_TAG, personCount + " people have in this group");

		// The count is used twice: to pick the plural form (1 selects "one") and as the format
		// argument.
		viewHolder.groupCountTextView.setText(context.getResources()
				.getQuantityString(R.plurals.contact_group_people_in_group,
						personCount, personCount));

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup group) {
		// attachToRoot is false because the list view attaches the row itself.
		View v = layoutInflater.inflate(R.layout.contact_group_list_row, group,
				false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.groupNameTextView = (TextView) v
				.findViewById(R.id.contactGroupNameTextView);
		viewHolder.groupCountTextView = (TextView) v
				.findViewById(R.id.contactGroupPeopleCountTextView);
		viewHolder.accountNameTextView = (TextView) v
				.findViewById(R.id.contactGroupAccountNameTextView);
		v.setTag(viewHolder);

		return v;
	}

	/**
	 * Holds the row's TextViews so recycled rows skip findViewById.
	 */
	static final class ViewHolder {
		TextView groupNameTextView;
		TextView groupCountTextView;
		TextView accountNameTextView;
	}

}
