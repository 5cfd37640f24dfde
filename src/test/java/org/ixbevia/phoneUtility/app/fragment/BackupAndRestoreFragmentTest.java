/*
 * Prepares a real backup before each test: one reply rule is inserted, backed up through the
 * backup activity's button, then deleted. The main activity is then opened on the drawer's backup
 * and restore screen. The file path comes from the preference that the backup activity writes. The
 * tests restore through the fragment's button and its confirm dialog, and read the message of the
 * result dialog to tell a success from a refused version.
 */
package org.ixbevia.phoneUtility.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.ixbevia.phoneUtility.MainActivity;
import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.app.activity.BackupActivity;
import org.ixbevia.phoneUtility.app.activity.RestoreFileExploreActivity;
import org.ixbevia.phoneUtility.sms.reply.provider.SmsReplyContract.SmsReplies;
import org.ixbevia.phoneUtility.stubs.PhoneContentProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

@RunWith(RobolectricTestRunner.class)
public class BackupAndRestoreFragmentTest {

	private ContentResolver resolver;
	private MainActivity main;
	private File backup;

	@Before
	public void backUpOneRule() {
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		PhoneContentProvider.register();
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues rule = new ContentValues();
		rule.put(SmsReplies.TITLE, "At work");
		rule.put(SmsReplies.CREATEION_DATE_TIME, 0L);
		rule.put(SmsReplies.MODIFICATION_DATE_TIME, 0L);
		Uri ruleUri = resolver.insert(SmsReplies.CONTENT_URI, rule);
		// No folder or name is set first, so the activity's own defaults decide where the file
		// goes; its path is read back from preferences.
		Robolectric.buildActivity(BackupActivity.class).setup().get().findViewById(R.id.backupMainBackUpButton).performClick();
		backup = new File(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(
				RuntimeEnvironment.getApplication().getString(R.string.preference_backup_and_restore_the_last_backup_file_path), null));
		// Deleting the rule after the backup lets the restore test see it come back.
		resolver.delete(ruleUri, null, null);
		// the drawer's third screen
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("arguments_drawer_select_item", 2)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void restoringTheBackupChosenInTheExplorerBringsTheRuleBack() {
		main.findViewById(R.id.backupAndRestoreRestoreButton).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		RestoreFileExploreActivity explorer = Robolectric.buildActivity(RestoreFileExploreActivity.class, started.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// the explorer opens in the folder of the last backup
		ListView files = (ListView) explorer.findViewById(R.id.fileExplorerListView);
		// The one backup file is the only entry in that folder, so row 0 is that file.
		assertEquals(1, files.getCount());
		shadowOf(files).performItemClick(0);
		// The click sets the explorer's result, which is then passed to the main activity by hand.
		shadowOf(main).receiveResult(started.intent, shadowOf(explorer).getResultCode(), shadowOf(explorer).getResultIntent());

		assertEquals(main.getString(R.string.backup_and_restore_restore_result_dialog_restore_complete), restore());
		Cursor rules = resolver.query(SmsReplies.CONTENT_URI, new String[] { SmsReplies.TITLE }, null, null, null);
		rules.moveToFirst();
		assertEquals("At work", rules.getString(0));
		rules.close();
	}

	@Test
	public void aBackupOfANewerDatabaseIsRefused() {
		SQLiteDatabase database = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// One above the stored version, so the file claims a newer schema than the app's.
		database.setVersion(database.getVersion() + 1);
		database.close();
		main.findViewById(R.id.backupAndRestoreRestoreButton).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// Skips the explorer by answering the request with the file path under the
		// result_file_path key.
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("result_file_path", backup.getPath()));

		assertEquals(main.getString(R.string.backup_and_restore_restore_result_dialog_database_version_does_not_match), restore());
	}

	/** Confirms the restore dialog and returns the message of the result dialog. */
	private static String restore() {
		// The positive button confirms the restore; idling then runs it and shows the result
		// dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
