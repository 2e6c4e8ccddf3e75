/*
 * Serves the media store's image query from a static list of JPEGs that the test writes into the
 * camera folder, so photo pickers find them under Robolectric. install registers the provider
 * under the media store authority and empties the list. It must run before takePhoto, or photos
 * added by earlier tests stay listed. query filters that list by path and gives each row its list
 * position as both id and date.
 */
package com.norrorix.education.store.courseedit;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The phone's media store as the photo pickers read it (MediaStore.Images.Media: _data, mime_type,
 * date_added), over photos the test puts in the camera folder. Robolectric has no media provider.
 */
public class Gallery extends ContentProvider {
    /**
     * Static, so it outlives any one provider instance and carries over to any test that skips
     * install.
     */
    private static final List<File> photos = new ArrayList<>();

    /** Registers the media store and empties it. */
    public static void install() {
        photos.clear();
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
    }

    /** A small JPEG photo in DCIM/Camera, known to the media store. */
    public static File takePhoto(String name, int color) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        // A color of 0 gives red, so a caller cannot ask for a fully transparent photo.
        bitmap.eraseColor(color == 0 ? Color.RED : color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        photos.add(file);
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_ADDED});
        // the pickers ask for jpeg/png rows whose path is like the last argument ("%dir%")
        String like = args != null && args.length > 0 ? args[args.length - 1].replace("%", "") : "";
        for (int i = 0; i < photos.size(); i++) {
            String path = photos.get(i).getPath();
            // With no arguments, like is empty and every photo matches. The mime type is always
            // jpeg, whatever the selection asks for.
            if (path.contains(like)) {
                // Id and date_added are both the 1-based position, so a photo taken later sorts as
                // newer: the third photo gets 3 for both.
                cursor.addRow(new Object[]{i + 1, path, "image/jpeg", i + 1});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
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
