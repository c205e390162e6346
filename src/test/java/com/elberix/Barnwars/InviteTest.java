package com.elberix.Barnwars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;

import com.elberix.host.Host;

import org.junit.Test;

public class InviteTest extends AppTest {
	/**
	 * The %s slot takes the sender's name; the fixed team=3 is what the accept dialog shows as the
	 * second team, Suffolk.
	 */
	private static final String INVITE = "barnwars://invite/zed-4?from=%s&team=3&w=49&h=42";

	/**
	 * Asks the engine library for the saved game on each call, so an assertion made after a step
	 * sees the state that step stored.
	 */
	private Game game(int index) {
		return GlpJniLib.getSaveGame(index);
	}

	@Test
	public void buildInvitationChoosesTheOpponentAndSendsIt() {
		startAs("Ann");
		contact("Bob");
		bw.findViewById(R.id.build_invite).performClick();
		idle();
		AlertDialog d = dialog();
		assertEquals("Send invitation", shadowOf(d).getTitle());
		String uri = text(d.getWindow().getDecorView(), R.id.uri_text);
		assertEquals("barnwars://invite/" + game(0).id + "?from=Ann&team=2&w=33&h=28", uri);
		assertEquals(Game.STATE_SEND_INVITE, game(0).state);
		// Sending stays disabled until an opponent is picked; the built link carries the untouched
		// start screen's team 2 and w=33, h=28.
		assertFalse(d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

		// row 0 of the opponent spinner adds a contact
		Spinner contacts = (Spinner) d.findViewById(R.id.contact_spin);
		contacts.getAdapter().getDropDownView(0, null, contacts).performClick();
		idle();
		ContactDialog add = (ContactDialog) bw.getSupportFragmentManager().findFragmentByTag("contact");
		add.contactName.setText("Cleo");
		press(AlertDialog.BUTTON_POSITIVE);
		// After Cleo is added, the adapter holds the add row, Bob and Cleo, so Cleo sits at row 2.
		assertEquals(3, contacts.getAdapter().getCount());
		assertEquals("Cleo", ((Contact) contacts.getAdapter().getItem(2)).name);

		contacts.setSelection(2);
		idle();
		assertTrue(d.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Sending shares the same link text with Host.SHARE_TARGET and moves the game to
		// STATE_INVITE_SENT with Cleo as the opponent.
		Intent sent = shadowOf(bw).getNextStartedActivity();
		assertEquals(Host.SHARE_TARGET, sent.getComponent());
		assertEquals(uri, sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Game.STATE_INVITE_SENT, game(0).state);
		assertEquals("Cleo", game(0).opponent);
	}

	@Test
	public void invitationFromAKnownSenderIsAccepted() {
		startAs("Ann");
		Contact bob = contact("Bob");
		controller.newIntent(view(String.format(INVITE, "Bob")));
		idle();
		AlertDialog d = dialog();
		assertEquals("Bob", text(d.getWindow().getDecorView(), R.id.contact_text));
		// A sender who matches a saved contact is shown as plain text, and the contact spinner is
		// hidden.
		assertEquals(View.GONE, d.findViewById(R.id.contact_spin).getVisibility());
		TeamAdapter teams = (TeamAdapter) ((GridView) d.findViewById(R.id.teams_grid)).getAdapter();
		assertEquals(Team.SUFFOLK, teams.getSelected2());
		teams.setSelected(3);
		press(AlertDialog.BUTTON_POSITIVE);
		// Accepting takes the game id from the link path, zed-4, binds Bob's contact id and opens
		// the game view with the player to move.
		assertEquals("zed-4", game(0).id);
		assertEquals(bob.id, game(0).opponentId);
		assertEquals(Game.STATE_YOUR_MOVE, game(0).state);
		assertNotNull(glp());
	}

	@Test
	public void invitationFromAnUnknownSenderTakesTheContactChosen() {
		startAs("Ann");
		contact("Bob");
		Contact carl = contact("Carl");
		controller.newIntent(view(String.format(INVITE, "Zed")));
		idle();
		assertFalse(dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		((Spinner) dialog().findViewById(R.id.contact_spin)).setSelection(1);
		idle();
		// Recreating the activity between the two choices checks that the dialog comes back and
		// that the later pick, Carl at row 2, is the one stored.
		controller.recreate(); // the phone turns with Bob chosen
		bw = controller.get();
		idle();
		((Spinner) dialog().findViewById(R.id.contact_spin)).setSelection(2);
		idle();
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(carl.id, game(0).opponentId);
		assertEquals("Carl", game(0).opponent);
	}

	@Test
	public void declinedInvitationAtStartLeavesNoGame() {
		start(view(String.format(INVITE, "Bob")));
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, GlpJniLib.getSaveGameCount());
		assertNotNull(bw.findViewById(R.id.new_game));
		// After a decline nothing is pending, so a later accept call adds no saved game.
		GlpJniLib.acceptInvitationWithContact(1, null); // nothing is left to accept
		assertEquals(0, GlpJniLib.getSaveGameCount());
	}

	@Test
	public void receivedMoveGivesTheTurnOrEndsTheGame() {
		startAs("Ann");
		contact("Bob");
		String id = newGame();
		sendTurn();
		String move = "barnwars://move/" + id + "?from=Bob&turn=2&team=3&other=2&w=33&h=28&end=";
		controller.newIntent(view(move + "0"));
		idle();
		assertEquals(Game.STATE_YOUR_MOVE, game(0).state);
		assertEquals("End turn", optionsMenu().findItem(R.id.end_turn).getTitle().toString());

		// A link ending the game is ignored while it is still this player's move; once the turn is
		// ended, the same link is taken, marks the game lost and counts a win for Bob, contact 0.
		controller.newIntent(view(move + "1")); // not their move now: ignored
		idle();
		assertEquals(Game.STATE_YOUR_MOVE, game(0).state);

		menu(R.id.end_turn);
		press(AlertDialog.BUTTON_POSITIVE);
		controller.newIntent(view(move + "1"));
		idle();
		assertEquals(Game.STATE_LOST, game(0).state);
		assertEquals("You lost", shadowOf(dialog()).getTitle());
		assertEquals("You lost this game!", text(optionsMenu().findItem(R.id.observe_view).getActionView(), R.id.game_state));
		assertEquals(1, GlpJniLib.getContact(0).wins);
	}

	@Test
	public void moveFromAnUnknownGameStartsIt() {
		startAs("Ann");
		contact("Bob");
		controller.newIntent(view("barnwars://move/bob-9?from=Bob&turn=1&team=1&other=4&w=33&h=28&end=2"));
		idle();
		assertEquals("bob-9", game(0).id);
		// A move link for an unknown id creates that game; with end=2 here the game is won and the
		// own contact gains a win.
		assertEquals(Game.STATE_WON, game(0).state);
		assertEquals("You won!", shadowOf(dialog()).getTitle());
		assertEquals(1, GlpJniLib.getSelfContact().wins);
	}

	@Test
	public void reprocessRowHandsTheMoveBackToTheEngine() {
		startAs("Ann");
		PreferenceManager.getDefaultSharedPreferences(bw).edit().putBoolean("include_reprocess", true).commit();
		// With include_reprocess set and the activity resumed again, the send spinner lists
		// Reprocess URI before Messages.
		controller.pause().resume();
		contact("Bob");
		newGame();
		menu(R.id.end_turn);
		AlertDialog d = dialog();
		((Spinner) d.findViewById(R.id.contact_spin)).setSelection(1);
		Spinner send = (Spinner) d.findViewById(R.id.send_spin);
		assertEquals(2, send.getAdapter().getCount());
		assertEquals("Reprocess URI", text(send.getAdapter().getView(0, null, send), R.id.share_label));
		assertEquals("Messages", text(send.getAdapter().getView(1, null, send), R.id.share_label));
		idle();
		press(AlertDialog.BUTTON_POSITIVE);
		// Sending through the reprocess row starts no activity and hands the move back to the
		// engine, so it is this player's move again.
		assertNull(shadowOf(bw).getNextStartedActivity());
		assertEquals(Game.STATE_YOUR_MOVE, game(0).state);
	}
}
