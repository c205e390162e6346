/*
 * Shows the send dialog after a turn ends, a game is won, lost or surrendered, or an invitation is
 * sent or resent, with the title picked by the type. newInstance stores the arguments in a Bundle
 * and onCreate reads them back. The player picks or keeps an opponent contact, picks a send method
 * and may add a comment. Send either hands the URI back to the native library or starts an
 * ACTION_SEND intent to the chosen activity. Cancel and back report uriCanceled only when the
 * dialog was made cancelable.
 */
package com.elberix.Barnwars;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

/**
 * A DialogFragment that manages when the player finishes their turn, the game is won, the game is lost, or for
 * the sending of a game invitation.
 */
public class TurnFinishedDialog extends SherlockDialogFragment {
    /**
     * Dialog kinds passed as type; TURN_FINISHED and any value not listed here get the
     * turn-finished title.
     */
    public static final int INVITATION    = 0;
    public static final int TURN_FINISHED = 1;
    public static final int GAME_WON      = 2;
    public static final int GAME_LOST     = 3;
    public static final int GAME_SURRENDERED  = 4;
    public static final int RESEND        = 5;
    private static String TAG = "CvSjni";

    private String          uri_;
    private int             type_;
    private boolean         cancelable_;
    private Contact         contact_;
    private EditText        commentEdit;
    private TextView        uriText;

