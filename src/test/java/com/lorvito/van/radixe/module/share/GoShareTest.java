/*
 * Robolectric tests of the share-publishing screen, GoShareActivity, and the image chooser it
 * opens, run against the `server` object inherited from AppTestCase. Each test signs in a fresh
 * user in setUp, writes files into external storage with file(), and opens the screen with
 * goShare(). Picker, chooser and category results are fed back through receiveResult, as the
 * framework would deliver them. goShare() must run first, because it waits for the config that
 * pick() and the size-limit test read; uploaded() waits until the server holds a file before that
 * file is inspected. SharedData's static fields outlive a test, so setUp resets the ones these
 * tests depend on.
 */
package com.lorvito.van.radixe.module.share;

import static com.lorvito.van.radixe.module.share.ShareDetailTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.lorvito.van.radixe.AppTestCase;
import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.http.OkHttpUtils;
import com.lorvito.van.radixe.http.callback.OkCallBack;
import com.lorvito.van.radixe.model.document.DocumentHomeInfBean;
import com.lorvito.van.radixe.model.document.ImgInf;
import com.lorvito.van.radixe.model.document.ShareInf;
import com.lorvito.van.radixe.model.document.file.FileInf;
import com.lorvito.van.radixe.model.http.JsonRootBean;
import com.lorvito.van.radixe.module.MainActivity;
import com.lorvito.van.radixe.module.common.ImageChooseActivity;
import com.lorvito.van.radixe.module.common.model.ImageList;
import com.lorvito.van.radixe.server.Seed;
import com.lorvito.van.radixe.server.User;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GoShareTest extends AppTestCase {
    /**
     * The application serves the display metrics, permission grants and FileProvider lookups used
     * by the helpers below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private User user;

    @Before
    public void setUp() {
        // The phone number ends in the current user count, padded to four digits, so each setUp
        // signs in a new number: with 12 users it is "13900130012".
        user = signIn("1390013" + String.format("%04d", server.users.size()));
        // MainActivity loads the user (with the nickname) and the display's size first
        user.nick_name = SharedData.userInf.nick_name = "林同学";
        MainActivity.density = app.getResources().getDisplayMetrics().density;
        MainActivity.widthPixels = app.getResources().getDisplayMetrics().widthPixels;
        // Without these grants the screens could not read the files that file() writes under
        // external storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clearing configInf means goShare()'s wait for a non-null config can only end after this
        // test's own load, not one left behind by an earlier test.
        SharedData.albumInfs.clear();
        SharedData.configInf = null;
    }

    /** A file on the test's storage, its age in minutes. */
    private static File file(String path, int minutesOld) throws Exception {
        // The path is relative to external storage, so "Download/x.pdf" ends up in that storage's
        // Download folder.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        // Files.write does not create missing directories, so the parents are made first.
        file.getParentFile().mkdirs();
        // Each file holds its own path as its bytes, so every file's contents differ and later
        // byte comparisons can tell which file came back.
        Files.write(file.toPath(), path.getBytes());
        // The age is set back by minutesOld × 60 000 ms (10 minutes gives 600 000 ms); the chooser
        // sorts by this time, newest first. The long literal keeps the product from overflowing
        // int.
        file.setLastModified(System.currentTimeMillis() - minutesOld * 60_000L);
        return file;
    }

    /** GoShareActivity as the share home's "go share" starts it, the settings loaded. */
    private GoShareActivity goShare() {
        // setup() takes the activity through create, start and resume, so its views exist and its
        // first requests have been sent.
        GoShareActivity share = Robolectric.buildActivity(GoShareActivity.class, new Intent(app, GoShareActivity.class)).setup().get();
        idleUntil(() -> SharedData.configInf != null);
        return share;
    }

    /** "add file", the file picked in the system's picker, which hands over a content Uri. */
    private void pick(GoShareActivity share, File file) {
        share.findViewById(R.id.add_file).performClick();
        // The tap may start the chooser only after queued work runs, so the test idles until an
        // intent is recorded.
        idleUntil(() -> shadowOf(share).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The started intent is a chooser; the real picker intent is wrapped inside it under
        // EXTRA_INTENT.
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT + " */*", picker.getAction() + " " + picker.getType());
        // The authority must match the app's declared FileProvider, or getUriForFile throws; the
        // screen then receives a content Uri rather than a file path.
        Uri uri = FileProvider.getUriForFile(app, "com.lorvito.van.radixe.fileprovider", file);
        shadowOf(share).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The result of the screen started for one, back in the screen that started it. */
    private static void result(Activity from, Activity started) {
        // Passes back the intent that started the screen, with the code and data that screen set,
        // as if it had just finished.
        shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    private static void toast(String text) {
        // Compares only the newest toast, so an older toast with the same text does not count
        // until it is shown again.
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The stored file made of the upload of the file. */
    private static FileInf uploaded(File file) {
        // Files are matched by name alone; the first stored file with that name is returned.
        idleUntil(() -> server.data.files.stream().anyMatch(f -> f.file_name.equals(file.getName())));
        return server.data.files.stream().filter(f -> f.file_name.equals(file.getName())).findFirst().get();
    }

    /** The bytes the server holds at the address. */
    private static byte[] bytes(String url) throws Exception {
        // Uses a plain OkHttpClient, separate from the app's, and try-with-resources closes the
        // response once its body has been read.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().bytes();
        }
    }

    @Test
    public void sharePublishedWithImagesFromAnAlbumAndAFile() throws Exception {
        // a is 10 minutes old and b is 20, so a is newer and sorts ahead of b.
        File a = file("Pictures/课堂笔记/板书1.jpg", 10), b = file("Pictures/课堂笔记/板书2.png", 20);
        file("Pictures/课堂笔记/说明.txt", 5);
        file("DCIM/Camera/IMG_0001.jpg", 30);
        File pdf = file("Download/期末复习提纲.pdf", 1);
        GoShareActivity share = goShare();

        share.findViewById(R.id.add_img).performClick();
        ImageChooseActivity choose = next(share, ImageChooseActivity.class);
        RecyclerView grid = choose.findViewById(R.id.images_recyclerView);
        // Four cells: the camera tile at index 0, then the three image files, newest first.
        idleUntil(() -> grid.getChildCount() == 4);
        choose.findViewById(R.id.album_view).performClick();
        RecyclerView albums = choose.findViewById(R.id.albums_recyclerView);
        // Three albums are listed; index 0 is the all-images entry and index 2 is the folder
        // holding a and b.
        idleUntil(() -> albums.isShown() && albums.getChildCount() == 3);
        assertEquals("全部图片 4张", text(albums.getChildAt(0), R.id.album_name) + " " + text(albums.getChildAt(0), R.id.image_count));
        assertEquals("课堂笔记 2张", text(albums.getChildAt(2), R.id.album_name) + " " + text(albums.getChildAt(2), R.id.image_count));
        albums.getChildAt(2).performClick();
        assertEquals("课堂笔记", text(choose.getWindow().getDecorView(), R.id.album_name));
        // the newest first: a, b; chosen b, then a
        idleUntil(() -> grid.getChildCount() == 2);
        grid.getChildAt(1).performClick();
        idleUntil(() -> "1".equals(text(grid.getChildAt(1), R.id.choose_index)));
        grid.getChildAt(0).performClick();
        idleUntil(() -> "2".equals(text(grid.getChildAt(0), R.id.choose_index)));
        choose.findViewById(R.id.confirm).performClick();
        result(share, choose);
        RecyclerView images = share.findViewById(R.id.images_recyclerView);
        // Two chosen images plus the trailing cell that opens the chooser again.
        idleUntil(() -> images.getChildCount() == 3);

        // the trailing cell opens the chooser again, the images held numbered in their order
        images.getChildAt(2).performClick();
        ImageChooseActivity again = next(share, ImageChooseActivity.class);
        RecyclerView all = again.findViewById(R.id.images_recyclerView);
        idleUntil(() -> all.getChildCount() == 4);
        // In the all-images grid, index 1 is a and index 2 is b. b was chosen first, so it shows
        // "1" and a shows "2".
        assertEquals("2 1", text(all.getChildAt(1), R.id.choose_index) + " " + text(all.getChildAt(2), R.id.choose_index));
        // Index 3 is the unchosen camera-folder image, so its number is not shown.
        assertFalse(all.getChildAt(3).findViewById(R.id.indicate_view).isShown());
        again.findViewById(R.id.back).performClick();
        // Back also returns a result, which is delivered so the share screen is in the state a
        // real back would leave it in.
        result(share, again);

        pick(share, pdf);
        RecyclerView files = share.findViewById(R.id.files_recyclerView);
        idleUntil(() -> files.getChildCount() == 1);
        assertEquals("期末复习提纲.pdf", text(files.getChildAt(0), R.id.file_name));
        share.findViewById(R.id.choose_category).performClick();
        CategoryListActivity categories = next(share, CategoryListActivity.class);
        RecyclerView children = categories.findViewById(R.id.category_child_list);
        idleUntil(() -> children.getChildCount() > 0);
        children.getChildAt(3).performClick();
        result(share, categories);
        assertEquals("大学物理", text(share.getWindow().getDecorView(), R.id.category_name));
        ((EditText) share.findViewById(R.id.share_content)).setText("  期末复习：板书照片和提纲  ");

        // the last upload may not be counted yet, on the main thread: publishing says so until then
        String said;
        // Each pass clears the toasts before clicking, so `said` holds only this click's answer.
        // The loop gives up after 500 passes of at least 10 ms each, roughly five seconds.
        int tries = 0;
        do {
            ShadowToast.reset();
            share.findViewById(R.id.release_share).performClick();
            said = ShadowToast.getTextOfLatestToast();
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        } while ("文件正在上传中".equals(said) && ++tries < 500);
        // The latest toast must be the success text, and the screen must be finishing.
        toast("分享成功");
        assertTrue(share.isFinishing());
        // New shares are appended, so the last one in server data is the one just posted.
        Seed.Share posted = server.data.shares.get(server.data.shares.size() - 1);
        assertEquals("期末复习：板书照片和提纲 4 " + user.id, posted.intro + " " + posted.category_id + " " + posted.user_id);
        assertEquals(List.of(uploaded(pdf).file_id), posted.files);

        // The callback may run on another thread, so the result is passed through an
        // AtomicReference and awaited with idleUntil.
        AtomicReference<List<ShareInf>> mine = new AtomicReference<>();
        OkHttpUtils.doGet("/v2/shares/my", new OkCallBack() {
            @Override
            public void onOK(String json) {
                mine.set(OkHttpUtils.gson.<JsonRootBean<DocumentHomeInfBean>>fromJson(json,
                        new TypeToken<JsonRootBean<DocumentHomeInfBean>>() {}.getType()).data.shares);
            }
        });
        idleUntil(() -> mine.get() != null);
        assertEquals(1, mine.get().size());
        ShareInf served = mine.get().get(0);
        assertEquals("期末复习：板书照片和提纲 大学物理 林同学 期末复习提纲.pdf", served.intro + " " + served.category_name + " "
                + served.nickname + " " + served.file_list.get(0).file_name);
        // The served file_url is fetched as given, and its bytes must equal the original PDF's.
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), bytes(served.file_list.get(0).file_url));
        Set<String> shown = new HashSet<>();
        // The images are compared as a set, so their order does not matter; because each file's
        // bytes are its own path, the set identifies a and b exactly.
        for (ImgInf image : served.img_list) shown.add(new String(bytes(image.img_origin)));
        assertEquals(Set.of(new String(Files.readAllBytes(a.toPath())), new String(Files.readAllBytes(b.toPath()))), shown);
    }

    @Test
    public void cameraTileTakesAPhotoIntoCrazyEImages() throws Exception {
        // The camera tile starts a capture only when this permission is held.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // a photo whose time reads 0 stays after the camera tile
        File old = file("Pictures/IMG_0002.jpg", 1);
        old.setLastModified(0);
        // as GoShareActivity hands over no images
        SharedData.addImageList = new ImageList(new ArrayList<>());
        ImageChooseActivity choose = Robolectric.buildActivity(ImageChooseActivity.class,
                new Intent(app, ImageChooseActivity.class)).setup().get();
        RecyclerView grid = choose.findViewById(R.id.images_recyclerView);
        // Two cells: the camera tile at index 0 and the single photo after it.
        idleUntil(() -> grid.getChildCount() == 2);
        grid.getChildAt(1).performClick();
        idleUntil(() -> "1".equals(text(grid.getChildAt(1), R.id.choose_index)));
        grid.getChildAt(0).performClick();
        idleUntil(() -> shadowOf(choose).peekNextStartedActivity() != null);
        Intent capture = shadowOf(choose).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // EXTRA_OUTPUT is a Uri whose path is the file the camera is told to write.
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "CrazyE/CrazyE_images"), photo.getParentFile());
        // the camera writes the photo
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The data intent is null, because a capture with EXTRA_OUTPUT writes to that file
        // instead. On OK the chooser finishes with its own OK result.
        shadowOf(choose).receiveResult(capture, Activity.RESULT_OK, null);
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // The chosen photo comes first, and the captured photo is appended after it.
        assertEquals(List.of(old.getPath(), photo.getPath()), SharedData.addImageList.addFileInfs.stream().map(f -> f.path).collect(Collectors.toList()));
    }

    @Test
    public void filesRefusedForTypeAndSizeAnotherListedUploadedAndDeleted() throws Exception {
        GoShareActivity share = goShare();
        // A file of an unsupported type is refused at pick time with a toast.
        pick(share, file("Download/课程设计.apk", 1));
        toast("文件类型不支持");
        File big = file("Download/实验录像.zip", 1);
        try (RandomAccessFile grown = new RandomAccessFile(big, "rw")) {
            // One byte past the config's limit. setLength pads the file, so it goes over the limit
            // without writing its contents.
            grown.setLength(SharedData.configInf.filesize_limit + 1);
        }
        pick(share, big);
        toast("文件大小超出限制");
        // Neither refused file was added, so the files panel stays hidden.
        assertFalse(share.findViewById(R.id.files_view).isShown());

        File doc = file("Download/数据结构实验报告.DOCX", 1);
        pick(share, doc);
        RecyclerView files = share.findViewById(R.id.files_recyclerView);
        idleUntil(() -> files.getChildCount() == 1);
        assertEquals("数据结构实验报告.DOCX", text(files.getChildAt(0), R.id.file_name));
        // While a file is listed, the add button stops taking taps.
        assertFalse(share.findViewById(R.id.add_file).isClickable());
        FileInf stored = uploaded(doc);
        assertEquals("docx " + doc.length() + " " + user.id, stored.file_type + " " + stored.file_size + " " + stored.user_id);
        // This stored file_url is relative, so the server's base URL is put in front of it.
        assertArrayEquals(Files.readAllBytes(doc.toPath()), bytes(server.url + stored.file_url));

        // Deleting the only file empties the list, hides the panel and makes "add file" tappable
        // again.
        files.getChildAt(0).findViewById(R.id.delete_file).performClick();
        assertEquals(0, files.getAdapter().getItemCount());
        assertFalse(share.findViewById(R.id.files_view).isShown());
        assertTrue(share.findViewById(R.id.add_file).isClickable());
    }

    @Test
    public void uploadRefusedByTheServerReported() throws Exception {
        GoShareActivity share = goShare();
        // two files of one name: the second's copy replaces the first's before its bytes are sent
        synchronized (server) {
            pick(share, file("Download/作业.txt", 1));
            pick(share, file("Documents/作业.txt", 1));
        }
        // The refused upload is reported with this toast.
        toast("上传失败");
    }

    @Test
    public void publishingRefusedInTheCodesOrder() throws Exception {
        // The nickname is cleared both on the server's user and in the app's shared copy.
        user.nick_name = SharedData.userInf.nick_name = null;
        GoShareActivity share = goShare();
        // Opening the screen without a nickname shows the toast and a dialog at once; the dialog
        // is dismissed so the publish check can raise it again.
        assertEquals("还没有设置昵称哦", ShadowToast.getTextOfLatestToast());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).dismiss();
        // Publishing first checks the nickname, showing the same toast and dialog; confirming a
        // name in the dialog closes it.
        share.findViewById(R.id.release_share).performClick();
        toast("还没有设置昵称哦");
        MaterialDialog nickname = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(nickname.isShowing());
        nickname.getInputEditText().setText("林同学");
        nickname.getActionButton(DialogAction.POSITIVE).performClick();
        idleUntil(() -> !nickname.isShowing());

        // After the nickname come the content check and then the category check, each with its own
        // toast.
        share.findViewById(R.id.release_share).performClick();
        toast("还没有输入内容哦");
        ((EditText) share.findViewById(R.id.share_content)).setText("线代笔记");
        share.findViewById(R.id.release_share).performClick();
        toast("还有分类哈");
        Seed.Share last = server.data.shares.get(server.data.shares.size() - 1);
        share.findViewById(R.id.choose_category).performClick();
        // The category is handed back directly, without running CategoryListActivity, under the
        // "category_inf" extra the screen reads.
        shadowOf(share).receiveResult(shadowOf(share).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("category_inf", server.data.category_groups.get(0).categories.get(1)));
        // With the lock held, the picked file's upload cannot have been counted when publish is
        // tapped, so publishing is refused with the uploading toast.
        synchronized (server) {
            pick(share, file("Download/线代笔记.txt", 1));
            share.findViewById(R.id.release_share).performClick();
            assertEquals("文件正在上传中", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(last, server.data.shares.get(server.data.shares.size() - 1));
    }
}
