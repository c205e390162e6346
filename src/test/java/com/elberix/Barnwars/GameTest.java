/*
 * Plays games through the UI against the engine in GlpJniLib: starting a game, selecting and
 * moving a unit with taps, winning by reaching the flag, ending a turn through Host's share
 * target, surrendering, reopening a waiting game, the games list and hints. Each test starts as
 * "Ann" and checks game states read back with game(id), as well as texts in the options menu's
 * action views, which only update after idle() lets the menu be rebuilt.
 */
package com.elberix.Barnwars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.widget.Spinner;

import com.elberix.host.Host;

import org.junit.Test;

public class GameTest extends AppTest {
	/**
	 * A linear scan; null means the game was deleted.
	 */
	private Game game(String id) {
		for (int i = 0; i < GlpJniLib.getSaveGameCount(); i++) {
			if (GlpJniLib.getSaveGame(i).id.equals(id)) return GlpJniLib.getSaveGame(i);
		}
		return null;
	}

	@Test
	public void newGameIsListedAndOpensTheGameScreen() {
		startAs("Ann");
		((Spinner) bw.findViewById(R.id.map_size_spin)).setSelection(1);
		String id = newGame();
		// A new game starts with Ann to move.
		assertEquals(Game.STATE_YOUR_MOVE, game(id).state);
		assertNotNull(glp());
		Menu menu = optionsMenu();
		// These titles come from the game fragment's own menu items.
		assertEquals("End turn", menu.findItem(R.id.end_turn).getTitle().toString());
		assertEquals("Surrender", menu.findItem(R.id.surrender).getTitle().toString());
	}

	@Test
	public void touchSelectsAUnitAndGoMovesIt() {
		startAs("Ann");
		newGame();
		// AppTest.tap turns cell (1, 1) into a touch at pixel 1 × 32 + 16 = 48 on both axes.
		tap(1, 1);
		Menu menu = optionsMenu();
		// The selected unit shows 40 time units and 100 health.
		assertEquals("40", text(menu.findItem(R.id.selected_unit_view).getActionView(), R.id.text_timeunits));
		assertEquals("100", text(menu.findItem(R.id.selected_unit_view).getActionView(), R.id.text_health));

		// Tapping another cell sets a destination and opens the move action mode.
		tap(4, 5);
		// The action mode is read by reflection from the fragment's mMode field.
		com.actionbarsherlock.view.ActionMode mode = org.robolectric.util.ReflectionHelpers.getField(glp(), "mMode");
		assertEquals("Move to location", mode.getTitle().toString());
		dialog().dismiss(); // the move hint
		android.view.View moves = mode.getMenu().findItem(R.id.action_moves_view).getActionView();
		// Sneak is hidden for this unit.
		assertEquals(android.view.View.INVISIBLE, moves.findViewById(R.id.radio_sneak).getVisibility());
		moves.findViewById(R.id.radio_run).performClick();
		moves.findViewById(R.id.radio_direct).performClick();
		moves.findViewById(R.id.action_go).performClick();
		// The idle lets the engine's unit update reach the menu through onPrepareOptionsMenu: 40 −
		// 5 = 35.
		idle();
		// run costs 1 a cell; the direct route from (1,1) to (4,5) is 5 cells
		assertEquals("35", text(optionsMenu().findItem(R.id.selected_unit_view).getActionView(), R.id.text_timeunits));

		// Go again does nothing: ending the mode cancelled the destination
		GlpJniLib.go(true);
		idle();
		// Still 35, so nothing moved.
		assertEquals("35", text(optionsMenu().findItem(R.id.selected_unit_view).getActionView(), R.id.text_timeunits));

		tap(5, 5);
		mode = org.robolectric.util.ReflectionHelpers.getField(glp(), "mMode");
		mode.finish(); // the user closes the move bar
		tap(6, 5); // the next destination opens a new one
		// A finished mode is not reused: the next destination gets a fresh one.
		assertNotSame(mode, org.robolectric.util.ReflectionHelpers.getField(glp(), "mMode"));
		assertNotNull(org.robolectric.util.ReflectionHelpers.getField(glp(), "mMode"));
	}

