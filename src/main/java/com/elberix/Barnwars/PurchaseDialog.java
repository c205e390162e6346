/*
 * Builds the dialog that offers the full version, with a description that includes the premium
 * price read from the hosting Barnwars activity. The Buy button starts a native premium purchase
 * for the activity's username, and Cancel only dismisses the dialog.
 */
package com.elberix.Barnwars;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

public class PurchaseDialog extends SherlockDialogFragment {
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Use the Builder class for convenient dialog construction
    final Barnwars bw = (Barnwars)getActivity();
    LayoutInflater inflater = bw.getLayoutInflater();
    // The description is the start and end string resources joined around the price, with single
    // spaces between them.
    View v = inflater.inflate(R.layout.purchase_dialog, null);
    ((TextView)v.findViewById(android.R.id.text1)).setText(getActivity().getString(R.string.purchase_full_description_start) + " " + bw.getPremiumPrice() + " " + getActivity().getString(R.string.purchase_full_description_end));
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
        .setTitle(getActivity().getString(R.string.purchase_full_title))
        .setView(v)
        .setPositiveButton("Buy full", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          String username = bw.getUsername();
          // With no username nothing is purchased and the dialog simply closes.
          if (username != null) {
            GlpJniLib.purchasePremium(username);
          }
        }
      })
      .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          // User cancelled the dialog
        }
      }).setInverseBackgroundForced(true);
    // Create the AlertDialog object and return it
    return builder.create();
  }
  
  private static String TAG = "CvSjava";
}
