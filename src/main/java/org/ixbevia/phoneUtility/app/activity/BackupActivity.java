/*
 * Backup screen that copies the app database to a file chosen by folder and name. The folder
 * starts from the last backup folder saved in default shared preferences and falls back to the
 * public ROOT_FOLDER_NAME directory. It can be changed by launching BackupFileExploreActivity for
 * a result. Pressing Backup passes the database file, the target file and the two checkbox choices
 * to BackupRestoreUtility.backupDatabase, records the folder and file paths in preferences, and
 * reports the outcome in a dialog. currentFolderPath is the state that ties these steps together.
 */
package org.ixbevia.phoneUtility.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.ixbevia.phoneUtility.PhoneUtilityConstant;
import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.util.database.backupRestore.BackupRestoreUtility;

public class BackupActivity extends Activity {
	/**
	 * Request code matched in onActivityResult to recognise the folder picker's reply.
	 */
	private static final int REQUEST_CODE_FOR_BACKUP_FOLDER_PATH = 0x4002;
    
	// Debug
	private static final String LOG_TAG = BackupActivity.class.getName();
	// Argument and return values (resource or intent,etc.)
	private String currentFolderPath = null;
	// UI Component
	private ProgressDialog backupProgressDialog = null;
	/**
	 * Reused for every result dialog; each use resets its message and positive button before
	 * showing.
	 */
	private AlertDialog.Builder resultBuilder = null;
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only replies to the folder request that carry data are handled. An empty or missing path
		// keeps the current folder.
		if(requestCode == BackupActivity.REQUEST_CODE_FOR_BACKUP_FOLDER_PATH && data != null) {
			String filePath = data.getStringExtra("result_current_file_path");
			if(!TextUtils.isEmpty(filePath)) {
				this.currentFolderPath = filePath;
				Button backupMainFolderButton = (Button)super.findViewById(R.id.backupMainFolderButton);
				backupMainFolderButton.setText(this.currentFolderPath);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.finish();
		// The left slide mirrors the right slide used when opening the folder picker.
		super.overridePendingTransition(R.animator.left_slide_enter, R.animator.left_slide_exit);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.getActionBar().setDisplayHomeAsUpEnabled(true);
		super.setTitle(R.string.backup_main_title);
		super.setContentView(R.layout.backup_main);	
		Button backupMainFolderButton = (Button)super.findViewById(R.id.backupMainFolderButton);
		backupMainFolderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BackupActivity.this, BackupFileExploreActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString(BackupFileExploreActivity.ARGUMENTS_FILE_PATH, BackupActivity.this.currentFolderPath);
				intent.putExtras(bundle);
				BackupActivity.super.startActivityForResult(intent, BackupActivity.REQUEST_CODE_FOR_BACKUP_FOLDER_PATH);
				BackupActivity.this.overridePendingTransition(R.animator.right_slide_enter, R.animator.right_slide_exit);
			}
		});
		// Init value
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Folder path saved by an earlier successful backup; null when none has been saved.
		String filePath = sharedPreferences.getString(super.getString(R.string.preference_backup_and_restore_the_last_backup_folder_path), null);
		if(this.currentFolderPath == null) {
			File folder =null;
			// Resolution order: the saved path, or the public root folder when none is saved. A
			// path that is not a directory, such as a saved folder since deleted, is replaced by
			// its parent, and a null parent falls back to the public root folder.
			if(TextUtils.isEmpty(filePath)) {
				folder = Environment.getExternalStoragePublicDirectory(PhoneUtilityConstant.ROOT_FOLDER_NAME);
				// mkdir creates only the last path component, and its result is not checked.
				folder.mkdir();
			} else {
				folder = new File(filePath);
			}
			if(!folder.isDirectory()) {
				folder = folder.getParentFile();
			}
			if(folder == null) {
				folder = Environment.getExternalStoragePublicDirectory(PhoneUtilityConstant.ROOT_FOLDER_NAME);
				folder.mkdir();
			}
			this.currentFolderPath = folder.getAbsolutePath();
		}
		String fileName = this.getDefaultFileName();
		EditText backupMainBackupFileNameEditText = (EditText)super.findViewById(R.id.backupMainBackupFileNameEditText);
		backupMainBackupFileNameEditText.setText(fileName);
		// Backup button
		Button backupMainBackupButton = (Button)super.findViewById(R.id.backupMainBackUpButton);
		backupMainBackupButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BackupActivity.this.backupProgressDialog.show();
				EditText backupMainBackupFileNameEditText = (EditText)BackupActivity.this.findViewById(R.id.backupMainBackupFileNameEditText);
				// A blank name falls back to a fresh timestamped default rather than the one shown
				// when the screen opened.
				String fileName = backupMainBackupFileNameEditText.getEditableText().toString();
				if(TextUtils.isEmpty(fileName)) {
					fileName = BackupActivity.this.getDefaultFileName();
				}
				// The same directory fallback as in onCreate is repeated because the chosen path
				// may have been removed since it was picked.
				File currentFolder = new File(BackupActivity.this.currentFolderPath);
				if(!currentFolder.isDirectory()) {
					currentFolder = currentFolder.getParentFile();
				}
				if(currentFolder == null) {
					currentFolder = Environment.getExternalStoragePublicDirectory(PhoneUtilityConstant.ROOT_FOLDER_NAME);
					currentFolder.mkdir();
				}
				CheckBox backupOptionsSmsReplyCheckBox = (CheckBox)BackupActivity.this.findViewById(R.id.backupMainBackupOptionsSmsReplyCheckBox);
				boolean backupSmsReply = backupOptionsSmsReplyCheckBox.isChecked();
				CheckBox backupOptionsSmsScheduleCheckBox = (CheckBox)BackupActivity.this.findViewById(R.id.backupMainBackupOptionsSmsScheduleCheckBox);
				boolean backupSmsSchedule = backupOptionsSmsScheduleCheckBox.isChecked();
				File newFile = new File(currentFolder, fileName);
				// The source is the app's private database file named PhoneUtility.sqlite.
				File databaseFile = BackupActivity.this.getDatabasePath("PhoneUtility.sqlite");
				try {
					BackupRestoreUtility.backupDatabase(BackupActivity.this, databaseFile, newFile, true, backupSmsReply, backupSmsSchedule);
				} catch (IOException e) {
					Log.e(BackupActivity.LOG_TAG, "ERROR", e);
					// Nothing usable was written, so no path is saved and the failure is shown.
					BackupActivity.this.backupProgressDialog.dismiss();
					BackupActivity.this.resultBuilder.setMessage(R.string.backup_main_backup_result_dialog_backup_failed);
					BackupActivity.this.resultBuilder.setPositiveButton(android.R.string.ok, null).show();
					return;
				}
				// Preferences are written only after a successful copy; the folder entry becomes
				// the default in the next onCreate.
				BackupActivity.this.backupProgressDialog.dismiss();
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BackupActivity.this);
				sharedPreferences.edit().putString(BackupActivity.this.getString(R.string.preference_backup_and_restore_the_last_backup_folder_path), currentFolder.getAbsolutePath()).commit();
				sharedPreferences.edit().putString(BackupActivity.this.getString(R.string.preference_backup_and_restore_the_last_backup_file_path), newFile.getAbsolutePath()).commit();
				BackupActivity.this.resultBuilder.setMessage(R.string.backup_main_backup_result_dialog_backup_complete);
				BackupActivity.this.resultBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				BackupActivity.this.resultBuilder.show();
			}
		});
		Button backupMainCancelButton = (Button)super.findViewById(R.id.backupMainCancelButton);
		backupMainCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BackupActivity.this.onBackPressed();
			}
		});
		
		// Dialogs are built after the listeners, which is fine because the listeners cannot run
		// until onCreate has returned.
		this.backupProgressDialog = new ProgressDialog(this, ProgressDialog.STYLE_SPINNER);
		this.backupProgressDialog.setTitle(R.string.backup_main_backup_dialog_title);
		this.backupProgressDialog.setMessage(super.getString(R.string.backup_main_backup_dialog_message));
		this.resultBuilder = new AlertDialog.Builder(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Button backupMainFolderButton = (Button)super.findViewById(R.id.backupMainFolderButton);
		// onActivityResult runs before onResume, so a folder picked in the explorer is shown here
		// when the screen returns.
		backupMainFolderButton.setText(this.currentFolderPath);
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels and dismisses the progress dialog so it is not left attached to the destroyed
		// window.
		this.backupProgressDialog.cancel();
		this.backupProgressDialog.dismiss();
		this.backupProgressDialog = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch(item.getItemId()) {
		case android.R.id.home:
			// The home icon acts like Back, with the same exit animation.
			this.onBackPressed();		
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	private String getDefaultFileName() {
		Calendar currentCalendar = Calendar.getInstance();
		// Calendar fields are appended with no padding, and MONTH is zero-based. For instance,
		// month 2, day 5 and 9:07:03 add the digits 25973 after the year.
		return "bk_" + currentCalendar.get(Calendar.YEAR) + currentCalendar.get(Calendar.MONTH) + currentCalendar.get(Calendar.DAY_OF_MONTH)
				+ currentCalendar.get(Calendar.HOUR_OF_DAY) + currentCalendar.get(Calendar.MINUTE) + currentCalendar.get(Calendar.SECOND) + ".sqlite";
	}

}
