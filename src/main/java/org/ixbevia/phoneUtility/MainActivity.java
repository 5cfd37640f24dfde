/*
 * Main screen that switches between the SMS reply, SMS schedule and backup-and-restore screens
 * through a navigation drawer. Choosing a drawer row calls selectItem, which records the row in
 * drawerPosition, shows a LoadingFragment and closes the drawer. The real fragment is put into the
 * content frame only when the toggle's onDrawerClosed runs, which also happens on every onResume.
 * drawerPosition is the shared state: it is saved and restored with instance state, can be preset
 * through an intent extra, and drives both the title and the chosen fragment. Each onCreate also
 * starts StartNeededService.
 */
package org.ixbevia.phoneUtility;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

import org.ixbevia.phoneUtility.app.activity.PhoneUtilitySettingsActivity;
import org.ixbevia.phoneUtility.app.fragment.BackupAndRestoreFragment;
import org.ixbevia.phoneUtility.app.fragment.LoadingFragment;
import org.ixbevia.phoneUtility.app.service.StartNeededService;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyFragment;
import org.ixbevia.phoneUtility.sms.schedule.app.fragment.SmsScheduleFragment;

public class MainActivity extends Activity {

	/**
	 * Drawer row indexes, with INVALID_ITEM marking a missing extra. The two valid rows map to
	 * branches in onDrawerClosed, and every other index falls through to the backup-and-restore
	 * screen.
	 */
	public static final int DRAWER_SELECT_INVALID_ITEM = -1;
	public static final int DRAWER_SELECT_SMS_REPLY = 0;
	public static final int DRAWER_SELECT_SMS_SCHEDULE = 1;
	/**
	 * Key used both for the intent extra that preselects a row and for the saved instance state.
	 */
	public static final String ARGUMENTS_DRAWER_SELECT_ITEM = "arguments_drawer_select_item";
	
	// UI Component
	private DrawerLayout drawerLayout = null;
	private ListView drawerListView = null;
	private ActionBarDrawerToggle actionBarDrawerToggle = null;
	/**
	 * Shown in the action bar while the drawer is open. activityTitle holds the selected row's
	 * label and is put back when the drawer closes.
	 */
	private CharSequence drawerTitle = null;
	private CharSequence activityTitle = null;
	private String[] phoneUtilityFunctions = null;
	private Set<Class<?>> drawerClasses = null;
	/**
	 * Selected drawer row. It starts at 0, so a fresh launch opens the SMS reply screen.
	 */
	private int drawerPosition = 0;
	