	@Test
	public void runningOntoTheEnemyFlagWinsTheGame() {
		startAs("Ann");
		String id = newGame();
		tap(1, 1);
		tap(31, 26); // the flag of a 33x28 map: 30 cells, too far to walk
		com.actionbarsherlock.view.ActionMode mode = org.robolectric.util.ReflectionHelpers.getField(glp(), "mMode");
		// In the default move mode the flag is out of reach.
		assertEquals("Destination inaccesible", mode.getTitle().toString());
		android.view.View moves = mode.getMenu().findItem(R.id.action_moves_view).getActionView();
		moves.findViewById(R.id.action_go).performClick();
		// Go on an inaccessible destination leaves the game unchanged.
		assertEquals(Game.STATE_YOUR_MOVE, game(id).state);
		moves.findViewById(R.id.radio_run).performClick();
		// Switching to run makes the flag reachable, and the title changes to match.
		assertEquals("Grab flag", mode.getTitle().toString());
		moves.findViewById(R.id.action_go).performClick();
		idle();
		assertEquals(Game.STATE_WON, game(id).state);
		assertEquals("You won!", shadowOf(dialog()).getTitle());
		// The result dialog shows a URI that ends with &end=1.
		assertTrue(text(dialog().getWindow().getDecorView(), R.id.uri_text).endsWith("&end=1"));
	}

