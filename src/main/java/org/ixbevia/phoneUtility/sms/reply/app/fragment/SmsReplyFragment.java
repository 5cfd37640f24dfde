/*
 * Hosts the SMS reply screen as two swipeable tabs, the reply settings list and the reply history.
 * onCreateView inflates the layout, wires the tab host, its scrolling tab strip and the view pager
 * into one adapter, and registers the two tab fragments. It then reselects the tab found in the
 * saved state. onDestroyView drops the view references, which the next onCreateView rebuilds.
 */
package org.ixbevia.phoneUtility.sms.reply.app.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TabHost;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.app.TabsFragmentPagerAdapter;

/**
 * Sms reply fragment.
 */
public class SmsReplyFragment extends Fragment {

	/**
	 * The tag name.
	 */
	public static final String TAG = SmsReplyFragment.class.getName();
	
	/**
	 * These three fields are valid only between onCreateView and onDestroyView.
	 */
	TabHost tabHost;
	TabsFragmentPagerAdapter tabsFragmentPagerAdapter;
	ViewPager viewPager;

	/*
	 * (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getActivity().setTitle(getString(R.string.sms_reply_title));

		View result = inflater.inflate(R.layout.sms_reply_main, container, false);

		tabHost = (TabHost) result.findViewById(R.id.smsReplyMainTabHost);
		// TabHost.setup must be called before tabs are added when the host is not inside a
		// TabActivity.
		tabHost.setup();
		HorizontalScrollView horizontalScrollView = (HorizontalScrollView) result
				.findViewById(R.id.smsReplyMainTabWidgetHorizontalScrollView);
		viewPager = (ViewPager) result.findViewById(R.id.smsReplyMainViewPager);
		// Child fragment manager, so the tab fragments belong to this fragment rather than to the
		// activity.
		tabsFragmentPagerAdapter = new TabsFragmentPagerAdapter(getActivity(),
				getChildFragmentManager(), tabHost, horizontalScrollView,
				viewPager);

		// Tab order follows the addTab calls: settings list first, history second.
		tabsFragmentPagerAdapter.addTab(
				tabHost.newTabSpec(SmsReplyListListFragment.TAG)
						.setIndicator(
								getString(R.string.sms_reply_tab_indicator_setting)),
				SmsReplyListListFragment.class, null);
		tabsFragmentPagerAdapter
				.addTab(
						tabHost.newTabSpec(SmsReplyReplyHistoryListFragment.TAG)
								.setIndicator(
										getString(R.string.sms_reply_tab_indicator_history)),
						SmsReplyReplyHistoryListFragment.class, null);

		// On re-creation, selects the tab whose tag is stored in the saved state under the list
		// fragment's TAG key.
		if (savedInstanceState != null) {
			tabHost.setCurrentTabByTag(savedInstanceState
					.getString(SmsReplyListListFragment.TAG));
		}

		// Lets this fragment take part in the options menu.
		setHasOptionsMenu(true);
		
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Fragment#onDestroyView()
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Clears references to views that no longer exist; onCreateView assigns fresh ones.
		tabHost = null;
		viewPager = null;
		tabsFragmentPagerAdapter = null;
	}

}
