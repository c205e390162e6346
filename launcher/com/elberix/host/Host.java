/*
 * Sets up the Robolectric environment so the app finds a contacts provider under the contacts
 * authority and one activity that accepts text/plain ACTION_SEND, and renders an activity with its
 * showing dialogs as lines of text. In the shown callers, register runs before the activity is
 * built, so provider queries and share-intent resolution already see these entries. screen writes
 * one header per window and hands each decor view to describe, which walks the view tree.
 */
package com.elberix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import stubs.contacts.ContactsProvider;

/**
 * Plays the host's part for the app under Robolectric: the phone's contacts provider (stubs/) and
 * a text/plain share target; and prints what the screen shows.
 */
public class Host {
	/**
	 * The only registered share target; tests compare the component of a started intent with it.
	 */
	public static final ComponentName SHARE_TARGET = new ComponentName("org.example.messages", "org.example.messages.Share");

	public static void register() {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// Returns the existing ActivityInfo or a new one; the label set on its applicationInfo is
		// the app name that lists of share targets show.
		ActivityInfo share = pm.addActivityIfNotPresent(SHARE_TARGET);
		share.applicationInfo.nonLocalizedLabel = "Messages";
		// CATEGORY_DEFAULT is needed because implicit intents passed to startActivity only resolve
		// to filters that carry it.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			filter.addDataType("text/plain");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			// addDataType declares a checked exception; a literal type like text/plain does not
			// trigger it, so it is rethrown unchecked.
			throw new IllegalStateException(e);
		}
		// Without this filter, resolving a text/plain SEND intent finds no activity.
		pm.addIntentFilterForActivity(SHARE_TARGET, filter);
	}

	/** The activity's window and every dialog that is showing, as lines of visible texts. */
	public static String screen(Activity activity) {
		// The header uses the class's simple name, for example "== Barnwars".
		StringBuilder sb = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
		describe(activity.getWindow().getDecorView(), sb, "  ");
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// The isShowing check keeps only dialogs that are still on screen.
			if (d.isShowing()) {
				sb.append("== dialog\n");
				describe(d.getWindow().getDecorView(), sb, "  ");
			}
		}
		return sb.toString();
	}

	/**
	 * Depth-first and pre-order, with an indent that never grows, so the output is flat. A view
	 * that is INVISIBLE or GONE hides its whole subtree. A TextView or subclass with empty text
	 * prints nothing, and a disabled one is marked, for example "  Button (disabled): OK".
	 */
	private static void describe(View v, StringBuilder sb, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(indent).append(v.getClass().getSimpleName()).append(v.isEnabled() ? "" : " (disabled)")
					.append(": ").append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				describe(((ViewGroup) v).getChildAt(i), sb, indent);
			}
		}
	}
}