	@Test
	public void endTurnSendsTheMoveThroughTheShareApp() {
		startAs("Ann");
		// Bob is the only contact; spinner row 1 is where this test and sendTurn pick him.
		contact("Bob");
		String id = newGame();
		menu(R.id.end_turn);
		AlertDialog d = dialog();
		assertEquals(Game.STATE_SEND_URI, game(id).state);
		String uri = text(d.getWindow().getDecorView(), R.id.uri_text);
		// The move URI holds the game id, the sender's name and the turn number.
		assertTrue(uri, uri.startsWith("barnwars://move/" + id + "?from=Ann&turn=1"));
		// Positive stays disabled until an opponent is chosen.
		assertFalse(d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		((Spinner) d.findViewById(R.id.contact_spin)).setSelection(1);
		((android.widget.EditText) d.findViewById(R.id.comment_edit)).setText("your turn");
		idle();
		assertTrue(d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		press(AlertDialog.BUTTON_POSITIVE);

		Intent sent = shadowOf(bw).getNextStartedActivity();
		// Host registers the only text/plain SEND handler, so the share intent resolves to it.
		assertEquals(Host.SHARE_TARGET, sent.getComponent());
		assertEquals("Barnwars move from Ann", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		// The address extra is Bob's number, "555-3", from his 3-letter name.
		assertEquals("555-3", sent.getStringExtra("address"));
		// The text is the comment, a blank line, then the move URI.
		assertEquals("your turn\n\n" + uri, sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Bob@example.org", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(Game.STATE_THEIR_MOVE, game(id).state);
		assertEquals("Bob", game(id).opponent);
		assertEquals("Waiting for opponents move", text(optionsMenu().findItem(R.id.observe_view).getActionView(), R.id.game_state));
	}

	@Test
	public void cancelledMoveStaysUnsent() {
		startAs("Ann");
		String id = newGame();
		menu(R.id.end_turn);
		// Declining starts no activity and leaves the game waiting to send.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertNull(shadowOf(bw).getNextStartedActivity());
		assertEquals(Game.STATE_SEND_URI, game(id).state);
		assertEquals("Send move to opponent", text(optionsMenu().findItem(R.id.observe_view).getActionView(), R.id.game_state));
	}

	@Test
	public void surrenderEndsTheGame() {
		startAs("Ann");
		Contact bob = contact("Bob");
		String id = newGame();
		sendTurn();
		// Feeds Bob's reply to the engine as a VIEW intent would; turn 2 gives the move back to
		// Ann.
		GlpJniLib.reprocessUri("barnwars://move/" + id + "?from=Bob&turn=2&team=3&other=2&w=33&h=28&end=0");
		idle();
		menu(R.id.surrender);
		assertEquals("You surrendered", shadowOf(dialog()).getTitle());
		// Surrendering gives Bob a win and Ann a loss.
		assertEquals(Game.STATE_SURRENDERED, game(id).state);
		assertEquals("You surrendered this game!", text(optionsMenu().findItem(R.id.observe_view).getActionView(), R.id.game_state));
		assertEquals(1, GlpJniLib.getContactById(bob.id).wins);
		assertEquals(1, GlpJniLib.getSelfContact().losses);
	}

	@Test
	public void waitingGameOpensInObserveModeAndResends() {
		startAs("Ann");
		String id = newGame();
		menu(R.id.end_turn);
		press(AlertDialog.BUTTON_NEGATIVE);
		// Back leaves the game screen, and tab 1 is Games.
		bw.onBackPressed();
		bw.getSupportActionBar().setSelectedNavigationItem(1);
		idle();
		android.widget.ListView list = (android.widget.ListView) bw.findViewById(R.id.recents_list);
		// Row 0 is the only game.
		list.performItemClick(list.getChildAt(0), 0, 0);
		idle();
		assertEquals("Send move to opponent", text(optionsMenu().findItem(R.id.observe_view).getActionView(), R.id.game_state));
		menu(R.id.end_turn);
		// Ending a turn on a game that is already waiting to send opens the resend dialog instead.
		assertEquals("Resend move", shadowOf(dialog()).getTitle());
		assertTrue(text(dialog().getWindow().getDecorView(), R.id.uri_text).startsWith("barnwars://move/" + id));
	}

	private android.widget.ListView gamesTab() {
		// Called while a game screen shows, so back returns to the tabs first.
		bw.onBackPressed();
		bw.getSupportActionBar().setSelectedNavigationItem(1);
		idle();
		return (android.widget.ListView) bw.findViewById(R.id.recents_list);
	}

	@Test
	public void gamesListShowsEachGameAndDeletesOnLongPress() {
		startAs("Ann");
		contact("Bob");
		// The invite button creates an invitation game; declining closes its dialog and keeps the
		// game listed.
		bw.findViewById(R.id.build_invite).performClick();
		idle();
		press(AlertDialog.BUTTON_NEGATIVE);
		String won = newGame();
		sendTurn();
		// After this reply from Bob, the list shows the game as Won.
		GlpJniLib.reprocessUri("barnwars://move/" + won + "?from=Bob&turn=1&team=3&other=2&w=33&h=28&end=2");
		idle();
		// Closes the result dialog.
		press(AlertDialog.BUTTON_NEGATIVE);
		newGame();

		android.widget.ListView list = gamesTab();
		// Rows follow creation order: invitation, won game, current game.
		assertEquals(3, list.getChildCount());
		assertEquals("Invitation", text(list.getChildAt(0), R.id.toc_row_subtitle));
		assertEquals("Bob", text(list.getChildAt(1), R.id.toc_row_title));
		assertEquals("Won", text(list.getChildAt(1), R.id.toc_row_subtitle));
		assertEquals(bw.getResources().getColor(R.color.won_text),
				((android.widget.TextView) list.getChildAt(1).findViewById(R.id.toc_row_subtitle)).getCurrentTextColor());
		assertEquals(R.drawable.ic_won, shadowOf(((android.widget.ImageView) list.getChildAt(1).findViewById(R.id.action_img)).getDrawable()).getCreatedFromResId());
		assertEquals("Your turn", text(list.getChildAt(2), R.id.toc_row_subtitle));
		// The "Your turn" colour is checked as an RGB value, not as a resource.
		assertEquals(android.graphics.Color.rgb(47, 167, 211),
				((android.widget.TextView) list.getChildAt(2).findViewById(R.id.toc_row_subtitle)).getCurrentTextColor());

		list.performItemClick(list.getChildAt(0), 0, 0); // an invitation does nothing
		idle();
		// The same list is still shown, so the screen did not change.
		assertSame(list, bw.findViewById(R.id.recents_list));

		list.showContextMenuForChild(list.getChildAt(1));
		android.widget.ListView items = dialog().getListView();
		assertEquals("Delete", ((android.view.MenuItem) items.getAdapter().getItem(0)).getTitle().toString());
		// The context menu's first item, Delete, removes the won game.
		items.performItemClick(items.getChildAt(0), 0, 0);
		idle();
		assertEquals(2, list.getChildCount());
		assertNull(game(won));

		// After the delete, the current game has moved up to row 1.
		list.performItemClick(list.getChildAt(1), 1, 0); // your turn loads the game
		idle();
		assertNotNull(glp());
	}

	@Test
	public void registeredHintsShowUntilDisabled() {
		startAs("Ann");
		newGame();
		assertFalse(dialog().isShowing()); // the start hint is not registered
		tap(1, 1);
		// Choosing a destination shows the registered move hint.
		tap(2, 3);
		AlertDialog hint = dialog();
		assertEquals("Hint", shadowOf(hint).getTitle());
		assertEquals(bw.getString(R.string.tip_move_selected), text(hint.getWindow().getDecorView(), android.R.id.text1));
		hint.findViewById(R.id.disable_hints).performClick();
		// The disable checkbox is ticked before the hint is confirmed.
		press(AlertDialog.BUTTON_POSITIVE);
		tap(3, 3);
		// No new dialog appeared for the next destination.
		assertSame(hint, dialog());
	}
}
