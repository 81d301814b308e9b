/*
 * Lets the user pick images from a scan of chosen external-storage folders, or take a new photo,
 * and hands the picks back through SharedData.addImageList. onCreate seeds the selection from the
 * previous SharedData.addImageList, sets up the grid and album adapters, then runs initialImages
 * on a worker thread. That scan walks each matching top-level folder through readImages and swaps
 * the results into SharedData.albumInfs and imageInfs on the UI thread. Picking an album replaces
 * imageInfs with that album's images, and tapping a grid cell toggles it in imageChooseList.
 * Confirm, or a successful photo capture, wraps imageChooseList in a new ImageList and finishes
 * with RESULT_OK.
 */
package com.lorvito.van.radixe.module.common;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.baseclass.BaseActivity;
import com.lorvito.van.radixe.commonutils.FileUtils;
import com.lorvito.van.radixe.commonutils.PermissionUtils;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.module.MainActivity;
import com.lorvito.van.radixe.module.common.adapters.AlbumListAdapter;
import com.lorvito.van.radixe.module.common.adapters.ImageListAdapter;
import com.lorvito.van.radixe.module.common.model.AlbumInf;
import com.lorvito.van.radixe.module.common.model.ImageList;
import com.lorvito.van.radixe.module.share.model.AddFileInf;
import com.lorvito.van.radixe.overridemodule.IToast;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ImageChooseActivity extends BaseActivity implements View.OnClickListener {


    private RecyclerView imagelistView;
    private RecyclerView albumlistView;
    private AlbumListAdapter albumListAdapter;
    /**
     * Built from imageInfs and imageChooseList; the code changes those lists and then calls
     * notifyDataSetChanged to redraw the grid.
     */
    ImageListAdapter imageListAdapter;
    /**
     * Images of the album now shown in the grid; initial(), initialImages and the album click
     * handler replace its contents with clear and addAll, and the list itself is never reassigned.
     */
    List<AddFileInf> imageInfs = new ArrayList<>();
    /**
     * Images the user has selected, in tap order after any carried-over ones; this is the list
     * that confirm and the camera result publish.
     */
    List<AddFileInf> imageChooseList = new ArrayList<>();
    private TranslateAnimation showAnimation;
    private TranslateAnimation hideAnimation;
    private TextView albumName;
    private Intent intent;

    /**
     * The all-images album, refilled on each scan and put at index 0 of SharedData.albumInfs,
     * which the album click handler relies on when it treats position 0 as the all view.
     */
    private AlbumInf albumInf = new AlbumInf();

    /**
     * Request code passed to startActivityForResult for the camera and matched again in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_TAKE_PICTURE = 0;
    /**
     * True while the album panel is open; hideOrshowAlbumView and the album click handler keep it
     * in step with the slide animations and the arrow rotation.
     */
    private boolean isAlbumViewShow = false;
    private ImageView albumArrow;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_choose);
        intent = getIntent();
        // A selection from an earlier visit is carried over, so those images show as chosen again;
        // when addImageList is null the selection starts empty.
        if (SharedData.addImageList!=null){
            imageChooseList.addAll(SharedData.addImageList.addFileInfs);
            Log.d("files",imageChooseList.toString());
        }

        initial();
        setStatusBarWhite();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Full path the camera is told to write to; set just before the capture intent starts and read
     * in onActivityResult, which shows an error toast if it is still null.
     */
    String cameraPhotoPath;

    private void initial() {

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        imagelistView = findViewById(R.id.images_recyclerView);
        albumlistView = findViewById(R.id.albums_recyclerView);
        findViewById(R.id.album_view).setOnClickListener(this);
        albumArrow = findViewById(R.id.album_arrow);
        albumName = findViewById(R.id.album_name);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);

        // The album panel starts hidden; showAnimation makes it visible when it starts, and
        // hideAnimation hides it again when it ends.
        albumlistView.setVisibility(View.GONE);

        // onRefresh runs on the UI thread, so this rescan runs on a worker thread of its own, as
        // in initial() below; each scan fills lists of its own, so it may overlap another.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Thread() {
                    @Override
                    public void run() {
                        initialImages();
                    }
                }.start();
            }
        });

        // The adapters must exist before the scan thread starts below, since the scan's UI-thread
        // step calls notifyDataSetChanged on both of them.
        initialImageListView();
        initialAlbumListView();
        initialtractions();
        Thread thread = new Thread() {
            @Override
            public void run() {
                initialImages();
            }
        };

        // With no albums cached from an earlier scan, the spinner shows until the scan ends.
        // Otherwise index 0, the all album of the last scan, is shown at once, and a fresh scan
        // still runs to pick up changed files.
        if (SharedData.albumInfs.size() <= 0) {
            swipeRefreshLayout.setRefreshing(true);
            thread.start();
        } else {
            imageInfs.clear();
            imageInfs.addAll(SharedData.albumInfs.get(0).imageChooseInfList);
            // initial() runs from onCreate on the UI thread, so this runnable runs right away
            // rather than being queued.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageListAdapter.notifyDataSetChanged();
                    albumListAdapter.notifyDataSetChanged();
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
            thread.start();
        }
    }

    /**
     * Rebuilds SharedData.albumInfs in place, on the UI thread, because albumListAdapter holds that
     * same list instance; assigning a new list would leave the adapter showing the old one.
     */
    public void initialImages() {
        // Label shown for the all album in the album list.
        albumInf.name = "全部图片";

        List<AddFileInf> tempImageInfAllList = new ArrayList<>();
        List<AlbumInf> tempAlbumInfList = new ArrayList<>();

        // Placeholder entry shown as the camera tile at the top of the list
        AddFileInf camera = new AddFileInf();
        // The path "camera" names no real file; this entry goes into the all list only, never into
        // an album.
        camera.lastModified = 0L;
        camera.path = "camera";
        tempImageInfAllList.add(camera);


        // Only these top-level folders are scanned: the name must equal one of the list's words, so
        // "DCIM" passes and a folder named "Down" does not.
        FileFilter fileFilter = file -> Arrays.asList("Pictures tencent CrazyE Download DCIM sina Telegram com.ruguoapp.jike".split(" ")).contains(file.getName()) ? true : false;

        // Root of shared external storage; only its direct children are tested against the name
        // filter above.
        File rootFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath());

        File[] files = rootFile.listFiles(fileFilter);

        for (File albFile : files) {
            // Only folders are scanned; a plain file whose name matches the filter is skipped.
            if (rootFile.exists() && albFile.isDirectory()) {
                readImages(albFile, tempImageInfAllList, tempAlbumInfList);
            }
        }

        // Both lists are ordered by the natural ordering of AddFileInf and AlbumInf, so the album
        // order is set before the all album is put in front.
        Collections.sort(tempImageInfAllList);
        Collections.sort(tempAlbumInfList);

        // albumInf is a field reused on every scan; each scan gives the "all" album a new list, and
        // the lists the adapters show change only here on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharedData.albumInfs.clear();
                SharedData.albumInfs.addAll(tempAlbumInfList);
                albumInf.imageChooseInfList = tempImageInfAllList;
                SharedData.albumInfs.add(0, albumInf);

                imageInfs.clear();
                imageInfs.addAll(tempImageInfAllList);
                imageListAdapter.notifyDataSetChanged();
                albumListAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }


    private void readImages(File file, List<AddFileInf> tempImageInfAllList, List<AlbumInf> tempAlbumInfList) {

        // Keeps entries whose text after the last dot, in lower case, occurs in the list string;
        // for "IMG_1.JPG" the tail is "jpg", which is found.
        FileFilter imageFilter = f -> "img jpg png jpeg bmp gif".contains(f.getName().substring(f.getName().lastIndexOf(".")+1).toLowerCase())?true:false;

        if (file.exists() && file != null) {
            File[] listFiles = file.listFiles();
            // listFiles gives null when the folder cannot be read; such a folder adds nothing.
            if (listFiles == null) {
                return;
            }

            // Files sitting directly in the top folder join only the all list, while each
            // non-hidden subfolder becomes an album of its own.
            for (File files : listFiles) {
                if (files.isFile() && files.exists()) {
                    try {
                        // For these files the type reported by FileUtils, not the file name,
                        // decides whether the file counts as an image; a file it fails on is
                        // logged and skipped.
                        AddFileInf file1 = FileUtils.getAddFileInfFromFile(this, files);
                        if ("img jpg png jpeg bmp gif".contains(file1.type))
                            tempImageInfAllList.add(file1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (files.isDirectory() && !files.getName().startsWith(".")) {
                    // This local album shadows the field of the same name, so the all album is not
                    // touched here.
                    AlbumInf albumInf = new AlbumInf();
                    albumInf.name = files.getName();
                    List<AddFileInf> imgChLst = new ArrayList<>();
                    File[] fileList = files.listFiles(imageFilter);
                    if (fileList == null) {
                        continue;
                    }
                    for (File imgFile : fileList) {
                        if (imgFile.isFile() && imgFile.exists()) {
                            try {
                                AddFileInf addFileInf = FileUtils.getAddFileInfFromFile(this, imgFile);
                                // Each image goes into both the all list and this album's list.
                                tempImageInfAllList.add(addFileInf);
                                imgChLst.add(addFileInf);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Albums with no images are left out of the album list, for example a
                    // subfolder holding only text files.
                    if (imgChLst.size()>0){
                        Collections.sort(imgChLst);
                        albumInf.imageChooseInfList = imgChLst;
                        tempAlbumInfList.add(albumInf);
                    }

                }
            }
        }
    }

    private void initialImageListView() {
        imageListAdapter = new ImageListAdapter(R.layout.image_choose_item, imageInfs, imageChooseList);
        imageListAdapter.openLoadAnimation();
        imageListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Position 0 is the camera tile only while the all album is shown; in any other
                // album it is a normal image.
                if (position<=0&&imageListAdapter.isAlbumAll){
                    PermissionUtils.getCameraPermission(ImageChooseActivity.this, permissions -> {
                        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The photo goes to CrazyE/CrazyE_images under external storage, named by
                        // the current time in milliseconds plus ".jpg".
                        String fileName = "/"+System.currentTimeMillis()+".jpg";
                        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/CrazyE/CrazyE_images"+fileName);
                        cameraPhotoPath = dir.getPath();
                        // EXTRA_OUTPUT asks the camera app to write the full image to that file,
                        // which onActivityResult then reads back through cameraPhotoPath.
                        Uri uri = Uri.fromFile(dir);
                        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(takePhotoIntent, REQUEST_CODE_TAKE_PICTURE);
                    });


                } else {
                    // Any other tap toggles the image in imageChooseList, with contains and remove
                    // matching through AddFileInf's equals; the whole grid is then redrawn.
                    AddFileInf addFileInf = imageInfs.get(position);
                    if (imageChooseList.contains(addFileInf)){
                        imageChooseList.remove(addFileInf);
                        imageListAdapter.notifyDataSetChanged();
                    }else {
                        imageChooseList.add(addFileInf);
                        imageListAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        // Four images per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);

        imagelistView.setHasFixedSize(true);
        imagelistView.setItemViewCacheSize(20);
        imagelistView.setDrawingCacheEnabled(true);
        imagelistView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        imagelistView.setLayoutManager(gridLayoutManager);
        imagelistView.setAdapter(imageListAdapter);
    }

    private void initialAlbumListView() {
        albumListAdapter = new AlbumListAdapter(R.layout.album_item, SharedData.albumInfs);
        albumListAdapter.openLoadAnimation();
        albumListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Position 0 is the all album, where the camera tile applies; both adapters get
                // the same flag, and the grid adapter's flag is the one the item click checks.
                if (position>0) {
                    imageListAdapter.isAlbumAll = false;
                    albumListAdapter.isAlbumAll = false;
                } else {
                    imageListAdapter.isAlbumAll = true;
                    albumListAdapter.isAlbumAll = true;
                }
                // The album is read from SharedData.albumInfs, the same list the album adapter
                // shows, so the clicked position maps straight to it.
                AlbumInf album = SharedData.albumInfs.get(position);
                    // The click already runs on the UI thread, so this runnable runs at once; it
                    // swaps the grid to this album, closes the panel the way hideOrshowAlbumView
                    // does, and scrolls back to the top.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            albumName.setText(album.name);
                            imageInfs.clear();
                            imageInfs.addAll(album.imageChooseInfList);
                            imageListAdapter.notifyDataSetChanged();
                            albumlistView.startAnimation(hideAnimation);
                            albumArrow.animate().rotation(0);
                            isAlbumViewShow = false;
                            imagelistView.smoothScrollToPosition(0);
                        }
                    });
            }

        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        albumlistView.setLayoutManager(linearLayoutManager);
        albumlistView.setAdapter(albumListAdapter);
    }

    private void initialtractions() {
        // Slides the panel over 500 ms from -251 times MainActivity.density pixels to 0, so with a
        // density of 2 it starts 502 pixels above its place, and it makes the panel visible as the
        // slide starts.
        showAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, MainActivity.density * -251f,
                Animation.ABSOLUTE, 0);
        showAnimation.setDuration(500);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                albumlistView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The reverse slide, from 0 up to the same offset; the panel is set GONE only at the end,
        // so it stays visible while it moves.
        hideAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, MainActivity.density * -251f);
        hideAnimation.setDuration(500);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                albumlistView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        albumlistView.startAnimation(hideAnimation);

    }

    /**
     * Opening slides the panel down and turns the arrow to 180 degrees; closing slides it up and
     * turns the arrow back to 0.
     */
    private void hideOrshowAlbumView() {
        if (isAlbumViewShow) {
            albumlistView.startAnimation(hideAnimation);
            albumArrow.animate().rotation(0);
            isAlbumViewShow = false;
        } else {
            albumlistView.startAnimation(showAnimation);
            albumArrow.animate().rotation(180);
            isAlbumViewShow = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture counts; a cancelled camera leaves the screen and the selection
        // unchanged.
        if (resultCode==RESULT_OK&&requestCode==REQUEST_CODE_TAKE_PICTURE){
            if (cameraPhotoPath!=null){
                File file = new File(cameraPhotoPath);
                AddFileInf addFileInf = FileUtils.getAddFileInfFromFile(this,file);
                // The new photo is added to the selection, and unlike a tap this also confirms it:
                // the list is published and the screen closes with RESULT_OK.
                imageChooseList.add(addFileInf);
                SharedData.addImageList = new ImageList(imageChooseList);
                // The launching intent is passed back unchanged as the result data; the picks
                // themselves travel through SharedData.addImageList.
                setResult(RESULT_OK,intent);
                finish();
            }else {
                IToast.show("遇到了一点问题");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Leaving by back sets no result, so the caller gets RESULT_CANCELED and
                // SharedData.addImageList keeps its old value.
                finish();
                break;
            case R.id.confirm:
                SharedData.addImageList = new ImageList(imageChooseList);
                setResult(RESULT_OK,intent);
                finish();
                break;
            case R.id.album_view:
                hideOrshowAlbumView();
                break;
        }
    }
}
