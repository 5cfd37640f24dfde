/*
 * Binds File objects to list rows that show each file's name and a folder or file icon chosen by
 * File.isDirectory. Rows are inflated from the layout resource passed to the constructor. A
 * ViewHolder kept in each row's tag caches the two child views, so findViewById runs only when a
 * row is first inflated, and recycled rows are rebound directly.
 */
package org.ixbevia.phoneUtility.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.ixbevia.phoneUtility.R;

/**
 * Rows of a file explorer: the file's name with a folder or file icon.
 */
public class FileAdapter extends ArrayAdapter<File> {

	private final int resource;
	LayoutInflater layoutInflater = null;

	public FileAdapter(Context context, int resource) {
		super(context, resource);
		this.resource = resource;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder viewHolder;
		if (v == null) {
			// Not attached to parent here, because the list view adds the returned row itself.
			v = layoutInflater.inflate(this.resource, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.iconImageView = (ImageView) v
					.findViewById(R.id.fileExplorerRowIconImageView);
			viewHolder.nameTextView = (TextView) v
					.findViewById(R.id.fileExplorerRowNameTextView);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}

		File file = getItem(position);
		viewHolder.nameTextView.setText(file.getName());
		viewHolder.iconImageView.setImageResource(file.isDirectory() ? R.drawable.ic_folder
				: R.drawable.ic_file);

		return v;
	}

	static final class ViewHolder {
		ImageView iconImageView;
		TextView nameTextView;
	}

}
