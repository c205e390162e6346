/*
 * Shows the contacts in a grid with sticky section headers, where adapter position 0 is the self
 * contact and each later position p is native contact p - 1. ContactAdapter holds no copy of the
 * data: every count and item is read from GlpJniLib when the grid asks, so a refresh is just
 * notifyDataSetChanged. That refresh is fired by the activity's contact-change hook and after a
 * delete. A long press on a cell opens a context menu whose Delete erases the contact natively and
 * whose Update opens the contact dialog for its id.
 */
package com.elberix.Barnwars;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

public class ContactsFragment extends SherlockFragment {
	private static String TAG = "CvSjava";

	public static final int DELETE_CONTACT = 123;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final StickyGridHeadersGridView grid = (StickyGridHeadersGridView) View.inflate(getActivity(),
				R.layout.contacts_grid, null);
		grid.setAdapter(new ContactAdapter(getActivity()));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				Contact c = (Contact) adapter.getAdapter().getItem(position);
			}
		});
		
		// refresh the grid whenever the contact list changes
		((Barnwars)this.getActivity()).contactsChangeNotifier.connect(new Runnable() {
			
			// The grid hands back the sticky-header wrapper, so the ContactAdapter has to be taken
			// out of it before notifyDataSetChanged can reach the cells.
			@Override
			public void run() {
				Barnwars.log("Contacts adapter updated");
				((BaseAdapter) ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();

			}
		});
		// Needed so that a long press on a cell calls onCreateContextMenu below with the grid as
		// the view.
		registerForContextMenu(grid);

		return grid;
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		Barnwars.log("onCreateContextMenu");
		// Only the contacts grid gets the Delete and Update items; each handler finds the grid
		// again as the parent of the pressed cell and looks up the contact at info.position.
		if (v.getId() == R.id.contacts_grid) {
			menu.add("Delete")
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
						StickyGridHeadersGridView grid = (StickyGridHeadersGridView) info.targetView.getParent();

						Contact c = (Contact) grid.getAdapter().getItem(info.position);
						// Returning false when no contact is found leaves the click unhandled and
						// erases nothing.
						if (c == null) return false;
						Barnwars.log("onContextItemSelected: " + info.position + " = " + c.name);
						// The contact is removed by its id in the native store, then the grid is
						// told to reread its counts and items.
						GlpJniLib.eraseContact(c.id);
						((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
						return true;
					}
				});
			menu.add("Update")
			.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					boolean rc = false;
					AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
					StickyGridHeadersGridView grid = (StickyGridHeadersGridView) info.targetView.getParent();
					Contact c = (Contact) grid.getAdapter().getItem(info.position);
					// Update edits the existing contact by its id in the contact dialog; with no
					// contact nothing opens and false is returned.
					if(c != null) {
						Barnwars.log("Context update "+ c.name + " (" + c.id + ")");
						((Barnwars)getActivity()).showContactDialog(c.id, ContactDialog.MODE_NAME_WITH_EXTRAS);
						rc = true;
					}
					return rc;
				}
			});
		}
	}

	/**
	 * Adapter over the native contact list in which position 0 is always the self contact and
	 * positions 1 to getContactCount() are the others.
	 */
	public class ContactAdapter extends BaseAdapter implements StickyGridHeadersBaseAdapter {
		private Context context_;

		public ContactAdapter(Context context) {
			this.context_ = context;
		}

		// header 0 holds only the self contact, header 1 all other contacts
		@Override
		public int getCountForHeader(int header) {
			// With three native contacts getCount() is 4, so header 0 gets 1 cell and header 1
			// gets 3.
			return (header == 0) ? 1 : (getCount() - 1);
		}

		@Override
		public int getNumHeaders() {
			return 2;
		}

		@Override
		public View getHeaderView(int header, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.contacts_header, parent, false);
			}
			if (header == 0) {
				((TextView) convertView.findViewById(android.R.id.text1)).setText(context_
						.getString(R.string.header_self));
			} else {
				((TextView) convertView.findViewById(android.R.id.text1)).setText(context_
						.getString(R.string.header_contacts));
			}
			return convertView;
		}

		@Override
		public int getCount() {
			// One more than the native count, to leave room for the self contact at position 0;
			// with no contacts the grid still shows one cell.
			return GlpJniLib.getContactCount() + 1;
		}

		@Override
		public Object getItem(int position) {
			Contact c;
			// Position 0 never returns null: a missing self contact becomes a new Contact, and one
			// with an empty name is shown with a placeholder name, phone and email from string
			// resources.
			if (position == 0) {
				c = GlpJniLib.getSelfContact();
				if(c == null) c = new Contact();
				if (c.name.isEmpty()) {

					c.name = context_.getString(R.string.self_update_name);
					c.number = context_.getString(R.string.self_update_phone);
					c.email = context_.getString(R.string.self_update_email);
				}
			} else {
				// Other positions shift down by one, so position 3 reads native contact 2; a null
				// result is shown by getView as an error cell.
				c = GlpJniLib.getContact(position - 1);
			}
			return c;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell is reused as is, so each field below is set again for every
			// position.
			if (convertView == null) {
				convertView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.contacts_item, parent, false);
			}
			Contact c = (Contact) getItem(position);
			// A missing contact shows the word error in the username field.
			if (c == null) {
				((TextView) convertView.findViewById(R.id.txt_username)).setText("error");
			} else {
				((TextView) convertView.findViewById(R.id.txt_name)).setText(c.name);
				((TextView) convertView.findViewById(R.id.txt_username)).setText(c.email);
				((TextView) convertView.findViewById(R.id.txt_phonenum)).setText(c.number);
				((TextView) convertView.findViewById(R.id.txt_wins)).setText(c.wins + " wins");
				((TextView) convertView.findViewById(R.id.txt_losses)).setText(c.losses + " losses");

				// The photo URI is looked up through the activity's ContentResolver on every bind.
				Uri uri = c.getPhotoUri(getActivity().getContentResolver());
				// A contact without a photo URI clears the image a recycled cell may still show.
				if (uri != null) {
					((ImageView) convertView.findViewById(R.id.image_contact)).setImageURI(uri);
				} else {
					((ImageView) convertView.findViewById(R.id.image_contact)).setImageDrawable(null);
				}
			}
			return convertView;
		}
	}

}
