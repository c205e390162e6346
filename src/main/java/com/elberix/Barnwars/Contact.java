/*
 * Holds one contact's stored fields: ids, name, phone, email, address-book lookup key, a send-type
 * code and a win/loss tally. The fields are public and are set either by the full constructor or
 * directly. getPhotoUri resolves the lookup key through the contacts provider and caches the photo
 * URI in the instance.
 */
package com.elberix.Barnwars;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.ContactsContract;

public class Contact {
    private static String TAG = "CvSjava";
    public String id;
    public String name;
    public String number;
    public String email;
    public String lookup;
    public int sendType;
    public int wins, losses;
    private Uri photoUri;

    /**
     * Codes for sendType; ContactDialog stores SEND_UNKNOWN for both new and updated contacts.
     */
    public static final int SEND_UNKNOWN = -1;
    public static final int SEND_SMS = 0;
    public static final int SEND_EMAIL = 1;
    public static final int SEND_SHARE = 2;
    public static final int SEND_REPROCESS = 3;

    Contact() {
    }

    Contact(String id_, String name_, String number_, String email_, String lookup_, int send_type, int w, int l) {
        id = id_;
        name = name_;
        number = number_;
        email = email_;
        lookup = lookup_;
        sendType = send_type;
        wins = w;
        losses = l;
    }

    /**
     * Only a successful result is cached, so a failed resolution is retried on the next call. No
     * match from lookupContact, or any exception along the way, returns null.
     */
    public Uri getPhotoUri(ContentResolver resolver) {
        if (photoUri != null) return photoUri;
        Uri lookupUri;
        try {
            lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookup);
            Barnwars.log("lookupUri = " + lookupUri.toString());
            Uri contactUri = ContactsContract.Contacts.lookupContact(resolver, lookupUri);
            if (contactUri != null) {
                Barnwars.log("contactUri = " + contactUri.toString());
                // The photo path is the contact URI with the Photo content directory ("photo")
                // appended.
                photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
                Barnwars.log("photoUri = " + photoUri.toString());
                return photoUri;
            }
        } catch (Exception e) {};

        return null;
    }
}
