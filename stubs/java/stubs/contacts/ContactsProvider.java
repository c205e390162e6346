/*
 * Stand-in for the phone's contacts provider (ContactsContract, authority com.android.contacts),
 * backed by an in-memory SQLite database. It answers the queries the app makes: the contact list
 * (with any selection, such as the name GLOB), one contact by id or by lookup key, and the phones
 * and emails of a lookup key. Contacts and their phones and emails are added with insert().
 * Registered by the start launcher and the tests, not by the manifest.
 */
package stubs.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

public class ContactsProvider extends ContentProvider {
	private static final int CONTACTS = 1, CONTACT_ID = 2, CONTACT_LOOKUP = 3, PHONES = 4, EMAILS = 5, DATA = 6;
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String a = ContactsContract.AUTHORITY;
		matcher.addURI(a, "contacts", CONTACTS);
		matcher.addURI(a, "contacts/#", CONTACT_ID);
		matcher.addURI(a, "contacts/lookup/*", CONTACT_LOOKUP);
		matcher.addURI(a, "contacts/lookup/*/#", CONTACT_LOOKUP);
		matcher.addURI(a, "data/phones", PHONES);
		matcher.addURI(a, "data/emails", EMAILS);
		matcher.addURI(a, "data", DATA);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, lookup TEXT, mimetype TEXT, data1 TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (matcher.match(uri)) {
		case CONTACTS:
			qb.setTables("contacts");
			break;
		case CONTACT_ID:
			qb.setTables("contacts");
			qb.appendWhere("_id = " + ContentUris.parseId(uri));
			break;
		case CONTACT_LOOKUP:
			qb.setTables("contacts");
			qb.appendWhere("lookup = ");
			qb.appendWhereEscapeString(uri.getPathSegments().get(2));
			break;
		case PHONES:
			qb.setTables("data");
			qb.appendWhere("mimetype = ");
			qb.appendWhereEscapeString(Phone.CONTENT_ITEM_TYPE);
			break;
		case EMAILS:
			qb.setTables("data");
			qb.appendWhere("mimetype = ");
			qb.appendWhereEscapeString(Email.CONTENT_ITEM_TYPE);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	/**
	 * contacts takes display_name (and an optional lookup key, else one is made); data takes
	 * raw_contact_id (the contact's id), mimetype and data1.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		switch (matcher.match(uri)) {
		case CONTACTS:
			if (!row.containsKey(Contacts.LOOKUP_KEY)) {
				row.put(Contacts.LOOKUP_KEY, "lookup-" + row.getAsString(Contacts.DISPLAY_NAME));
			}
			return ContentUris.withAppendedId(Contacts.CONTENT_URI, db.insert("contacts", null, row));
		case DATA:
			long contact = row.getAsLong(Data.RAW_CONTACT_ID);
			row.remove(Data.RAW_CONTACT_ID);
			row.put("contact_id", contact);
			Cursor c = db.rawQuery("SELECT lookup FROM contacts WHERE _id = ?", new String[] { "" + contact });
			c.moveToFirst();
			row.put(Data.LOOKUP_KEY, c.getString(0));
			c.close();
			return ContentUris.withAppendedId(Data.CONTENT_URI, db.insert("data", null, row));
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
