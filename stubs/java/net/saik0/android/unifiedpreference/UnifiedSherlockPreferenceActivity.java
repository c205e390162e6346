/*
 * Stand-in for the UnifiedPreference library's UnifiedSherlockPreferenceActivity, which no
 * registry serves. It reads the header XML given to setHeaderRes and shows the preference screen of
 * every header (the header's "preferences" extra names an xml resource) in one list, as a one-pane
 * device does.
 */
package net.saik0.android.unifiedpreference;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

import java.util.ArrayList;
import java.util.List;

public class UnifiedSherlockPreferenceActivity extends SherlockPreferenceActivity {
	private int headerRes;

	public void setHeaderRes(int resId) {
		headerRes = resId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List<Header> headers = new ArrayList<Header>();
		loadHeadersFromResource(headerRes, headers);
		for (Header header : headers) {
			addPreferencesFromResource(UnifiedPreferenceFragment.preferencesRes(this, header.fragmentArguments));
		}
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		return true;
	}
}
