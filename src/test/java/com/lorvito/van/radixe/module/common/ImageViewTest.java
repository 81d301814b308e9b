/*
 * Drives ImageViewActivity with images from the server replacement. The tests page through the
 * images, wait for each page's progress ring to hide, and use the long-press dialog to load the
 * original, save it to storage and share it. open builds the activity from an intent, findPage and
 * progress reach into the current fragment's view, and choose picks a dialog row by its title.
 * Each check waits with idleUntil because the loads finish on other threads.
 */
package com.lorvito.van.radixe.module.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.lorvito.van.radixe.AppTestCase;
import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.model.document.ImgInf;
import com.lorvito.van.radixe.overridemodule.progressbar.CircleProgressView;
import com.lorvito.van.radixe.server.ImageApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ImageViewTest extends AppTestCase {

    /** Each test's images come from the server: no Glide (and cache) of an earlier test. */
    @Before
    public void freshGlide() {
        Glide.tearDown();
    }

    /** Opens the viewer as the share screens do: the share's images and the one tapped. */
    private static ImageViewActivity open(int index, ImgInf... images) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class)
                .putExtra("image_list", new ArrayList<>(Arrays.asList(images)))
                .putExtra("image_index", index);
        return Robolectric.buildActivity(ImageViewActivity.class, intent).setup().get();
    }

    /** The shown page's view (the pager's adapter hands out the activity's fragments). */
    private static View findPage(ViewPager pager) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    private static CircleProgressView progress(View page) {
        return page.findViewById(R.id.progressBar);
    }

    /** Long-presses the image and picks an entry of the dialog. */
    private static void choose(View page, String entry) {
        page.findViewById(R.id.image_view).performLongClick();
        // The latest dialog is the one that the long press just opened: a MaterialDialog that
        // lists its entries in a RecyclerView.
        RecyclerView list = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // Idling lets the RecyclerView lay out its rows; until then it can have no children to
        // search.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            // Compares the full text of the library's title view in each row.
            if (((TextView) item.findViewById(com.afollestad.materialdialogs.R.id.md_title)).getText().toString().equals(entry)) {
                item.performClick();
                return;
            }
        }
        // Reached only when no laid-out row carries that title.
        throw new AssertionError("no entry " + entry);
    }

    @Test
    public void swipesThroughTheImagesAndTapGoesBack() {
        ImageViewActivity activity = open(1, ImageApi.imgInf(server, "library"),
                ImageApi.imgInf(server, "canteen"), ImageApi.imgInf(server, "playground"));
        TextView index = activity.findViewById(R.id.page_index_text);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Opened at index 1, while the label counts from one, hence "2 of 3".
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2 of 3", index.getText().toString());
        pager.setCurrentItem(2);
        assertEquals("3 of 3", index.getText().toString());
        pager.setCurrentItem(0);
        assertEquals("1 of 3", index.getText().toString());
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        // Pages 1 and 2 remain built after the move to page 0. The wait ends only when the rings
        // on all three pages are GONE.
        idleUntil(() -> progress(adapter.getItem(1).getView()).getVisibility() == View.GONE
                && progress(adapter.getItem(2).getView()).getVisibility() == View.GONE
                && progress(findPage(pager)).getVisibility() == View.GONE);
        // A tap on the image finishes the viewer.
        findPage(pager).findViewById(R.id.image_view).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingImageSaysItFailed() {
        ImageViewActivity activity = open(0, ImageApi.imgInf(server, "nowhere"));
        // Waits for the load-failure toast, after which the ring must be hidden too.
        idleUntil(() -> "图片加载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, progress(findPage(activity.findViewById(R.id.viewpager))).getVisibility());
    }

    @Test
    public void longPressShowsOriginalSavesAndShares() {
        // Storage permissions for the save entry, which writes to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImageViewActivity activity = open(0, ImageApi.imgInf(server, "canteen"));
        View page = findPage(activity.findViewById(R.id.viewpager));
        // The first load must finish before the dialog entries act on the page.
        idleUntil(() -> progress(page).getVisibility() == View.GONE);

        choose(page, "查看原图");
        // Choosing the original shows the ring again at once, and it ends at 100 when that load
        // completes.
        assertEquals(View.VISIBLE, progress(page).getVisibility());
        idleUntil(() -> progress(page).getVisibility() == View.GONE);
        assertEquals(100, progress(page).getProgress());

        choose(page, "保存图片到手机");
        // Waits for the toast that names the folder, then checks that exactly one file arrived in
        // it.
        idleUntil(() -> "保存至 /CrazyE/CrazyE_images".equals(ShadowToast.getTextOfLatestToast()));
        File[] saved = new File(Environment.getExternalStorageDirectory(), "CrazyE/CrazyE_images").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("\\d{14}\\.png"));
        BitmapFactory.Options origin = new BitmapFactory.Options();
        origin.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), origin);
        // Only the bounds are decoded, which is enough to check the saved image's width of 960.
        assertEquals(960, origin.outWidth);

        choose(page, "分享图片给好友");
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Sharing starts a chooser that carries the actual send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a FileProvider content URI under the app's authority, not a file path.
        assertTrue(uri.toString(), uri.toString().startsWith("content://com.lorvito.van.radixe.fileprovider/"));
    }
}
