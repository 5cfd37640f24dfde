/*
 * Hosts BackupFileExploreFragment in its content frame and hands it the launching intent's extras
 * as arguments, with the start path under ARGUMENTS_FILE_PATH. BackupActivity launches it for a
 * result and passes the current folder path.
 */
package org.ixbevia.phoneUtility.app.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.app.fragment.BackupFileExploreFragment;

public class BackupFileExploreActivity extends Activity {
	public static final String ARGUMENTS_FILE_PATH = "arguments_file_path";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.getActionBar().setDisplayHomeAsUpEnabled(true);
		// The intent must carry extras, since getExtras() is dereferenced without a check; a
		// missing path key yields null.
		String filePath = super.getIntent().getExtras().getString(BackupFileExploreActivity.ARGUMENTS_FILE_PATH, null);
		super.setContentView(R.layout.phone_utility_backup_file_explorer_main);
		FragmentManager fragmentManager = super.getFragmentManager();
		Fragment fragment = new BackupFileExploreFragment();
		Intent intent = super.getIntent();
		Bundle bundle = intent.getExtras();
		// Writes the path back into the same extras bundle, so the fragment receives every extra
		// plus this key.
		bundle.putString(BackupFileExploreActivity.ARGUMENTS_FILE_PATH, filePath);
		fragment.setArguments(bundle);
		fragmentManager.beginTransaction().replace(R.id.phone_utility_backup_file_explorer_main_content_frame, fragment, BackupFileExploreFragment.TAG)
				.commit();
	}

	@Override
	public void onBackPressed() {
		super.finish();
		super.overridePendingTransition(R.animator.left_slide_enter, R.animator.left_slide_exit);
	}
}
