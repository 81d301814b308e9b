package com.lorvito.van.radixe.module.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvito.van.radixe.AppTestCase;
import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.commonutils.FileUtils;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.module.MainActivity;
import com.lorvito.van.radixe.module.common.ImageChooseActivity;
import com.lorvito.van.radixe.module.common.model.ImageList;
import com.lorvito.van.radixe.module.share.model.AddFileInf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GoShareTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        signIn("13900130001");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // MainActivity sets them from the display, before the share screens
        MainActivity.density = app.getResources().getDisplayMetrics().density;
        MainActivity.widthPixels = app.getResources().getDisplayMetrics().widthPixels;
        SharedData.albumInfs.clear();
    }

    /** A file on the test's storage, its age in minutes. */
    private static File image(String path, int minutesOld) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), path.getBytes());
        file.setLastModified(System.currentTimeMillis() - minutesOld * 60_000L);
        return file;
    }

    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void twoImagesPickedFromAnAlbumAfterTheEarlierOne() throws Exception {
        File earlier = image("DCIM/Camera/IMG_0001.jpg", 30);
        File a = image("Pictures/课堂笔记/板书1.JPG", 10);
        File b = image("Pictures/课堂笔记/板书2.png", 20);
        image("Pictures/课堂笔记/说明.txt", 5);
        // GoShareActivity hands over the images it holds already
        List<AddFileInf> held = new ArrayList<>();
        held.add(FileUtils.getAddFileInfFromFile(app, earlier));
        SharedData.addImageList = new ImageList(held);
        ImageChooseActivity choose = Robolectric.buildActivity(ImageChooseActivity.class,
                new Intent(app, ImageChooseActivity.class)).setup().get();
        RecyclerView grid = choose.findViewById(R.id.images_recyclerView);
        // the camera tile first, then the newest first; the earlier choice numbered
        idleUntil(() -> grid.getChildCount() == 4);
        assertEquals("1", text(grid, 3, R.id.choose_index));
        assertTrue(grid.getChildAt(3).findViewById(R.id.indicate_view).isShown());

        choose.findViewById(R.id.album_view).performClick();
        RecyclerView albums = choose.findViewById(R.id.albums_recyclerView);
        idleUntil(() -> albums.isShown() && albums.getChildCount() == 3);
        assertEquals("全部图片", text(albums, 0, R.id.album_name));
        assertEquals("2张", text(albums, 2, R.id.image_count));
        albums.getChildAt(2).performClick();
        assertEquals("课堂笔记", ((TextView) choose.findViewById(R.id.album_name)).getText().toString());
        idleUntil(() -> grid.getChildCount() == 2);
        grid.getChildAt(1).performClick();
        idleUntil(() -> "2".equals(text(grid, 1, R.id.choose_index)));
        grid.getChildAt(0).performClick();
        idleUntil(() -> "3".equals(text(grid, 0, R.id.choose_index)));

        choose.findViewById(R.id.confirm).performClick();
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertEquals(List.of(earlier.getPath(), b.getPath(), a.getPath()),
                SharedData.addImageList.addFileInfs.stream().map(f -> f.path).collect(Collectors.toList()));
    }

    @Test
    public void cameraTileTakesAPhotoIntoCrazyEImages() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        image("Pictures/IMG_0002.jpg", 1);
        SharedData.addImageList = new ImageList(new ArrayList<>());
        ImageChooseActivity choose = Robolectric.buildActivity(ImageChooseActivity.class,
                new Intent(app, ImageChooseActivity.class)).setup().get();
        RecyclerView grid = choose.findViewById(R.id.images_recyclerView);
        idleUntil(() -> grid.getChildCount() == 2);
        grid.getChildAt(0).performClick();
        idleUntil(() -> shadowOf(choose).peekNextStartedActivityForResult() != null);
        Intent capture = shadowOf(choose).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "CrazyE/CrazyE_images"), photo.getParentFile());
        // the camera writes the photo
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(choose).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertEquals(List.of(photo.getPath()), SharedData.addImageList.addFileInfs.stream().map(f -> f.path).collect(Collectors.toList()));
        assertEquals(3, SharedData.addImageList.addFileInfs.get(0).size);
    }
}
