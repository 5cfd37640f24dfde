package org.ixbevia.phoneUtility.app.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.ixbevia.phoneUtility.R;

/**
 * Shown in the content frame while the drawer closes. MainActivity then replaces it with the
 * chosen screen.
 */
public class LoadingFragment extends Fragment {

	public static final String TAG = LoadingFragment.class.getName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.loading_fragment, container, false);
	}

}
