/*
 * The main activity shows three action-bar tabs, swaps each tab's fragment into the content area,
 * and switches to a game fragment when the engine calls showGame. onCreate initialises the engine
 * library, asks for the own name when the self contact has none, and passes any VIEW URI to the
 * engine; onNewIntent does the same for later intents. Unit and observe updates from the engine
 * are buffered in fields and applied in onPrepareOptionsMenu, once the menu has been rebuilt.
 * Contact and game changes are passed on through two Signal fields.
 */
package com.elberix.Barnwars;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elberix.auxiliary.Signal;

import stubs.billing.Billing;

/**
 * The starting activity: the Start, Games and Contacts tabs, the options menu, and the methods the
 * native engine calls back to show the game screens and dialogs.
 */
public class Barnwars extends SherlockFragmentActivity {
	private static String TAG = "CvSjava";

	private static final int SETTINGS_ID = 1;
	private static final int BUY_FULL_ID = 2;

	/**
	 * Fired by contactsChanged and gamesChanged below.
	 */
	public Signal contactsChangeNotifier = new Signal();
	public Signal gamesChangeNotifier = new Signal();
	public HintTips hintTips;

	private GlpFragment glp;
	// Engine updates for GlpFragment's action views wait until its options menu is built.
	private Unit pendingUnit;
	/**
	 * -1 means no observe state is waiting, so an engine state of -1 is never applied.
	 */
	private int pendingObserveState = -1;

	public static void log(String s) {
		Log.d(TAG, s);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hintTips = new HintTips(this);
		// This runs before getSelfContact below queries the engine.
		GlpJniLib.init(this);

		ActionBar bar = getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Tab indices follow this order: 0 Start, 1 Games, 2 Contacts. showStartDialog and the
		// tests select tabs by these indices.
		addTab(bar, R.string.tab_start, new StartDialog());
		addTab(bar, R.string.tab_games, new RecentsFragment());
		addTab(bar, R.string.tab_contacts, new ContactsFragment());

		Contact self = GlpJniLib.getSelfContact();
		// The name must be non-null; an empty name opens the dialog that also shows the welcome.
		if (self.name.isEmpty()) {
			showContactDialog(self.id, ContactDialog.MODE_SELF_NAME_WITH_WELCOME);
		}
		// The URI is handled even on first start, after the own-name dialog has been queued.
		handleIntent(getIntent());
	}

