package org.ixbevia.phoneUtility.app.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.app.fragment.RestoreFileExploreFragment;

public class RestoreFileExploreActivity extends Activity {
	public static final String ARGUMENTS_FILE_PATH = "arguments_file_path";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.getActionBar().setDisplayHomeAsUpEnabled(true);
		String filePath = super.getIntent().getStringExtra(RestoreFileExploreActivity.ARGUMENTS_FILE_PATH);
		super.setContentView(R.layout.phone_utility_restore_file_explorer_main);
		FragmentManager fragmentManager = super.getFragmentManager();
		Fragment fragment = new RestoreFileExploreFragment();
		// RestoreFileExploreFragment needs an arguments Bundle, even when the path in it is null.
		Bundle bundle = new Bundle();
		bundle.putString(RestoreFileExploreFragment.ARGUMENTS_FILE_PATH, filePath);
		fragment.setArguments(bundle);
		fragmentManager.beginTransaction().replace(R.id.phone_utility_restore_file_explorer_main_content_frame, fragment, RestoreFileExploreFragment.TAG)
				.commit();
	}

	@Override
	public void onBackPressed() {
		super.finish();
		super.overridePendingTransition(R.animator.left_slide_enter, R.animator.left_slide_exit);
	}
}
