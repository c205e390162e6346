/*
 * Stand-in for the UnifiedPreference library's UnifiedPreferenceFragment, which no registry
 * serves: shows the preference screen that its header's "preferences" extra names.
 */
package net.saik0.android.unifiedpreference;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceFragment;

public class UnifiedPreferenceFragment extends PreferenceFragment {
	static int preferencesRes(Context context, Bundle headerExtras) {
		return context.getResources().getIdentifier(headerExtras.getString("preferences"), "xml",
				context.getPackageName());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(preferencesRes(getActivity(), getArguments()));
	}
}
