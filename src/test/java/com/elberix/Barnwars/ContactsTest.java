/*
 * Drives the Contacts tab and the contact dialog through the UI and checks the results in
 * GlpJniLib's contact store. The first test follows the grid while contacts are added, renamed and
 * deleted through the long-press menu. The second fills a new contact from the contacts provider
 * that Host registers: it matches names as the user types, picks a contact, and chooses among its
 * phones and emails. cell and longPress locate and act on grid cells by their name text.
 */
package com.elberix.Barnwars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;

public class ContactsTest extends AppTest {
	/**
	 * A linear scan that returns the first child whose txt_name text equals name exactly; children
	 * without that view are skipped, and null means no match.
	 */
	private View cell(String name) {
		ViewGroup grid = (ViewGroup) bw.findViewById(R.id.contacts_grid);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View name_ = grid.getChildAt(i).findViewById(R.id.txt_name);
			if (name_ != null && name.equals(((android.widget.TextView) name_).getText().toString())) return grid.getChildAt(i);
		}
		return null;
	}

	private void longPress(View cell, int item) {
		((ViewGroup) bw.findViewById(R.id.contacts_grid)).showContextMenuForChild(cell);
		// The context menu appears as a dialog, so the latest dialog holds its list; item is the
		// row position in that list.
		ListView items = dialog().getListView();
		items.performItemClick(items.getChildAt(item), item, 0);
		idle();
	}

	private void contactsTab() {
		// Index 2 is the Contacts tab in Barnwars' tab order.
		bw.getSupportActionBar().setSelectedNavigationItem(2);
		idle();
	}

	@Test
	public void gridShowsMeAndContactsAndUpdatesAndDeletesThem() {
		start(new Intent(Intent.ACTION_MAIN).setClass(org.robolectric.RuntimeEnvironment.getApplication(), Barnwars.class));
		// Declining leaves the own name empty, so the own cell shows the placeholder name and
		// phone strings checked below.
		press(AlertDialog.BUTTON_NEGATIVE); // no own name yet
		Contact bob = contact("Bob");
		// Rewrites Bob with 2 wins and 1 loss, the last two constructor arguments.
		GlpJniLib.updateContact(new Contact(bob.id, "Bob", bob.number, bob.email, "", -1, 2, 1));
		contactsTab();
		View me = cell(bw.getString(R.string.self_update_name));
		assertEquals(bw.getString(R.string.self_update_phone), text(me, R.id.txt_phonenum));
		View bobCell = cell("Bob");
		assertEquals("Bob@example.org", text(bobCell, R.id.txt_username));
		// AppTest's contact() builds the number from the name's length: "Bob" has 3 letters, which
		// gives "555-3".
		assertEquals("555-3", text(bobCell, R.id.txt_phonenum));
		assertEquals("2 wins", text(bobCell, R.id.txt_wins));
		assertEquals("1 losses", text(bobCell, R.id.txt_losses));

		contact("Carl"); // the grid follows contactsChangeNotifier
		idle();
		assertNotNull(cell("Carl"));

		longPress(cell("Bob"), 1); // Update
		ContactDialog d = (ContactDialog) bw.getSupportFragmentManager().findFragmentByTag("contact");
		// Item 1 is Update, which opens the contact dialog filled with the current name.
		assertEquals("Bob", d.contactName.getText().toString());
		d.contactName.setText("Robert");
		press(AlertDialog.BUTTON_POSITIVE);
		assertNotNull(cell("Robert"));
		Contact robert = GlpJniLib.getContactById(bob.id);
		assertEquals("Robert", robert.name);
		// The rename keeps the win and loss counts.
		assertEquals(2, robert.wins);
		assertEquals(1, robert.losses);

		longPress(cell("Robert"), 0); // Delete
		assertNull(GlpJniLib.getContactById(bob.id));
		assertNull(cell("Robert"));
		// Only Carl is left.
		assertEquals(1, GlpJniLib.getContactCount());

		ViewGroup grid = (ViewGroup) bw.findViewById(R.id.contacts_grid);
		longPress(grid.getChildAt(grid.indexOfChild(cell(bw.getString(R.string.self_update_name))) + 1), 0); // Delete on the empty cell beside me
		// Delete on an empty cell removes nothing, so Carl is still the only contact.
		assertEquals(1, GlpJniLib.getContactCount());
	}

	/**
	 * Inserts a contact row, takes its id from the last segment of the returned URI (a URI ending
	 * in /7 gives 7), then adds one data row per phone and email, keyed by that id through
	 * RAW_CONTACT_ID.
	 */
	private static long phoneContact(ContentResolver cr, String name, String[] phones, String[] emails) {
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		long id = Long.parseLong(cr.insert(ContactsContract.Contacts.CONTENT_URI, v).getLastPathSegment());
		for (String p : phones) data(cr, id, Phone.CONTENT_ITEM_TYPE, p);
		for (String e : emails) data(cr, id, Email.CONTENT_ITEM_TYPE, e);
		return id;
	}

	private static void data(ContentResolver cr, long contact, String type, String value) {
		ContentValues v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, contact);
		v.put(Data.MIMETYPE, type);
		v.put(Data.DATA1, value);
		cr.insert(Data.CONTENT_URI, v);
	}

	@Test
	public void addContactFromThePhonesContacts() {
		startAs("Ann");
		ContentResolver cr = bw.getContentResolver();
		// Two phones and one email, so the dialog shows spinners for both fields.
		long anna = phoneContact(cr, "Anna Berg", new String[] { "111", "222" }, new String[] { "anna@example.org" });
		phoneContact(cr, "andrew", new String[0], new String[0]);
		phoneContact(cr, "Bea", new String[0], new String[0]);

		bw.showContactDialog(null, ContactDialog.MODE_NAME_WITH_EXTRAS);
		idle();
		ContactDialog d = (ContactDialog) bw.getSupportFragmentManager().findFragmentByTag("contact");
		AlertDialog dlg = dialog();
		// Positive stays disabled while the name is empty.
		assertFalse(dlg.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

		// The filter query is called directly on the test thread instead of through typing.
		Cursor matches = ((ContactDialog.ContactListAdapter) d.contactName.getAdapter()).runQueryOnBackgroundThread("aN");
		assertEquals(2, matches.getCount()); // Anna Berg and andrew, not Bea
		matches.close();

		dlg.findViewById(R.id.search_contact_btn).performClick();
		// The search button starts a PICK activity for a result; the test answers with Anna's
		// contact URI, as if the user had chosen her.
		Intent pick = shadowOf(bw).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(bw).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "" + anna)));
		idle();
		assertEquals("Anna Berg", d.contactName.getText().toString());
		assertTrue(dlg.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		// Two phones fill a two-row spinner that takes the place of the phone text field.
		assertEquals(2, d.phnSpin.getAdapter().getCount());
		assertEquals(View.VISIBLE, d.phnSpin.getVisibility());
		assertEquals(View.GONE, d.phnEdit.getVisibility());
		assertEquals(1, d.emailSpin.getAdapter().getCount());

		// Row 1 is "222", which the saved contact carries below.
		d.phnSpin.setSelection(1);
		dlg.findViewById(R.id.edit_email_btn).performClick(); // the pencil switches to free text
		assertEquals(View.GONE, d.emailSpin.getVisibility());
		assertEquals(View.VISIBLE, d.emailEdit.getVisibility());
		d.emailEdit.setText("anna@work.example.org");
		idle();

		// Clearing the name disables positive again, so its state follows the text.
		d.contactName.setText("");
		assertFalse(dlg.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		d.contactName.setText("Anna Berg");
		press(AlertDialog.BUTTON_POSITIVE);

		// Index 0 because the own contact is kept apart and Anna is the only other contact.
		Contact added = GlpJniLib.getContact(0);
		assertEquals("Anna Berg", added.name);
		assertEquals("222", added.number);
		assertEquals("anna@work.example.org", added.email);
		// The photo URI is built from the id of the picked phone contact.
		assertEquals("content://com.android.contacts/contacts/" + anna + "/photo", added.getPhotoUri(cr).toString());
		contactsTab();
		assertNotNull(cell("Anna Berg"));
	}

	@Test
	public void contactWithoutAPhoneContactHasNoPhoto() {
		startAs("Ann");
		// contact() adds a contact without any phone contact behind it.
		assertNull(contact("Bob").getPhotoUri(bw.getContentResolver()));
	}
}
