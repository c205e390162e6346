/*
 * Fills a spinner with the apps that accept an ACTION_SEND intent of the MIME type given at
 * construction, each row showing the app's label and icon. The static includeReprocess flag is
 * shared by every instance and shifts all positions by one, so that row 0 becomes a fixed
 * "Reprocess URI" entry. Count, item lookup and drawing all read the flag on each call, so
 * changing it changes how every row maps to an app.
 */
package com.elberix.Barnwars;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Adapter listing the activities that can handle a send intent of a given
 * type, optionally preceded by a "Reprocess URI" entry.
 */
public class ShareIntentListAdapter extends BaseAdapter implements SpinnerAdapter {
  
  public static boolean includeReprocess = false;
  
  public ShareIntentListAdapter(Activity c, String type) {
    context = c;
    Intent sendIntent = new Intent(Intent.ACTION_SEND);
    sendIntent.setType(type);
    // The matching activities are queried once here, so apps installed later do not appear in this
    // adapter.
    items = context.getPackageManager().queryIntentActivities(sendIntent, 0).toArray();
  }
  
  public int getCount() {
    return includeReprocess ? items.length + 1 : items.length;
  }

  public Object getItem(int position) {
    // With the extra entry, position 1 maps to items[0]. Position 0 is then not a valid argument,
    // and getView handles it without calling this method.
    return includeReprocess ? items[position-1] : items[position];
  }

  public long getItemId(int position) {
    return position;
  }

  public View getView(final int pos, View view, ViewGroup parent) {
    if (view == null) {
       view = View.inflate(context, R.layout.share_app_item, null);
    }
    if (pos == 0 && includeReprocess) {
      ((TextView) view.findViewById(R.id.share_label)).setText("Reprocess URI"); 
      ((ImageView) view.findViewById(R.id.share_icon)).setImageResource(R.drawable.ic_action_resend); 
    } else {
      final ResolveInfo ri = (ResolveInfo) getItem(pos);
      ((TextView) view.findViewById(R.id.share_label)).setText(ri.activityInfo.applicationInfo.
          loadLabel(context.getPackageManager()).toString());
      ((ImageView) view.findViewById(R.id.share_icon)).setImageDrawable(ri.activityInfo.applicationInfo.loadIcon(context.getPackageManager()));
    }
    return view;
  }

  /**
   * The dropdown uses the same row view as the closed spinner.
   */
  public View getDropDownView(int position, View view, ViewGroup parent) {
    return getView(position, view, parent);
  }
  
  Activity context;
  Object[] items;
}
