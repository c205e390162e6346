/*
 * Checks the start screen and its menu items: the three tabs and the start widgets, team choice in
 * the grid, asking for the own name only once, the username preference, and the buy-full flow
 * against Billing's recorded requests.
 */
package com.elberix.Barnwars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;


import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.billing.Billing;

public class StartTest extends AppTest {
	@Test
	public void launchShowsTabsAndStartScreen() {
		startAs("Ann");
		assertEquals(3, bw.getSupportActionBar().getTabCount());
		assertEquals("Start", bw.getSupportActionBar().getTabAt(0).getText());
		assertEquals("Games", bw.getSupportActionBar().getTabAt(1).getText());
		assertEquals("Contacts", bw.getSupportActionBar().getTabAt(2).getText());
		assertEquals(4, ((GridView) bw.findViewById(R.id.teams_grid)).getAdapter().getCount());
		assertEquals(3, ((Spinner) bw.findViewById(R.id.map_size_spin)).getAdapter().getCount());
		assertEquals("New game", ((Button) bw.findViewById(R.id.new_game)).getText().toString());
		assertEquals("Build invite", ((Button) bw.findViewById(R.id.build_invite)).getText().toString());
	}

	@Test
	public void teamTapsAlternateSwapAndShowPlayerImages() {
		startAs("Ann");
		GridView grid = (GridView) bw.findViewById(R.id.teams_grid);
		TeamAdapter teams = (TeamAdapter) grid.getAdapter();
		// Taps alternate between player 1 and player 2; tapping a team that is already chosen
		// swaps the two players' teams instead.
		grid.performItemClick(grid.getChildAt(0), 0, 0); // player 1 takes Shorthorn
		grid.performItemClick(grid.getChildAt(3), 3, 3); // player 2 takes Churro
		assertEquals(Team.SHORTHORN, teams.getSelected1());
		assertEquals(Team.CHURRO, teams.getSelected2());
		grid.performItemClick(grid.getChildAt(3), 3, 3); // a chosen team swaps the players
		assertEquals(Team.CHURRO, teams.getSelected1());
		assertEquals(Team.SHORTHORN, teams.getSelected2());
		idle();
		// After the swap, player 1's Churro shows the blue image, player 2's Shorthorn the red
		// one, and an unchosen team its plain image.
		assertEquals(R.drawable.ic_churro_blue, imageOf(grid, 3));
		assertEquals(R.drawable.ic_shorthorn_red, imageOf(grid, 0));
		assertEquals(R.drawable.ic_friesian, imageOf(grid, 1));
	}

	/**
	 * Reads back which drawable resource the grid cell's team image was built from.
	 */
	private static int imageOf(GridView grid, int position) {
		ImageView image = (ImageView) grid.getChildAt(position).findViewById(R.id.team_item_image);
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void ownNameIsAskedAtStartUntilGiven() {
		startAs("Ann");
		assertEquals("Ann", GlpJniLib.getSelfContact().name);
		controller.pause().stop().destroy();
		// Once the name is stored, a fresh launch opens no contact dialog to ask for it.
		start(new Intent(Intent.ACTION_MAIN).setClass(bw, Barnwars.class));
		assertNull(bw.getSupportFragmentManager().findFragmentByTag("contact"));
	}

	@Test
	public void usernameSetInSettingsIsTheUsername() {
		startAs("Ann");
		// Menu item 1 starts the settings activity; building it from that same intent shows that
		// the username written there is what the main activity reports.
		menu(1);
		Intent settings = shadowOf(bw).getNextStartedActivity();
		UnifiedPreferenceActivity prefs = Robolectric.buildActivity(UnifiedPreferenceActivity.class, settings).setup().get();
		assertNotNull(prefs.findPreference("include_reprocess"));
		((EditTextPreference) prefs.findPreference("username")).setText("ann42");
		assertEquals("ann42", bw.getUsername());
	}

	@Test
	public void buyFullAsksBillingOnlyWithAUsernameAndStaysUnpaid() {
		startAs("Ann");
		int before = Billing.getRequests().size();
		menu(2);
		assertTrue(text(dialog().getWindow().getDecorView(), android.R.id.text1).contains("EUR 1.99"));
		press(AlertDialog.BUTTON_POSITIVE);
		// Without a username, the confirm press sends no purchase request.
		assertEquals(before, Billing.getRequests().size());

		((EditTextPreference) Robolectric.buildActivity(UnifiedPreferenceActivity.class).setup().get()
				.findPreference("username")).setText("ann42");
		menu(2);
		press(AlertDialog.BUTTON_POSITIVE);
		// With a username, the request is the premium SKU and the username joined by a colon;
		// Billing.purchase always returns false, so nothing is paid, and the dialog closes.
		assertEquals(before + 1, Billing.getRequests().size());
		assertEquals("premium:ann42", Billing.getRequests().get(before));
		assertFalse(dialog().isShowing());
	}
}