	private class DrawerItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectItem(position);
		}
	}
	private static final String LOG_TAG = MainActivity.class.getName();
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reads the row saved by onSaveInstanceState again; onCreate has already read and applied
		// the same value.
		this.drawerPosition = savedInstanceState.getInt(MainActivity.ARGUMENTS_DRAWER_SELECT_ITEM);
	}

	@SuppressLint("NewApi")
	@SuppressWarnings({"unchecked","rawtypes"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_main);
		
		// Both titles start as the activity label; selectItem later replaces activityTitle through
		// setTitle.
		this.activityTitle = this.drawerTitle = super.getTitle();
		this.phoneUtilityFunctions = super.getResources().getStringArray(R.array.phone_utility_functions);
		this.drawerLayout = (DrawerLayout) super.findViewById(R.id.drawer_layout);
		this.drawerListView = (ListView) super.findViewById(R.id.left_drawer);
		this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		// Row labels come from the phone_utility_functions array, so row indexes must line up with
		// the DRAWER_SELECT constants and with selectItem's array lookup.
		this.drawerListView.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item,this.phoneUtilityFunctions));
		this.drawerListView.setOnItemClickListener(new DrawerItemClickListener());
		super.getActionBar().setDisplayHomeAsUpEnabled(true);
		super.getActionBar().setHomeButtonEnabled(true);
		// This toggle subclass ties drawer open and close events to the action bar title, the
		// options menu and fragment switching.
		this.actionBarDrawerToggle = new ActionBarDrawerToggle(MainActivity.this,
				this.drawerLayout,
				R.drawable.ic_drawer,
				R.string.drawer_open,
				R.string.drawer_close) {
			@Override
			public void onDrawerClosed(View view) {
				MainActivity.super.getActionBar().setTitle(MainActivity.this.activityTitle);
				// Makes onPrepareOptionsMenu run again so the menu groups reappear now that the
				// drawer is closed.
				MainActivity.super.invalidateOptionsMenu();
				FragmentManager fragmentManager = MainActivity.super.getFragmentManager();
				// A fragment is created only when none with the matching tag is found in the
				// manager, so a screen that is already present is left as it is.
				if (MainActivity.this.drawerPosition == MainActivity.DRAWER_SELECT_SMS_REPLY) {
					Fragment fragment = fragmentManager.findFragmentByTag(SmsReplyFragment.TAG);
					if (fragment == null) {
						fragment = new SmsReplyFragment();
						fragment.setArguments(new Bundle());
						fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, SmsReplyFragment.TAG).commit();
						Log.d(MainActivity.LOG_TAG, "Choose SmsReplyFragment!");
					}					
				} else if (MainActivity.this.drawerPosition == MainActivity.DRAWER_SELECT_SMS_SCHEDULE) {
					Fragment fragment = fragmentManager.findFragmentByTag(SmsScheduleFragment.TAG);
					if (fragment == null) {
						fragment = new SmsScheduleFragment();
						fragment.setArguments(new Bundle());
						fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, SmsScheduleFragment.TAG).commit();
						Log.d(MainActivity.LOG_TAG, "Choose SmsScheduleFragment!");
					}					
				} else {
					// Any other position, such as 2, lands here. This screen is added without a
					// tag and is recreated on every close.
					Fragment fragment = new BackupAndRestoreFragment();
					fragment.setArguments(new Bundle());
					fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
					Log.d(MainActivity.LOG_TAG, "Choose BackupAndRestoreFragment!");
				}	
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				MainActivity.super.getActionBar().setTitle(MainActivity.this.drawerTitle);
				MainActivity.super.invalidateOptionsMenu();
			}
		};
		this.drawerClasses = new HashSet();
		this.drawerClasses.add(SmsReplyFragment.class);
		this.drawerClasses.add(SmsScheduleFragment.class);
		this.drawerClasses.add(BackupAndRestoreFragment.class);
		// Registers the toggle so drawer slides reach the overridden callbacks above.
		this.drawerLayout.setDrawerListener(this.actionBarDrawerToggle);
		Bundle arguments = super.getIntent().getExtras();
		// There are three start paths. A fresh launch with no extras selects row 0, and a restored
		// instance reselects the saved row. Otherwise an extra selects its row only if the key is
		// present; when it is absent, nothing is selected here, drawerPosition stays 0, and
		// onResume's onDrawerClosed still loads the SMS reply screen.
		if (savedInstanceState == null && arguments == null) {
			selectItem(this.drawerPosition);
		} else if (savedInstanceState != null) {
			this.drawerPosition = savedInstanceState.getInt(MainActivity.ARGUMENTS_DRAWER_SELECT_ITEM);
			selectItem(this.drawerPosition);
		} else if (arguments != null) {
			// Reading with INVALID_ITEM as the default tells a missing key apart from a real row
			// 0.
			if(arguments.getInt(MainActivity.ARGUMENTS_DRAWER_SELECT_ITEM, MainActivity.DRAWER_SELECT_INVALID_ITEM) != MainActivity.DRAWER_SELECT_INVALID_ITEM) {
				this.drawerPosition = arguments.getInt(MainActivity.ARGUMENTS_DRAWER_SELECT_ITEM);
				selectItem(this.drawerPosition);
			}
		}
		// Started on every onCreate, including recreation after a configuration change, with an
		// empty extras bundle.
		Intent updateNotificationServiceIntent = new Intent(MainActivity.this, StartNeededService.class);
		updateNotificationServiceIntent.putExtras(new Bundle());
		super.startService(updateNotificationServiceIntent);
		Log.d(MainActivity.LOG_TAG, "Start StartNeededService!");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passing null works because the overridden onDrawerClosed never uses its view. This call
		// swaps the LoadingFragment for the real screen each time the activity comes to the front.
		this.actionBarDrawerToggle.onDrawerClosed(null);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.activityTitle = null;
		this.drawerTitle = null;
		this.drawerListView = null;
		this.drawerLayout = null;
		this.actionBarDrawerToggle = null;
		this.phoneUtilityFunctions = null;
		this.drawerClasses.clear();
		this.drawerClasses = null;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	@SuppressLint("NewApi")
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Both SMS menu groups are hidden while the drawer covers the content; the
		// invalidateOptionsMenu calls in the toggle make this run on each open and close.
		boolean drawerOpen = this.drawerLayout.isDrawerOpen(this.drawerListView);
		menu.setGroupVisible(R.id.menu_group_sms_reply, !drawerOpen);
		menu.setGroupVisible(R.id.menu_group_sms_schedule, !drawerOpen);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnResult = true;
		// The toggle sees the item first, so a tap on the home icon opens or closes the drawer;
		// only items it does not consume reach the switch.
		if (!this.actionBarDrawerToggle.onOptionsItemSelected(item)) {
			switch (item.getItemId()) {
			case R.id.action_settings:{
				Intent intent = new Intent(MainActivity.this, PhoneUtilitySettingsActivity.class);
				super.startActivity(intent);
				break;
			}
			default:
				returnResult = super.onOptionsItemSelected(item);
				break;
			}
		}
		return returnResult;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves drawerPosition, which holds a valid row even when none is checked. onCreate() and
		// onRestoreInstanceState() read it back under the same key.
		outState.putInt(MainActivity.ARGUMENTS_DRAWER_SELECT_ITEM,
				this.drawerPosition);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Precondition: position must index phoneUtilityFunctions, or the title lookup throws
	 * ArrayIndexOutOfBoundsException. A placeholder LoadingFragment replaces the content now, and
	 * the real screen follows when the drawer finishes closing.
	 */
	private void selectItem(int position) {
        this.drawerListView.setItemChecked(position, true);
        this.setTitle(this.phoneUtilityFunctions[position]);
        this.drawerLayout.closeDrawer(this.drawerListView);
		// Stored before onDrawerClosed fires, because that callback reads this field to pick the
		// fragment.
		this.drawerPosition = position;
		FragmentManager fragmentManager = super.getFragmentManager();
		Fragment fragment = new LoadingFragment();
		fragmentManager.beginTransaction().replace(R.id.content_frame, fragment,LoadingFragment.TAG).commit();
		this.actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Kept in activityTitle so the drawer-close callback can restore this title after the
		// drawer label was shown.
		this.activityTitle = title;
		super.getActionBar().setTitle(this.activityTitle);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncs the indicator after state restore so it matches whether the drawer is open.
		MainActivity.this.actionBarDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwarded so the toggle can update its indicator for the new configuration.
		this.actionBarDrawerToggle.onConfigurationChanged(newConfig);
	}
	
}
