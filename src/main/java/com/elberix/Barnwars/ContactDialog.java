/*
 * Shows a dialog for adding or editing a contact. It has an auto-completing name field backed by
 * the device contacts provider and a button that opens the system contact picker; extras mode also
 * adds phone and email fields. Choosing a name, from the drop-down or the picker, stores its
 * lookup key in lookup_. When the phone and email spinners exist, it also queries that entry's
 * numbers and addresses to fill them. On Add, each field is read from its active spinner or its
 * typed text, and the result goes to GlpJniLib.putContact with no id, or to updateContact.
 * Dismissal refreshes the activity's contacts grid.
 */
package com.elberix.Barnwars;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

public class ContactDialog extends SherlockDialogFragment {
    private static String TAG = "CvSjava";
    /**
     * Column order matters: ContactListAdapter reads the display name by index 1, while getLookup
     * finds the lookup key by name.
     */
    private static final String[] PEOPLE_PROJECTION = {
        ContactsContract.Contacts._ID,
        ContactsContract.Contacts.DISPLAY_NAME,
        ContactsContract.Contacts.LOOKUP_KEY
    };
    /**
     * Lookup key of the last chosen address-book entry; it starts as the edited contact's key and
     * is saved with the contact on Add, staying null for a new contact when no entry was chosen.
     */
    private String lookup_;
    /**
     * Id of the contact being edited, or null for a new one; on Add it decides between putContact
     * and updateContact.
     */
    private String contactId_;
    AutoCompleteTextView contactName;
    /**
     * Name from the edited contact or from the last picker result.
     */
    private String name_;
    ImageButton phnBtn;
    ImageButton emailBtn;
    Spinner phnSpin;
    EditText phnEdit;
    Spinner emailSpin;
    EditText emailEdit;
    Button confirmBtn;
    /**
     * Set to true in onCreateDialog and not changed afterwards, so the Cancel button is added and
     * the dialog stays cancelable.
     */
    boolean cancelable_;
    /**
     * Request code matched in onActivityResult.
     */
    private final int       PICK_CONTACT                = 1;
    /**
     * Stored contact being edited; null for a new contact, which makes the show listener start
     * with Add disabled.
     */
    private            Contact contact_;

