/*
 * Runs one whole backup through the UI. The backup activity starts the folder explorer, the
 * explorer's result is handed back by hand, and the backup file must then hold the one reply rule
 * inserted first. A second backup to a name already taken by a folder must show the failure dialog
 * and leave the saved last-backup path unchanged.
 */
package org.ixbevia.phoneUtility.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.ixbevia.phoneUtility.PhoneUtilityConstant;
import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.reply.provider.SmsReplyContract.SmsReplies;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {

	@Test
	public void backupGoesIntoTheFolderPickedInTheExplorer() {
		// Async tasks run inline, so the backup has finished by the time performClick returns.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		ContentValues rule = new ContentValues();
		rule.put(SmsReplies.TITLE, "At work");
		// Both date columns are given, as a zero time, along with the title.
		rule.put(SmsReplies.CREATEION_DATE_TIME, 0L);
		rule.put(SmsReplies.MODIFICATION_DATE_TIME, 0L);
		RuntimeEnvironment.getApplication().getContentResolver().insert(SmsReplies.CONTENT_URI, rule);
		File picked = new File(Environment.getExternalStoragePublicDirectory(PhoneUtilityConstant.ROOT_FOLDER_NAME), "picked");
		// mkdirs returns false if the folder already exists, so the test starts from a folder it
		// has just made.
		assertTrue(picked.mkdirs());
		BackupActivity activity = Robolectric.buildActivity(BackupActivity.class).setup().get();

		activity.findViewById(R.id.backupMainFolderButton).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		BackupFileExploreActivity explorer = Robolectric.buildActivity(BackupFileExploreActivity.class, started.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// the explorer opens at the default folder; entering "picked" and choosing it ends the explorer
		ListView folders = (ListView) explorer.findViewById(R.id.fileExplorerListView);
		// The new folder must be the first row of the default folder's listing.
		assertEquals(picked, folders.getItemAtPosition(0));
		shadowOf(folders).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		explorer.findViewById(R.id.backupFileExplorerChooseButton).performClick();
		assertTrue(explorer.isFinishing());
		// The explorer runs under its own controller, so its result code and intent are delivered
		// to the backup activity by hand.
		shadowOf(activity).receiveResult(started.intent, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());

		String fileName = ((EditText) activity.findViewById(R.id.backupMainBackupFileNameEditText)).getText().toString();
		// The proposed name is bk_, then digits, then .sqlite, e.g. bk_1234.sqlite.
		assertTrue(fileName.matches("bk_\\d+\\.sqlite"));
		activity.findViewById(R.id.backupMainBackUpButton).performClick();
		File backup = new File(picked, fileName);
		SQLiteDatabase database = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// The backup is a SQLite file: its reply table holds exactly the one rule inserted above.
		assertEquals(1, DatabaseUtils.queryNumEntries(database, "SMS_Reply_SMSReplies"));
		database.close();

		// a name already taken by a folder cannot be written: the failure is shown, the last good backup stays remembered
		assertTrue(new File(picked, "old").mkdir());
		((EditText) activity.findViewById(R.id.backupMainBackupFileNameEditText)).setText("old");
		activity.findViewById(R.id.backupMainBackUpButton).performClick();
		assertEquals(activity.getString(R.string.backup_main_backup_result_dialog_backup_failed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// This is still the path of the first backup, so the failed write did not replace it.
		assertEquals(backup.getPath(), PreferenceManager.getDefaultSharedPreferences(activity).getString(activity.getString(R.string.preference_backup_and_restore_the_last_backup_file_path), null));
	}
}
