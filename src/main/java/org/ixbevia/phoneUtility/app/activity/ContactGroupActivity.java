package org.ixbevia.phoneUtility.app.activity;

import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Groups;
import android.view.View;
import android.widget.ListView;

import org.ixbevia.phoneUtility.PhoneUtilityConstant;
import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.widget.ContactGroupCursorAdapter;

/**
 * Lists the contact groups with their member counts. A picked group is returned as its
 * Groups.CONTENT_URI/<id> in the result data; backing out returns no data.
 */
public class ContactGroupActivity extends ListActivity
		implements LoaderManager.LoaderCallbacks<Cursor> {

	private ContactGroupCursorAdapter contactGroupCursorAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setTitle(R.string.contact_group_title);
		super.setContentView(R.layout.contact_group_main);
		this.contactGroupCursorAdapter = new ContactGroupCursorAdapter(this, null, 0);
		super.setListAdapter(this.contactGroupCursorAdapter);
		super.getLoaderManager().initLoader(PhoneUtilityConstant.INIT_LOADER_CONTACT_GROUP_ID, null, this);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		intent.setData(ContentUris.withAppendedId(Groups.CONTENT_URI, id));
		super.setResult(RESULT_OK, intent);
		super.finish();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The summary URI carries the member count ("summ_count") that the adapter shows.
		return new CursorLoader(this, Groups.CONTENT_SUMMARY_URI, new String[] { Groups._ID,
				Groups.TITLE, Groups.ACCOUNT_NAME, Groups.SUMMARY_COUNT }, Groups.DELETED + " = 0",
				null, Groups.TITLE);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		this.contactGroupCursorAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		this.contactGroupCursorAdapter.swapCursor(null);
	}

}