    /**
     * Settings go in the arguments bundle so they survive fragment re-creation. A null contact id
     * leaves "gameId" out, which onCreate reads as a new contact.
     */
    static ContactDialog newInstance(String contact_id, int m) {
        // m is one of the MODE_ constants; onCreate reads it back into mode_.
        ContactDialog dia = new ContactDialog();

// Supply the contact id as an argument.
        Bundle args = new Bundle();
        args.putInt("mode", m);
        if (contact_id != null) args.putString("gameId", contact_id);
        dia.setArguments(args);

        return dia;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments bundle that newInstance sets.
        mode_ = getArguments().getInt("mode");
        contactId_ = getArguments().getString("gameId");
        // A contact id means editing an existing contact. Its name and lookup key seed the dialog,
        // and its wins and losses are carried over on save.
        if (contactId_ != null) {
            // The id must match a stored contact, because its name is read right away.
            contact_ = GlpJniLib.getContactById(contactId_);
            name_ = contact_.name;
            lookup_ = contact_.lookup;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // changeCursor(null) below closes the contacts cursor the adapter owns, which was opened
        // in onCreateDialog or replaced by filtering.
        Barnwars.log("ContactDialog onDestroyView");
        ((CursorAdapter) contactName.getAdapter()).changeCursor(null);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Barnwars.log("ContactDialog onDismiss");

        // The fragment may already be detached from its activity by now; then there is no grid to
        // refresh.
        final Activity ctx = getActivity();
        if(ctx == null)
            return;

        // The grid is present only in layouts that include it; notifying its adapter makes it
        // re-read contacts that Add may have changed.
        GridView contact_grid = (GridView)ctx.findViewById(R.id.contacts_grid);
        if (contact_grid != null) {
            Barnwars.log("Grid notify datchanged");
            ((BaseAdapter)contact_grid.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * One of the two MODE_ constants, from the arguments; it picks which initialiser sets up the
     * layout.
     */
    int     mode_;
    public final static int MODE_SELF_NAME_WITH_WELCOME = 0;
    public final static int MODE_NAME_WITH_EXTRAS = 1;

    /**
     * Binds nothing, so in this mode phnSpin, emailSpin and the edit texts stay null and
     * getSpinEditText returns "" for phone and email.
     */
    private void initialiseSelfName(View v) {
    }

    /**
     * Binds the phone and email widgets and prefills the edit texts from the edited contact. Each
     * pair starts in typed-text mode, and each button switches back to that mode after setAdapters
     * has shown a spinner.
     */
    private void initialiseExtras(View v) {
        phnSpin = (Spinner) v.findViewById(R.id.phn_spin);
        phnEdit = (EditText) v.findViewById(R.id.phone_edit);
        if (contact_ != null) phnEdit.setText(contact_.number);
        phnBtn = (ImageButton) v.findViewById(R.id.edit_phone_btn);
        phnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decideSpinEdit(phnSpin, phnEdit, phnBtn, false);
            }
        });
        // Initial state: edit text visible, spinner hidden and disabled, so the typed text is what
        // gets saved until setAdapters finds entries.
        decideSpinEdit(phnSpin, phnEdit, phnBtn, false);

        emailSpin = (Spinner) v.findViewById(R.id.email_spin);
        emailEdit = (EditText) v.findViewById(R.id.email_edit);
        if (contact_ != null) emailEdit.setText(contact_.email);
        emailBtn = (ImageButton) v.findViewById(R.id.edit_email_btn);
        emailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decideSpinEdit(emailSpin, emailEdit, emailBtn, false);
            }
        });
        decideSpinEdit(emailSpin, emailEdit, emailBtn, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use LayoutInflater to get the dialog layout
        View v = getActivity().getLayoutInflater().inflate(R.layout.contact_dialog, null);

        // The query has no selection, so the adapter starts with every contact; typing narrows the
        // list through runQueryOnBackgroundThread.
        contactName = (AutoCompleteTextView) v.findViewById(R.id.contact_edit);
        ContentResolver content = getActivity().getContentResolver();
        Cursor cur = content.query(ContactsContract.Contacts.CONTENT_URI, PEOPLE_PROJECTION,
                null,
                null, null);
        ContactListAdapter adapter = new ContactListAdapter(getActivity(), cur);
        contactName.setAdapter(adapter);
        contactName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                               @Override
                                               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                   // getLookup takes no position; it reads the lookup
                                                   // key from the adapter cursor's current row.
                                                   ContactListAdapter la = (ContactListAdapter) parent.getAdapter();
                                                   lookup_ = la.getLookup();
                                                   Barnwars.log("Selected " + lookup_);
                                                   // The phone and email spinners only exist in extras mode
                                                   if(emailSpin != null && phnSpin != null)
                                                       setAdapters(lookup_);
                                               }
                                           }
        );
        // Passing false fills the name without opening the suggestion list.
        if (contact_ != null)
            contactName.setText(contact_.name, false);
        ImageButton btn = (ImageButton) v.findViewById(R.id.search_contact_btn);
        btn.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                       pickContacts();
                                   }
                               });

        cancelable_ = true;
        // Only MODE_NAME_WITH_EXTRAS binds the phone and email views; any other mode value leaves
        // them null.
        switch (mode_) {
        case MODE_SELF_NAME_WITH_WELCOME:
            initialiseSelfName(v);
            break;
        case MODE_NAME_WITH_EXTRAS:
            initialiseExtras(v);
            break;
        }
        // The same new-contact title is used when editing.
        String title = getActivity().getString(R.string.contact_dlg_title_new);
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(v)
                .setPositiveButton("Add", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Barnwars.log("Name: " + contactName.getText() + "Contact Id: " + contactId_);
                        // Each value comes from the enabled spinner's selected row, else the edit
                        // text, else "". A new contact is stored with a null id, SEND_UNKNOWN and
                        // a 0–0 record; an edit keeps contact_'s wins and losses.
                        String p = getSpinEditText(phnSpin, phnEdit);
                        String e = getSpinEditText(emailSpin, emailEdit);
                        Barnwars.log("phone: " + p + ", email: " + e);
                        if(contactId_ == null)
                            GlpJniLib.putContact(new Contact(contactId_,  contactName.getText().toString(), p, e, lookup_, Contact.SEND_UNKNOWN, 0, 0));
                        else
                            GlpJniLib.updateContact(new Contact(contactId_, contactName.getText().toString(), p, e, lookup_, Contact.SEND_UNKNOWN, contact_.wins, contact_.losses));
                        dismiss();
                    }
                })
                .setInverseBackgroundForced(true);

        if (cancelable_) {
            b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dismiss();
                        }
                    }
            );
        }
        final AlertDialog d = b.create();

        // Runs once the window and buttons exist. Clearing the two window flags lets the dialog
        // take focus so the soft keyboard can show for its text fields.
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((Dialog) dialog).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

                // A new contact starts with Add disabled until a name is typed; an edit starts
                // enabled because the name is prefilled.
                if(contact_ == null)
                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                setCancelable(cancelable_);
            }
        });

        contactName.addTextChangedListener(new TextWatcher() {
                                               public void afterTextChanged(Editable s) {
                                                   // Add is enabled exactly when the name is non-empty;
                                                   // clearing it to 0 characters disables it again.
                                                   // Phone and email may be empty.
                                                   if (s.length() == 0)
                                                       ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                                   else {
                                                       ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                                                   }
                                               }

                                               public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                               }

                                               public void onTextChanged(CharSequence s, int start, int before, int count) {
                                               }
                                           }
        );

        return d;
    }

    /**
     * Opens the system contact picker; the chosen contact's URI comes back to onActivityResult
     * under PICK_CONTACT.
     */
    void pickContacts() {
        Barnwars.log("pickContacts");

        Intent contactPickerIntent =
                new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        this.startActivityForResult(contactPickerIntent, PICK_CONTACT);
    }

    @Override
        public void onActivityResult(int reqCode, int resultCode, Intent data) {
            // A successful pick fills the name and lookup key; a cancelled or failed pick clears
            // the name.
            super.onActivityResult(reqCode, resultCode, data);
        Barnwars.log("onActivityResult");

        switch (reqCode) {
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    Barnwars.log("contactData - " + contactData.toString());
                    // Every column is requested; DISPLAY_NAME and LOOKUP_KEY are read by name, and
                    // getColumnIndexOrThrow throws if either is absent. If several rows came back,
                    // the last one would set the name and lookup key.
                    Cursor c = getActivity().managedQuery(contactData, null, null, null, null);
                    c.moveToFirst();
                    while (c.isAfterLast() == false) {
                        name_ = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                        contactName.setText(name_, false);
                        lookup_ = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY));
                        if(emailSpin != null && phnSpin != null)
                            setAdapters(lookup_);
                        c.moveToNext();
                    }
                } else {
                    // Clearing the name also disables Add through the text watcher.
                    contactName.setText("", false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * With is_s true, the spinner is shown and enabled and the switch button is shown, while the
     * edit text is hidden; with false it is the reverse. getSpinEditText tests the spinner's
     * enabled flag, so that flag must change along with visibility.
     */
    private void decideSpinEdit(View s, View e, View b, boolean is_s) {
        if (is_s) {
            e.setVisibility(View.GONE);
            b.setVisibility(View.VISIBLE);
            s.setVisibility(View.VISIBLE);
            s.setEnabled(true);
        } else {
            e.setVisibility(View.VISIBLE);
            b.setVisibility(View.GONE);
            s.setVisibility(View.GONE);
            s.setEnabled(false);
        }
    }

    /**
     * Never returns null: a missing spinner, or one with no selected view, gives "" unless an edit
     * text supplies the text.
     */
    private String getSpinEditText(Spinner s, EditText e) {
        String ret;
        if (s != null && s.isEnabled()) {
            TextView sel = (TextView) s.getSelectedView();
            if (sel != null)
                ret = sel.getText().toString();
            else
                ret = "";
        } else if (e != null) {
            ret = e.getText().toString();
        } else
            ret = "";
        return ret;
    }

    /**
     * Looks up the phone numbers and email addresses whose LOOKUP_KEY equals the given key. A
     * field with no rows falls back to its edit text and drops its spinner adapter; one with rows
     * shows the spinner filled from the cursor. phnSpin and emailSpin must be non-null, which both
     * callers check first.
     */
    private void setAdapters(String lookup) {
        Cursor phones = getActivity().managedQuery(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone._ID,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY + " = ?",
                new String[]{lookup},
                null);

        if (phones.getCount() == 0) {
            decideSpinEdit(phnSpin, phnEdit, phnBtn, false);
            phnSpin.setAdapter(null);
        } else {
            decideSpinEdit(phnSpin, phnEdit, phnBtn, true);
            // The spinner row shows NUMBER; the _ID column is included because CursorAdapter needs
            // an _id column.
            phnSpin.setAdapter(new SimpleCursorAdapter(getActivity(),
                    android.R.layout.simple_spinner_item,
                    phones,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    new int[]{android.R.id.text1}));
            ((SimpleCursorAdapter) phnSpin.getAdapter()).setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }


        // Email.DATA holds the address itself; it is shown the same way as the phone numbers.
        Cursor emails = getActivity().managedQuery(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email._ID,
                        ContactsContract.CommonDataKinds.Email.DATA},
                ContactsContract.CommonDataKinds.Email.LOOKUP_KEY + " = ?",
                new String[]{lookup},
                null);
        if (emails.getCount() == 0) {
            decideSpinEdit(emailSpin, emailEdit, emailBtn, false);
            emailSpin.setAdapter(null);
        } else {
            decideSpinEdit(emailSpin, emailEdit, emailBtn, true);
            emailSpin.setAdapter(new SimpleCursorAdapter(getActivity(), android.R.layout.simple_spinner_item, emails,
                    new String[]{ContactsContract.CommonDataKinds.Email.DATA},
                    new int[]{android.R.id.text1}));
            ((SimpleCursorAdapter) emailSpin.getAdapter()).setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }
    }

    /**
     * Supplies name suggestions to the AutoCompleteTextView from a cursor with PEOPLE_PROJECTION
     * columns. convertToString puts the display name into the field when a suggestion is chosen,
     * and each typed prefix triggers a new query.
     */
    public static class ContactListAdapter extends CursorAdapter  implements Filterable {
        private ContentResolver mContent;

        public ContactListAdapter(Context context, Cursor cursor) {
            super(context, cursor);
            mContent = context.getContentResolver();
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            final TextView view = (TextView) inflater.inflate(
                    android.R.layout.simple_dropdown_item_1line, parent, false);
            // Index 1 is DISPLAY_NAME in PEOPLE_PROJECTION.
            view.setText(cursor.getString(1));
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView tv = (TextView) view;
            tv.setText(cursor.getString(1));
        }

        @Override
        public String convertToString(Cursor cursor) {
            return cursor.getString(1);
        }

        /**
         * Reads the cursor's current row, so the result depends on where the cursor was last
         * moved.
         */
        public String getLookup() {
            Cursor c = getCursor();
            return c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY));
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            // A FilterQueryProvider, if one is set, takes over filtering entirely.
            if (getFilterQueryProvider() != null) {
                return getFilterQueryProvider().runQuery(constraint);
            }

            // Builds a case-insensitive prefix match: typing "an" gives UPPER(display_name) GLOB ?
            // with the argument "AN*", which matches "Anna" or "ANDY". A null constraint queries
            // all contacts.
            StringBuilder buffer = null;
            String[] args = null;
            if (constraint != null) {
                buffer = new StringBuilder();
                buffer.append("UPPER(");
                buffer.append(ContactsContract.Contacts.DISPLAY_NAME);
                buffer.append(") GLOB ?");
                args = new String[] { constraint.toString().toUpperCase() + "*" };
            }

            // The filter installs the returned cursor in the adapter in place of the previous one.
            return mContent.query(ContactsContract.Contacts.CONTENT_URI, PEOPLE_PROJECTION,
                    buffer == null ? null : buffer.toString(), args, null);
        }
    }
}