	/**
	 * Each tab keeps one fragment instance for the activity's life. Selecting a tab puts that same
	 * instance back with replace, which also removes the previous fragment, so unselect and
	 * reselect need no work.
	 */
	private void addTab(ActionBar bar, int title, final Fragment fragment) {
		bar.addTab(bar.newTab().setText(title).setTabListener(new ActionBar.TabListener() {
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				ft.replace(android.R.id.content, fragment);
			}

			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}

			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		}));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent calls then return the newest intent instead of the launch intent.
		setIntent(intent);
		handleIntent(intent);
	}

	// A VIEW intent carries an invite or move URI for the engine.
	private void handleIntent(Intent intent) {
		// Only a VIEW intent that carries data reaches the engine; MAIN intents, and VIEW intents
		// without a URI, are ignored.
		if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
			log("Reprocessing " + intent.getData());
			GlpJniLib.reprocessUri(intent.getData().toString());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This static field is shared by every adapter. It is reread on each resume, so a change
		// made in the settings activity applies on return.
		ShareIntentListAdapter.includeReprocess = prefs().getBoolean("include_reprocess", false);
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	public String getUsername() {
		// Null until a username has been stored.
		return prefs().getString("username", null);
	}

	public String getPremiumPrice() {
		return Billing.getPrice(Billing.PREMIUM);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, SETTINGS_ID, Menu.NONE, R.string.settings);
		menu.add(Menu.NONE, BUY_FULL_ID, Menu.NONE, R.string.buy_full);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs after every fragment's onCreateOptionsMenu, so GlpFragment's action views exist.
		if (glp != null && glp.isAdded()) {
			if (pendingUnit != null) glp.updateUnitUi(pendingUnit);
			if (pendingObserveState != -1) glp.updateObserveUi(pendingObserveState);
		}
		// Pending updates are cleared even when no game fragment is added, so they are dropped
		// instead of being applied to a later game.
		pendingUnit = null;
		pendingObserveState = -1;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case SETTINGS_ID:
			startActivity(new Intent(this, UnifiedPreferenceActivity.class));
			return true;
		case BUY_FULL_ID:
			new PurchaseDialog().show(getSupportFragmentManager(), "purchase");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void showContactDialog(String id, int mode) {
		ContactDialog.newInstance(id, mode).show(getSupportFragmentManager(), "contact");
	}

	public void showStartDialog() {
		// With glp cleared, back falls through to the default handling, and the action-mode
		// callbacks below do nothing.
		glp = null;
		ActionBar bar = getSupportActionBar();
		if (bar.getNavigationMode() != ActionBar.NAVIGATION_MODE_TABS) {
			bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		}
		// Index 0 is the Start tab; selecting it replaces the game fragment through the tab
		// listener.
		bar.setSelectedNavigationItem(0);
	}

	@Override
	public void onBackPressed() {
		// Back from the game screen returns to the tabs.
		if (glp != null) {
			showStartDialog();
		} else {
			super.onBackPressed();
		}
	}

	// The methods below are called by the native engine.

	void showGame(int mode) {
		log("showGame " + mode);
		// An added fragment is reused by switching its mode. Otherwise a new one replaces the
		// content, and executePendingTransactions runs the replacement now, so isAdded() is
		// already true for the next engine call.
		if (glp != null && glp.isAdded()) {
			glp.setUiMode(mode);
		} else {
			glp = GlpFragment.newInstance(mode);
			getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, glp).commit();
			getSupportFragmentManager().executePendingTransactions();
		}
		// Invalidating makes onPrepareOptionsMenu run, which applies any buffered unit and observe
		// updates.
		supportInvalidateOptionsMenu();
	}

	void updateUnit(String name, int type, int health, int timeunits) {
		// Only the latest unit is kept; two updates before the menu rebuild leave just the second.
		pendingUnit = new Unit(name, type, health, timeunits);
		supportInvalidateOptionsMenu();
	}

	void updateObserveUi(int state) {
		pendingObserveState = state;
		supportInvalidateOptionsMenu();
	}

	void showActionMode(int move, int route, int action, boolean canSneak) {
		// Without a game fragment, these action-mode calls are ignored.
		if (glp != null) glp.showActionMode(move, route, action, canSneak);
	}

	void updateActionMode(int move, int route, int action) {
		if (glp != null) glp.updateActionMode(move, route, action);
	}

	void hideActionMode() {
		if (glp != null) glp.hideActionMode();
	}

	void showTurnFinishedDialog(int type, String uri, String contactId, boolean cancelable) {
		// A null contactId passes a null contact to the dialog.
		Contact c = (contactId == null) ? null : GlpJniLib.getContactById(contactId);
		TurnFinishedDialog.newInstance(type, uri, c, cancelable).show(getSupportFragmentManager(), "uri");
	}

	void showInvitedFragment(String contactId, int team) {
		Contact c = (contactId == null) ? null : GlpJniLib.getContactById(contactId);
		InvitedFragment.newInstance(c, team).show(getSupportFragmentManager(), "invited");
	}

	void showHint(int hint) {
		hintTips.show(hint);
	}

	void startPurchase(String payload) {
		// The purchase result is only logged here.
		boolean paid = Billing.purchase(Billing.PREMIUM, payload);
		log("Purchase of " + Billing.PREMIUM + (paid ? " paid" : " not paid"));
	}

	void contactsChanged() {
		contactsChangeNotifier.signal();
	}

	void gamesChanged() {
		gamesChangeNotifier.signal();
	}
}
