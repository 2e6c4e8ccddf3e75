/*
 * Exercises the photo picker from two callers: the profile's avatar, which ends on
 * UserClipActivity, and switch type 0, which ends on ImageCropActivity. setUp installs the Gallery
 * helper, points the app's file root at external storage and takes one photo, sea.jpg, before any
 * screen starts. Both tests go through pickThePhoto, then check the file that was written and that
 * the picker screens finished.
 */
package com.norrorix.education.store.a.img;

import static com.norrorix.education.store.courseedit.Screens.rowOf;
import static com.norrorix.education.store.support.Host.next;
import static com.norrorix.education.store.support.Host.tap;
import static com.norrorix.education.store.support.Host.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.user.UserAmendActivity;
import com.norrorix.education.store.courseedit.Gallery;
import com.norrorix.education.store.courseedit.Screens;
import com.norrorix.education.store.courseedit.Teacher;
import com.norrorix.education.store.utils.PathUtils;
import com.norrorix.education.store.utils.file.BitmapFileSaver;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Picking a photo from the phone's folders; the picker routes it by the caller's switch type. */
@RunWith(RobolectricTestRunner.class)
public class ImagePickTest {

    @Before
    public void setUp() throws Exception {
        Gallery.install();
        // where the start screen puts the app's files
        PathUtils.setParentPath(RuntimeEnvironment.getApplication(), Environment.getExternalStorageDirectory() + File.separator);
        Gallery.takePhoto("sea.jpg", 0);
    }

    /** The folders (after the take-photo entry), the camera folder's photos, one photo tapped. */
    private static void pickThePhoto(ImageCategoryActivity category) {
        RecyclerView folders = category.findViewById(R.id.recycler_view);
        // Two rows means the take-photo entry plus the one folder holding sea.jpg; waiting for
        // that count keeps the tap from landing before the folder scan has filled the adapter.
        waitUntil("the folders", () -> folders.getAdapter() != null && folders.getAdapter().getItemCount() == 2);
        tap(rowOf(folders, "Camera"));
        ImageShowActivity photos = next(category, ImageShowActivity.class);
        // item_view exists only once the photo grid is bound, so finding it means the one photo
        // can be tapped.
        waitUntil("the photos", () -> photos.findViewById(R.id.item_view) != null);
        tap(photos.findViewById(R.id.item_view));
    }

    @Test
    public void avatarIsClippedToASquareAndHandedToTheProfile() throws Exception {
        Teacher.make("吴老师").login();
        UserAmendActivity profile = Screens.start(UserAmendActivity.class, UserAmendActivity::start);
        tap(profile.findViewById(R.id.head_view));
        ImageCategoryActivity category = next(profile, ImageCategoryActivity.class);
        pickThePhoto(category);
        // The clip screen is started by the photo grid, reached through
        // ImageShowActivity.getInstance(), not by the profile; which screen comes next depends on
        // who first opened the picker.
        UserClipActivity clip = next(ImageShowActivity.getInstance(), UserClipActivity.class);
        waitUntil("the photo in the clip frame", () -> clip.findViewById(R.id.operate_view).getVisibility() == View.VISIBLE);

        tap(clip.findViewById(R.id.operate_view));
        // The clip screen finishes once the clip is saved, so waiting on that lets the reads below
        // see the written file.
        waitUntil("clipped", clip::isFinishing);
        File avatar = new File(BitmapFileSaver.getInstance().getImageDir(profile) + "headimage.png");
        // The saved avatar is 300 pixels wide, and the profile shows a 300 by 300 bitmap whatever
        // the source photo's shape.
        assertEquals(300, BitmapFactory.decodeFile(avatar.getPath()).getWidth());
        Bitmap shown = ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.user_img)).getDrawable()).getBitmap();
        assertEquals(300, shown.getWidth());
        assertEquals(300, shown.getHeight());
        assertTrue("the pickers closed", category.isFinishing());
    }

    @Test
    public void freeCropSavesTheCutIntoTheAttachmentsAndClosesThePickers() {
        // Started directly with switch type 0, the route that ends on ImageCropActivity rather
        // than the clip screen.
        ImageCategoryActivity category = Screens.start(ImageCategoryActivity.class, a -> ImageCategoryActivity.start(a, 0));
        pickThePhoto(category);
        ImageCropActivity crop = next(ImageShowActivity.getInstance(), ImageCropActivity.class);
        File dir = new File(PathUtils.getAttachPath(crop));
        // Counts what the attachment folder holds already, zero when it does not exist yet, so the
        // check below needs exactly one new file.
        int before = dir.exists() ? dir.list().length : 0;
        // close_view is the control that saves the cut on this screen; the file count rising by
        // one shows it was written.
        tap(crop.findViewById(R.id.close_view));
        waitUntil("cropped", crop::isFinishing);
        assertEquals(before + 1, dir.list().length);
        assertNotNull(BitmapFactory.decodeFile(dir.listFiles()[0].getPath()));
        assertTrue(category.isFinishing());
    }
}
