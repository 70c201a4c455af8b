package com.selmelia.jalvilio.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * The device's phone book (the contacts provider, {@code content://com.android.contacts}), for the start driver: its
 * phone numbers, a few made-up people each with a mobile number, with their name and number columns.
 */
public class DevicePhoneBook extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor c = new MatrixCursor(new String[] {Phone._ID, Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER});
        String[][] people = {{"陈晓燕", "13912340001"}, {"刘建国", "13912340002"}, {"周敏", "13912340003"}};
        for (int i = 0; i < people.length; i++) {
            c.addRow(new Object[] {i + 1, i + 1, people[i][0], people[i][1]});
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
