/*
 * Shows the SMS schedule screen as two tabs, the schedule list and the sending history, each
 * backed by a fragment. The TabHost, a HorizontalScrollView and the ViewPager are handed to
 * TabsFragmentPagerAdapter along with the child fragment manager, so the tab fragments belong to
 * this fragment. The selected tab's tag is saved under SmsScheduleListFragment.TAG and selected
 * again when the view is rebuilt.
 */
package org.ixbevia.phoneUtility.sms.schedule.app.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.app.TabsFragmentPagerAdapter;

public class SmsScheduleFragment extends Fragment {
	
	public static final String TAG = SmsScheduleFragment.class.getName();

	TabHost tabHost;
	ViewPager viewPager;
	TabsFragmentPagerAdapter tabsFragmentPagerAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().setTitle(getString(R.string.sms_schedule_title));

		View v = inflater.inflate(R.layout.sms_schedule_main, container, false);
	
		tabHost = (TabHost) v.findViewById(R.id.smsScheduleMainTabHost);
		// setup must run before any tab is added, because this TabHost is looked up by id from the
		// layout.
		tabHost.setup();
		
		HorizontalScrollView horizontalScrollView = (HorizontalScrollView) v.findViewById(R.id.smsScheduleMainTabWidgetHorizontalScrollView);
		
		viewPager = (ViewPager) v.findViewById(R.id.smsScheduleMainViewPager);
		
		tabsFragmentPagerAdapter = new TabsFragmentPagerAdapter(getActivity(), getChildFragmentManager(), tabHost, horizontalScrollView, viewPager);
		
		// The list tab comes first and the history tab second. Each tab's tag is its fragment
		// class's TAG, which is the value setCurrentTabByTag later matches.
		tabsFragmentPagerAdapter.addTab(tabHost.newTabSpec(SmsScheduleListFragment.TAG).setIndicator(getString(R.string.sms_schedule_tab_indicator_setting)),
				SmsScheduleListFragment.class, null);
		tabsFragmentPagerAdapter.addTab(tabHost.newTabSpec(SmsScheduleSendingRecordRecipientsHistoryListFragment.TAG).setIndicator(getString(R.string.sms_schedule_tab_indicator_history)),
				SmsScheduleSendingRecordRecipientsHistoryListFragment.class, null);
		
		// Restoring happens after both tabs are added, since a tag can only be selected once its
		// tab exists.
		if (savedInstanceState != null) {
			tabHost.setCurrentTabByTag(savedInstanceState.getString(SmsScheduleListFragment.TAG));
		}

		setHasOptionsMenu(true);
		
		return v;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handled;
		
		switch (item.getItemId()) {
		case R.id.menu_sms_schedule_settings: {
			
			handled = true;
			break;
		}
		default: {
			handled = super.onOptionsItemSelected(item);
		}
		}
		
		return handled;
	}
	

	/**
	 * The selected tab is kept under the key onCreateView reads back. Without a view there is no
	 * tab to keep.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (tabHost != null) {
			outState.putString(SmsScheduleListFragment.TAG, tabHost.getCurrentTabTag());
		}
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// The views are dropped with the view, so a fragment kept on the back stack holds none of
		// them. onSaveInstanceState checks tabHost for exactly this null.
		tabHost = null;
		viewPager = null;
		tabsFragmentPagerAdapter = null;
		
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}


}
