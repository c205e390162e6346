/*
 * A Spinner listing the stored contacts, fetched by index from GlpJniLib whenever a row is drawn,
 * plus one extra entry at position 0. In the closed spinner that entry shows a select prompt. In
 * the drop-down it opens a ContactDialog in extras mode to add a contact. setViewToEnable ties
 * another view's enabled state to the selection of a real contact.
 */
package com.elberix.Barnwars;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

public class ContactSpinner extends Spinner {
    private static String TAG = "CvSjava";
    /**
     * Positions are offset by one: with 3 stored contacts getCount is 4, position 0 maps to null,
     * and position 2 maps to GlpJniLib.getContact(1).
     */
    public static class Adapter extends BaseAdapter implements SpinnerAdapter{
        private Context context;

        Adapter(Context ctx){
            context = ctx;
        }

        @Override
        public int getCount() {
            return GlpJniLib.getContactCount() + 1;
        }

        @Override
        public Object getItem(int i) {
            return (i == 0) ? null : GlpJniLib.getContact(i - 1);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getDropDownView (int position, View convertView, ViewGroup parent) {
            View v;
            // Row 0 uses its own layout and click listener, so tapping it opens the add dialog
            // instead of picking an item. The context must be a Barnwars activity for the cast to
            // succeed.
            if (position == 0) {
                v = LayoutInflater.from(context).inflate(R.layout.spinner_dropdown_hidden, parent, false);
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Barnwars)context).showContactDialog(null, ContactDialog.MODE_NAME_WITH_EXTRAS);
                    }
                });
            } else {
                // A new row is inflated each time; convertView is not reused in the drop-down.
                v = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item,
                        parent, false);
                final Contact c = (Contact)getItem(position);
                if(c != null) {
                    ((TextView) v).setText(c.name);
                }
            }
            return v;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v;
            // The closed view may be a reused one, so text and colour are set on both branches:
            // grey prompt text for position 0, primary colour for a contact.
            if(convertView == null){
                v = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item,
                        parent, false);
            } else {
                v = convertView;
            }
            if (position == 0) {
                ((TextView) v).setText(context.getString(R.string.spinner_select_prompt));
                ((TextView) v).setTextColor(context.getResources().getColor(android.R.color.tertiary_text_light));
            } else {
                final Contact c = (Contact)getItem(position);
                if(c != null) {
                    ((TextView) v).setText(c.name);
                    ((TextView) v).setTextColor(context.getResources().getColor(android.R.color.primary_text_light));
                }
            }
            return v;
        }
    }

    public ContactSpinner(Context cx, AttributeSet attrs) {
        super(cx, attrs);
        // The adapter is installed at construction, so the spinner is filled as soon as it is
        // inflated from XML.
        super.setAdapter(new Adapter(cx));
    }

    /**
     * b is enabled when a position above 0 is selected and disabled only when nothing is selected;
     * selecting position 0 leaves b as it was.
     */
    public void setViewToEnable(final View b) {
        super.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Barnwars.log("Position selected = " + position);
                        if(position > 0) b.setEnabled(true);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        Barnwars.log("No position selected");
                        b.setEnabled(false);
                    }
                }
        );
    }
}
