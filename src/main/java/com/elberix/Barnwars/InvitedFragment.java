/*
 * Shows the dialog for an incoming game invitation, where the player picks a team and, if the
 * inviter's contact is not already known, chooses one from a spinner. newInstance packs an
 * optional contact ID and a team ID into the arguments. onCreate resolves the ID through the
 * native library into contact_ and reads team_, and onCreateDialog builds the view from those two
 * fields, so the arguments must be set before the fragment is created. Accepting passes the player
 * 1 team and the contact to the native library. Declining or cancelling declines the invitation
 * and returns to the start dialog.
 */
package com.elberix.Barnwars;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

public class InvitedFragment extends SherlockDialogFragment {
  
  /**
   * A null contact stores no ID, which later makes the dialog show the contact spinner instead of
   * a fixed name.
   */
  static InvitedFragment newInstance(Contact contact, int team) {
    Bundle args = new Bundle();
    if (contact != null) {
      args.putString("contact_id", contact.id);
    }
    args.putInt("team", team);
    InvitedFragment f = new InvitedFragment();
    f.setArguments(args);
    return f;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    String id = args.getString("contact_id");
    if (id != null) {
      // Resolved once here so that onCreateDialog and the Accept handler can both read contact_
      // without looking it up again.
      contact_ = GlpJniLib.getContactById(id);
      Barnwars.log("Contact " + contact_.name);
    }
    team_ = args.getInt("team");
  }
  
  // When the dialog is cancelled, e.g. by hitting back or touching
  // outside the dialog, destroy the invitation.
  @Override
  public void onCancel(DialogInterface dialog) {
    GlpJniLib.declineInvitation();
    ((Barnwars) getActivity()).showStartDialog();
  }
  
  @Override
 public Dialog onCreateDialog(Bundle savedInstanceState) {
    LayoutInflater inflater = getActivity().getLayoutInflater();
    View v = inflater.inflate(R.layout.invited_frag, null);
    // Right after setup, the grid's player 2 team is locked to team_ through fixSelected2, so
    // clicks only change the player 1 team that Accept sends.
    final GridView teamsGrid = (GridView) v.findViewById(R.id.teams_grid);
    teamsGrid.setAdapter(new TeamAdapter(getActivity()));
    teamsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((TeamAdapter)parent.getAdapter()).setSelected(position);
      }
    });
    ((TeamAdapter)teamsGrid.getAdapter()).fixSelected2(team_);

    // The spinner's adapter is refreshed each time the activity's contacts notifier runs the
    // callback registered below.
    final ContactSpinner contacts = (ContactSpinner)v.findViewById(R.id.contact_spin);
    
    ((Barnwars)getActivity()).contactsChangeNotifier.connect(new Runnable() {
      public void run() {
        ((BaseAdapter)contacts.getAdapter()).notifyDataSetChanged();
      }
    });
    
    AlertDialog.Builder b = new AlertDialog.Builder(getActivity())
        .setTitle("Invitation recieved")
        .setView(v)
        .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            // The spinner's choice is used only when no contact was passed in. onShow disables
            // Accept while a visible spinner has no selection.
            if (contact_ == null) contact_ = (Contact)contacts.getSelectedItem();
            GlpJniLib.acceptInvitationWithContact(((TeamAdapter)teamsGrid.getAdapter()).getSelected1(), contact_);
          }
      })
        .setNegativeButton("Decline", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            GlpJniLib.declineInvitation();
            ((Barnwars) getActivity()).showStartDialog();
          }
      }).setInverseBackgroundForced(true);
    final AlertDialog d = b.create();
    // A known contact shows its name and hides both the spinner and the unknown-invite text.
    // Otherwise the name and the known-invite text are hidden.
    if (contact_ != null) {
      contacts.setVisibility(View.GONE);
      v.findViewById(R.id.unknown_invite_text).setVisibility(View.GONE);
      ((TextView)v.findViewById(R.id.contact_text)).setText(contact_.name);
    } else {
      v.findViewById(R.id.contact_text).setVisibility(View.GONE);
      v.findViewById(R.id.known_invite_text).setVisibility(View.GONE);
    }
    // The dialog's buttons exist only once it is shown, so the Accept button is handed to the
    // spinner and given its first enabled state here rather than in the builder. A visible spinner
    // with nothing selected starts with Accept disabled, and a hidden spinner leaves it enabled.
    d.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
          contacts.setViewToEnable(((AlertDialog)InvitedFragment.this.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
          if (contacts.isShown()) {
              Contact selected = (Contact)contacts.getSelectedItem();
              if (selected == null || !contacts.isShown())
                ((AlertDialog)InvitedFragment.this.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
              else
                ((AlertDialog)InvitedFragment.this.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
          } else {
            ((AlertDialog)InvitedFragment.this.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
          }
      }
    });
    return d;
  }
  private Contact contact_;
  private int team_;
  
  private static String TAG = "CvSjava";
}
