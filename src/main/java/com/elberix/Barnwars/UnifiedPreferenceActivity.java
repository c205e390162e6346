/*
 * Settings screen that loads its preference headers from resources and declares two empty
 * preference fragment classes for the settings groups.
 */
package com.elberix.Barnwars;

import android.os.Bundle;

import net.saik0.android.unifiedpreference.UnifiedPreferenceFragment;
import net.saik0.android.unifiedpreference.UnifiedSherlockPreferenceActivity;

public class UnifiedPreferenceActivity extends UnifiedSherlockPreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The header resource is set before super.onCreate so the base activity has it when it
        // builds the screen.
        setHeaderRes(R.xml.pref_headers);
        super.onCreate(savedInstanceState);
    }
    
    public static class GeneralPreferenceFragment extends UnifiedPreferenceFragment { }
    public static class GamePreferenceFragment   extends UnifiedPreferenceFragment { }

}
