package org.ixbevia.phoneUtility.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.app.activity.BackupActivity;
import org.ixbevia.phoneUtility.app.activity.RestoreFileExploreActivity;
import org.ixbevia.phoneUtility.database.sqlite.PhoneUtilitySQLiteOpenHelper;
import org.ixbevia.phoneUtility.util.database.backupRestore.BackupRestoreUtility;
import org.ixbevia.phoneUtility.util.database.backupRestore.exception.DatabaseVersionDoesNotMatchException;

/**
 * The drawer's backup and restore screen. Backup opens BackupActivity; restore picks a backup
 * file, asks which data to restore and puts it back into the app database.
 */
public class BackupAndRestoreFragment extends Fragment {

	private static final int REQUEST_CODE_FOR_RESTORE_FILE_PATH = 0x4003;

	private static final String LOG_TAG = BackupAndRestoreFragment.class.getName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.backup_and_restore_main, container, false);

		result.findViewById(R.id.backupAndRestoreBackupButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), BackupActivity.class));
				getActivity().overridePendingTransition(R.animator.right_slide_enter, R.animator.right_slide_exit);
			}
		});
		result.findViewById(R.id.backupAndRestoreRestoreButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The explorer opens at the file of the last backup, or at the default folder.
				String filePath = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(
						getString(R.string.preference_backup_and_restore_the_last_backup_file_path), null);
				Intent intent = new Intent(getActivity(), RestoreFileExploreActivity.class);
				intent.putExtra(RestoreFileExploreActivity.ARGUMENTS_FILE_PATH, filePath);
				startActivityForResult(intent, BackupAndRestoreFragment.REQUEST_CODE_FOR_RESTORE_FILE_PATH);
				getActivity().overridePendingTransition(R.animator.right_slide_enter, R.animator.right_slide_exit);
			}
		});

		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BackupAndRestoreFragment.REQUEST_CODE_FOR_RESTORE_FILE_PATH
				&& resultCode == Activity.RESULT_OK && data != null) {
			final String filePath = data.getStringExtra(RestoreFileExploreFragment.RESULT_FILE_PATH);
			// MainActivity.onResume puts a new fragment in place of this one, so the dialogs hold
			// on to the activity, not to this fragment.
			final Activity activity = getActivity();
			final boolean[] restoreOptions = new boolean[] { true, true };
			new AlertDialog.Builder(activity)
					.setTitle(R.string.backup_and_restore_restore_options_dialog_title)
					.setMultiChoiceItems(new CharSequence[] {
							activity.getString(R.string.backup_and_restore_sms_reply),
							activity.getString(R.string.backup_and_restore_sms_schedule) },
							restoreOptions, new DialogInterface.OnMultiChoiceClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which, boolean isChecked) {
									restoreOptions[which] = isChecked;
								}
							})
					.setPositiveButton(R.string.backup_and_restore_restore, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							BackupAndRestoreFragment.restore(activity, filePath, restoreOptions[0], restoreOptions[1]);
						}
					})
					.setNegativeButton(android.R.string.cancel, null)
					.show();
		}
	}

	private static void restore(Activity activity, String filePath, boolean restoreSmsReply,
			boolean restoreSmsSchedule) {
		int messageId;
		try {
			BackupRestoreUtility.restoreDatabase(activity, new File(filePath),
					activity.getDatabasePath(PhoneUtilitySQLiteOpenHelper.DATABASE_NAME), true,
					restoreSmsReply, restoreSmsSchedule);
			messageId = R.string.backup_and_restore_restore_result_dialog_restore_complete;
		} catch (DatabaseVersionDoesNotMatchException e) {
			Log.e(BackupAndRestoreFragment.LOG_TAG, "ERROR", e);
			messageId = R.string.backup_and_restore_restore_result_dialog_database_version_does_not_match;
		} catch (IOException e) {
			Log.e(BackupAndRestoreFragment.LOG_TAG, "ERROR", e);
			messageId = R.string.backup_and_restore_restore_result_dialog_restore_failed;
		} catch (SQLiteException e) {
			Log.e(BackupAndRestoreFragment.LOG_TAG, "ERROR", e);
			messageId = R.string.backup_and_restore_restore_result_dialog_restore_failed;
		}
		new AlertDialog.Builder(activity).setMessage(messageId)
				.setPositiveButton(android.R.string.ok, null).show();
	}

}
