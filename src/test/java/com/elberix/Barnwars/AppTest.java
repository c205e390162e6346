package com.elberix.Barnwars;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Spinner;
import android.widget.TextView;

import com.elberix.host.Host;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

/** Starts Barnwars as its user does, with the host's parts registered. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ActivityController<Barnwars> controller;
	protected Barnwars bw;

	@Before
	public void registerHost() {
		Host.register();
	}

	protected static Intent view(String uri) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(RuntimeEnvironment.getApplication(), Barnwars.class);
	}

	protected Barnwars start(Intent intent) {
		controller = Robolectric.buildActivity(Barnwars.class, intent).setup();
		bw = controller.get();
		idle();
		return bw;
	}

	/** Starts the app and answers its question for the own name. */
	protected Barnwars startAs(String name) {
		start(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), Barnwars.class));
		ContactDialog d = (ContactDialog) bw.getSupportFragmentManager().findFragmentByTag("contact");
		d.contactName.setText(name);
		press(AlertDialog.BUTTON_POSITIVE);
		return bw;
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	protected static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected GlpFragment glp() {
		Object f = bw.getSupportFragmentManager().findFragmentById(android.R.id.content);
		return f instanceof GlpFragment ? (GlpFragment) f : null;
	}

	/** Taps the game view at map cell (x, y); the engine's cells are 32 pixels. */
	protected void tap(int x, int y) {
		glp().gl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x * 32 + 16, y * 32 + 16, 0));
		idle();
	}

	protected void menu(int id) {
		optionsMenu().performIdentifierAction(id, 0);
		idle();
	}

	/** The options menu as the action bar holds it. */
	protected Menu optionsMenu() {
		Object panel = ReflectionHelpers.callInstanceMethod(bw.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
		return ReflectionHelpers.getField(panel, "menu");
	}

	/** Starts a new game from the Start tab and returns its id. */
	protected String newGame() {
		if (glp() != null) bw.onBackPressed();
		idle();
		bw.findViewById(R.id.new_game).performClick();
		idle();
		return GlpJniLib.getSaveGame(GlpJniLib.getSaveGameCount() - 1).id;
	}

	/** Ends the turn and sends it to the contact in row 1 of the opponent spinner. */
	protected void sendTurn() {
		menu(R.id.end_turn);
		((Spinner) dialog().findViewById(R.id.contact_spin)).setSelection(1);
		idle();
		press(AlertDialog.BUTTON_POSITIVE);
	}

	protected static Contact contact(String name) {
		GlpJniLib.putContact(new Contact(null, name, "555-" + name.length(), name + "@example.org", "", Contact.SEND_UNKNOWN, 0, 0));
		return GlpJniLib.getContact(GlpJniLib.getContactCount() - 1);
	}
}
