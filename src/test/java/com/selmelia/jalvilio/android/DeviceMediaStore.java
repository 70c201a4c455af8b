package com.selmelia.jalvilio.android;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;

/**
 * The device's media store (the provider of {@code content://media}) over the pictures and clips on its SD card, for
 * the start driver: the rows of images and videos with the columns an album reads, no thumbnails (a device makes
 * them on demand), the scan of a file (MediaStore.scanFile, which the framework asks when an app hands a camera app a
 * file: output) and a row's file opened for the camera app to write.
 */
public class DeviceMediaStore extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[] {"images_media", "video_media"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, _display_name TEXT,"
                    + " mime_type TEXT, _size INTEGER, bucket_id TEXT, bucket_display_name TEXT, date_added INTEGER,"
                    + " date_modified INTEGER)");
        }
        db.execSQL("CREATE TABLE images_thumbnails (_id INTEGER PRIMARY KEY, image_id INTEGER, _data TEXT)");
        return true;
    }

    /** A plain picture of that colour, as a JPEG file in the folder, with its row */
    void picture(File dir, String name, int color) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        try (OutputStream o = new FileOutputStream(f)) {
            picture(color).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        scan(f);
    }

    static Bitmap picture(int color) {
        Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** The row of a picture or clip on the SD card (added, or brought up to date), as the media scanner keeps it */
    private Uri scan(File f) {
        boolean video = f.getName().endsWith(".mp4");
        String table = video ? "video_media" : "images_media";
        ContentValues v = new ContentValues();
        v.put("_data", f.getAbsolutePath());
        v.put("_display_name", f.getName());
        v.put("mime_type", video ? "video/mp4" : "image/jpeg");
        v.put("_size", f.length());
        v.put("bucket_id", String.valueOf(f.getParent().toLowerCase(Locale.ROOT).hashCode()));
        v.put("bucket_display_name", f.getParentFile().getName());
        v.put("date_added", f.lastModified() / 1000);
        v.put("date_modified", f.lastModified() / 1000);
        String[] path = {f.getAbsolutePath()};
        if (db.update(table, v, "_data=?", path) == 0) {
            db.insert(table, null, v);
        }
        long id = DatabaseUtils.longForQuery(db, "SELECT _id FROM " + table + " WHERE _data=?", path);
        return Uri.parse("content://media/external/" + (video ? "video" : "images") + "/media/" + id);
    }

    /** The table of content://media/external/(images|video)/(media|thumbnails)[/id] */
    private static String table(Uri uri) {
        List<String> p = uri.getPathSegments();
        return p.get(1) + "_" + p.get(2);
    }

    /** The selection, narrowed to the row a URI with an id names */
    private static String where(Uri uri, String selection) {
        return uri.getPathSegments().size() > 3 ? DatabaseUtils.concatenateWhere(selection, "_id=?") : selection;
    }

    private static String[] args(Uri uri, String[] args) {
        return uri.getPathSegments().size() > 3
                ? DatabaseUtils.appendSelectionArgs(args, new String[] {String.valueOf(ContentUris.parseId(uri))}) : args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        if ("scan_file".equals(method)) {
            out.putParcelable(Intent.EXTRA_STREAM, scan(new File(arg)));
        }
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor c = query(uri, new String[] {"_data"}, null, null, null)) {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
    }
}