    /**
     * Only the contact's id goes into the Bundle so the arguments survive fragment re-creation;
     * the contact itself is fetched again in onCreate. Argument c decides whether cancelling is
     * reported to the native side.
     */
    static TurnFinishedDialog newInstance(int type, String uri, Contact contact, boolean c) {
        Bundle    args = new Bundle();
        args.putString("uri", uri);
        args.putInt("type", type);
        args.putBoolean("cancelable", c);
        if (contact != null) {
            args.putString("contact_id", contact.id);
        }
        TurnFinishedDialog f = new TurnFinishedDialog();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        uri_         = getArguments().getString("uri");
        type_        = getArguments().getInt   ("type");
        cancelable_  = getArguments().getBoolean("cancelable");

        // The id is absent when newInstance got a null contact, so contact_ stays null and
        // onCreateDialog shows the contact chooser instead.
        String id = getArguments().getString("contact_id");
        if (id != null) {
            contact_ = GlpJniLib.getContactById(id);
            Barnwars.log("Contact " + contact_.name);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs on back or outside touch, which bypasses the Cancel button, so it repeats that
        // button's report.
        if (cancelable_) {
            Barnwars.log( "Cancel via dismiss" );
            GlpJniLib.uriCanceled();
        }
    }

    private boolean hasComment() {
        CharSequence  comment = commentEdit.getText();
        return (comment != null && comment.length() > 0);
    }

    /**
     * The body puts the comment, a blank line, then the URI, e.g. comment "hi" with URI "u" gives
     * "hi\n\nu"; with no comment it is just the URI. It relies on commentEdit being set in
     * onCreateDialog.
     */
    private String getBody() {
        String    body = uri_;
        if (hasComment()) {
            body = commentEdit.getText() + "\n\n" + uri_;
        }
        return body;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View v = getActivity().getLayoutInflater().inflate(R.layout.turn_finished_dialog, null);

        commentEdit = (EditText)v.findViewById(R.id.comment_edit);
        uriText     = (TextView)v.findViewById(R.id.uri_text);
        uriText.setText(uri_);
        // Focus starts on the URI text rather than the comment field.
        uriText.requestFocus();

        final Spinner                     sendSpin = (Spinner)v.findViewById(R.id.send_spin);
        // The adapter lists activities that accept text/plain; its positions are what
        // Contact.sendType selects and what uriSent receives.
        final ShareIntentListAdapter      adapter  = new ShareIntentListAdapter(getActivity(), "text/plain");
        sendSpin.setAdapter( adapter );

        // The contacts adapter is re-notified whenever the activity's contact list changes, so the
        // chooser refreshes while the dialog is open.
        final ContactSpinner              contacts  = (ContactSpinner)v.findViewById(R.id.contact_spin);
        ((Barnwars)getActivity()).contactsChangeNotifier.connect(new Runnable() { public void run() { ((BaseAdapter)contacts.getAdapter()).notifyDataSetChanged(); } } );


        int title_rid;
        if (type_ == INVITATION) {
            title_rid = R.string.uri_title_invitation;
        } else if (type_ == GAME_WON) {
            title_rid = R.string.uri_title_won;
        } else if (type_ == GAME_LOST) {
            title_rid = R.string.uri_title_lost;
        } else if (type_ == GAME_SURRENDERED) {
            title_rid = R.string.uri_title_surrender;
        } else if (type_ == RESEND) {
            title_rid = R.string.uri_title_resend;
        } else {
            title_rid = R.string.uri_title_turn_finished;
        }
        AlertDialog d = new AlertDialog.Builder(getActivity())
            .setTitle( getActivity().getString(title_rid) )
            .setView( v )
            .setPositiveButton( getActivity().getString(R.string.uri_send), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The chooser is visible only when no contact was given; its selection
                        // then becomes the opponent and is reported before sending, and with
                        // nothing selected the handler returns without sending.
                        if (contacts.isShown()) {
                            contact_ = (Contact)contacts.getSelectedItem(); 
                            if (contact_ == null || contacts.isShown() == false) {
                                return;
                            }
                            GlpJniLib.opponentSelected(contact_.id);
                        }
                        int pos = sendSpin.getSelectedItemPosition();
                        // Position 0 is the reprocess entry only when includeReprocess is set;
                        // that path passes the URI back to native code and starts no intent.
                        if (pos == 0 && ShareIntentListAdapter.includeReprocess) {
                            GlpJniLib.uriSent(pos);
                            GlpJniLib.reprocessUri( uri_ );
                        } else {
                            // setClassName targets the chosen activity directly, so no system
                            // chooser appears.
                            ResolveInfo  info = (ResolveInfo)adapter.getItem(pos);
                            Intent       intent = new Intent( Intent.ACTION_SEND );
                            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                            intent.setType("text/plain");

                            // With a known own name the subject uses the uri_subject_from format
                            // filled with that name, otherwise the plain uri_subject text.
                            Contact self = GlpJniLib.getSelfContact();
                            if (self.name.isEmpty()) {
                                intent.putExtra( Intent.EXTRA_SUBJECT, getActivity().getString( R.string.uri_subject ) );
                            } else {
                                intent.putExtra( Intent.EXTRA_SUBJECT, String.format( getActivity().getString( R.string.uri_subject_from ), self.name ) );
                            }
                            // The recipient goes into the phone-number, "address" and email extras
                            // so the target app can read whichever field it uses.
                            intent.putExtra( Intent.EXTRA_PHONE_NUMBER, contact_.number );
                            intent.putExtra( "address", contact_.number );
                            intent.putExtra( Intent.EXTRA_TEXT,    getBody() );
                            intent.putExtra( Intent.EXTRA_EMAIL,   new String[] { contact_.email } );
                            getActivity().startActivity( intent );
                            // uriSent is reported after the intent is started, with the same
                            // position as on the reprocess path.
                            GlpJniLib.uriSent(pos);
                        }
                        dismiss();
                    }          
                 } )
            .setNegativeButton( getActivity().getString(R.string.uri_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Same report as onCancel, so pressing Cancel and backing out behave
                        // alike.
                        if (cancelable_) {
                            Barnwars.log( "Click Cancel Button" );
                            GlpJniLib.uriCanceled();
                        }
                        dismiss();
                    }          
                 } )
            .setInverseBackgroundForced(true)
            .create();
        // The dialog's buttons are only available once it is shown, so the Send button is wired up
        // here.
        d.setOnShowListener(new DialogInterface.OnShowListener() {
            // Clearing both flags lets the window take focus so the comment field can bring up the
            // soft keyboard.
            public void onShow(DialogInterface dialog) {
                ((Dialog)dialog).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                // The Send button goes to the contact chooser, then starts enabled only if the
                // chooser is hidden or already has a selection.
                contacts.setViewToEnable(((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
                if (contacts.isShown()) {
                    contact_ = (Contact)contacts.getSelectedItem();
                    if (contact_ != null && contacts.isShown() == true) {
                        ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled( true );
                    } else {
                        ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled( false );
                    }
                } else {
                    ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled( true );
                }
            }
        });

        // A known contact replaces the chooser with its name. If the contact has a stored send
        // method, that method is preselected; SEND_UNKNOWN means it has none.
        if (contact_ != null) {
            contacts.setVisibility( View.GONE );
            v.findViewById(R.id.choose_opponent_tv).setVisibility( View.GONE );

            ((TextView)v.findViewById(R.id.contact_text)).setText(contact_.name);
            if (contact_.sendType != Contact.SEND_UNKNOWN) { sendSpin.setSelection( contact_.sendType ); }
        } else {
            // Without a known contact the name label is hidden and the chooser stays.
            v.findViewById(R.id.contact_text).setVisibility( View.GONE );
        }

        return d;
    }
}
