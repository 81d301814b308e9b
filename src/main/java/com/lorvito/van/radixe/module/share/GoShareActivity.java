/*
 * Composes and publishes a share: a text intro, a chosen category, and files and images that start
 * uploading as soon as they are picked. Picked items are checked against the server config fetched
 * from /v2/config, added to addFileInfList or addImageInfList, and sent through uploadFile, which
 * records a finished item by adding it to addFileInfUploadOK on the UI thread. releaseShare
 * publishes only when both lists are contained in addFileInfUploadOK, posting the intro, the
 * category id and the collected file ids to /v2/shares. The image list ends with an empty
 * placeholder entry that opens the image chooser.
 */
package com.lorvito.van.radixe.module.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.baseclass.BaseActivity;
import com.lorvito.van.radixe.commonutils.FileUtils;
import com.lorvito.van.radixe.commonutils.MMaterialDialog;
import com.lorvito.van.radixe.commonutils.PermissionUtils;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.http.OkHttpUtils;
import com.lorvito.van.radixe.http.callback.OkCallBack;
import com.lorvito.van.radixe.http.callback.ResponseCallBack;
import com.lorvito.van.radixe.model.config.ConfigInf;
import com.lorvito.van.radixe.model.document.CategoryInf;
import com.lorvito.van.radixe.model.document.file.FileInf;
import com.lorvito.van.radixe.model.document.upload.UploadHeaderInfRoot;
import com.lorvito.van.radixe.model.http.JsonRootBean;
import com.lorvito.van.radixe.model.http.ParameterMap;
import com.lorvito.van.radixe.module.common.ImageChooseActivity;
import com.lorvito.van.radixe.module.common.model.ImageList;
import com.lorvito.van.radixe.module.share.adapter.AddFileAdapter;
import com.lorvito.van.radixe.module.share.model.AddFileInf;
import com.lorvito.van.radixe.overridemodule.IToast;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GoShareActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout addFile, addImg;
    private RelativeLayout addMoreFile;

    private LinearLayout files_view;

    private RecyclerView imagesRecycleView, filesRecycleView;

    private ImageView addFileImage;
    private ImageView addImageImage;

    private TextView addFileText;
    private TextView addImageText;

    private EditText shareIntro;

    /**
     * onActivityResult switches on these request codes, so all four must stay distinct.
     */
    public static final int CHOOSE_CATEGORY = 2;

    public static final int CHOOSE_IMAGES_REQUEST_CODE = 3;

    private TextView categoryName;
    private RoundedImageView categoryIcon;
    private RelativeLayout indicateView;

    private static final int CHOOSE_IMAGE_REQUEST_CODE = 0;
    private static final int CHOOSE_FILE_REQUEST_CODE = 1;

    private AddFileAdapter addFileAdapter;
    private AddFileAdapter addImageAdapter;

    /**
     * Entries shown in the file list; each one is a picked file.
     */
    private List<AddFileInf> addFileInfList = new ArrayList<>();
    /**
     * Entries shown in the image grid; the last entry is kept as an empty AddFileInf placeholder,
     * added in initialAddImageRecycleView and added again whenever the list is rebuilt.
     */
    private List<AddFileInf> addImageInfList = new ArrayList<>();

    /**
     * Holds the items whose three-step upload finished, plus empty entries. releaseShare checks
     * both lists against it and takes file ids from entries with a non-null fileInf.
     */
    private List<AddFileInf> addFileInfUploadOK = new ArrayList<>();

    private RelativeLayout releaseShare;

    /**
     * Null until a category comes back from CategoryListActivity; releaseShare refuses to publish
     * without it.
     */
    private CategoryInf chooseCategoryInf;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_go_share);

        initial();

        setStatusBarWhite();
    }

    private void initial() {
        addFile = findViewById(R.id.add_file);
        addImg = findViewById(R.id.add_img);
        addMoreFile = findViewById(R.id.add_more_file);

        addFileImage = findViewById(R.id.add_file_image);
        addImageImage = findViewById(R.id.add_img_image);
        addFileText = findViewById(R.id.add_file_text);
        addImageText = findViewById(R.id.add_img_text);

        shareIntro = findViewById(R.id.share_content);

        categoryName = findViewById(R.id.category_name);
        categoryIcon = findViewById(R.id.category_icon);

        indicateView = findViewById(R.id.indicate_view);

        imagesRecycleView = findViewById(R.id.images_recyclerView);

        files_view = findViewById(R.id.files_view);
        filesRecycleView = findViewById(R.id.files_recyclerView);

        findViewById(R.id.choose_category).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        releaseShare = findViewById(R.id.release_share);
        releaseShare.setOnClickListener(this);

        addFile.setOnClickListener(this);
        addImg.setOnClickListener(this);
        addMoreFile.setOnClickListener(this);

        indicateView.setVisibility(View.GONE);

        // Seeded with an empty entry, the same kind as the image grid's placeholder, because
        // releaseShare requires every image-list entry, placeholder included, to be contained here
        // under AddFileInf equality.
        addFileInfUploadOK.add(new AddFileInf());

        // Runs before the adapters exist, while both lists are empty, so the page starts with the
        // file section hidden and both add buttons enabled.
        isShouldHideView();
        initialAddFileRecycleView();
        initialAddImageRecycleView();

        // isFileLegal needs this config. Until it arrives, every picked file is rejected and the
        // fetch is started again.
        getConfigInf();

        isSetedNickName();
    }

    private void getConfigInf() {
        OkHttpUtils.doGet("/v2/config", new OkCallBack() {
            @Override
            public void onOK(String result) throws IOException {
                // The parsed data replaces SharedData.configInf, whose filesize_limit and
                // upload_filetype are read by isFileLegal.
                JsonRootBean<ConfigInf> configInfJsonRootBean = OkHttpUtils.gson.fromJson(result, new TypeToken<JsonRootBean<ConfigInf>>() {
                }.getType());
                SharedData.configInf = configInfJsonRootBean.data;
            }
        });
    }

    private void isSetedNickName() {
        // Null and empty nick names both count as unset. The dialog lets the user set one, and
        // releaseShare repeats this check before publishing.
        if (SharedData.userInf.nick_name == null || "".equals(SharedData.userInf.nick_name)) {
            IToast.show("还没有设置昵称哦");
            MMaterialDialog.setNickName(this);
        }
    }

    private void isShouldHideView() {
        // With no files, the file section is hidden and the add-file button stays active with the
        // dark icon. Once a file exists, the section shows and this button is disabled; further
        // files come through add_more_file, which onClick routes to the same chooser.
        if (addFileInfList.isEmpty()) {
            files_view.setVisibility(View.GONE);
            addFile.setClickable(true);
            addFileImage.setImageResource(R.drawable.file_dark);
            addFileText.setTextColor(getResources().getColor(R.color.bunker));
        } else {
            files_view.setVisibility(View.VISIBLE);
            addFile.setClickable(false);
            addFileImage.setImageResource(R.drawable.file);
            addFileText.setTextColor(getResources().getColor(R.color.stack));
        }

        // 图片列表末尾始终有一个添加占位项
        if (addImageInfList.size() < 2) {
            // A size below 2 means the grid holds at most the placeholder. For example,
            // [placeholder] has size 1, so the grid is hidden and the add-image button takes the
            // taps; with [A, placeholder] the grid shows and the button is disabled.
            imagesRecycleView.setVisibility(View.GONE);
            addImg.setClickable(true);
            addImageImage.setImageResource(R.drawable.img_dark);
            addImageText.setTextColor(getResources().getColor(R.color.bunker));
        } else {
            imagesRecycleView.setVisibility(View.VISIBLE);
            addImg.setClickable(false);
            addImageImage.setImageResource(R.drawable.img);
            addImageText.setTextColor(getResources().getColor(R.color.stack));
        }
    }

    private void initialAddImageRecycleView() {
        // The placeholder goes in before the adapter is built, so the grid's last cell is the add
        // cell from the start.
        addImageInfList.add(new AddFileInf());

        addImageAdapter = new AddFileAdapter(R.layout.add_image_item, addImageInfList, false);

        addImageAdapter.closeLoadAnimation();

        addImageAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.delete_image) {
                    // The item is read before remove(position) shifts the list, so the same object
                    // is dropped from addFileInfUploadOK and its file id is not sent by
                    // releaseShare.
                    addFileInfUploadOK.remove(addImageInfList.get(position));
                    addImageInfList.remove(position);
                    isShouldHideView();
                    addImageAdapter.notifyItemRemoved(position);
                }
            }
        });

        addImageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the last cell, the placeholder, opens the image chooser; taps on picked
                // images do nothing here.
                if (position == adapter.getData().size() - 1) {
                    chooseImg();
                }
            }
        });

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);

        imagesRecycleView.setNestedScrollingEnabled(false);
        imagesRecycleView.setItemViewCacheSize(9);
        imagesRecycleView.setDrawingCacheEnabled(true);
        imagesRecycleView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        imagesRecycleView.setLayoutManager(gridLayoutManager);
        imagesRecycleView.setAdapter(addImageAdapter);
    }

    private void initialAddFileRecycleView() {
        addFileAdapter = new AddFileAdapter(R.layout.share_file_item, addFileInfList, true);

        addFileAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.delete_file) {
                    // Same order as the image delete: take the item, drop it from
                    // addFileInfUploadOK, then from the list. The whole list is redrawn
                    // afterwards.
                    addFileInfUploadOK.remove(addFileInfList.get(position));
                    addFileInfList.remove(position);
                    isShouldHideView();
                    addFileAdapter.notifyDataSetChanged();
                }
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        filesRecycleView.setNestedScrollingEnabled(false);
        filesRecycleView.setItemViewCacheSize(9);
        filesRecycleView.setDrawingCacheEnabled(true);
        filesRecycleView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        filesRecycleView.setLayoutManager(linearLayoutManager);
        filesRecycleView.setAdapter(addFileAdapter);
    }

    private void chooseFile() {
        PermissionUtils.getStoragePermission(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void onClick(List<String> permissionsGranted) {
                // Asks for any MIME type, limited to openable content, offered through a chooser.
                // If no app can handle it, a toast is shown instead.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);

                try {
                    startActivityForResult(Intent.createChooser(intent, "选择文件"),
                            CHOOSE_FILE_REQUEST_CODE);
                } catch (ActivityNotFoundException e) {
                    IToast.show("没有文件管理器");
                }
            }
        });
    }

    private void chooseImg() {
        PermissionUtils.getStoragePermission(this, new PermissionUtils.PermissionCallback() {
            @Override
            public void onClick(List<String> permissionsGranted) {
                // The current picks, without the trailing placeholder, reach ImageChooseActivity
                // through SharedData.addImageList; for example, [A, B, placeholder] passes [A, B].
                // The result comes back in the same field and is read under
                // CHOOSE_IMAGES_REQUEST_CODE.
                if(addImageInfList.size()>1){
                    SharedData.addImageList = new ImageList(addImageInfList.subList(0, addImageInfList.size() - 1));
                } else {
                    SharedData.addImageList = new ImageList(new ArrayList<AddFileInf>());
                }

                startActivityForResult(new Intent(GoShareActivity.this, ImageChooseActivity.class), CHOOSE_IMAGES_REQUEST_CODE);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
    }

    private boolean isFileLegal(AddFileInf addFileInf) {
        // Checks run in the order config, size, limit, type, and the first failure shows its toast
        // and returns false. With a filesize_limit of 100, size 0 fails, size 100 goes on to the
        // type check, and size 101 fails.
        if (SharedData.configInf != null) {
            if (addFileInf.size > 0) {
                if (addFileInf.size <= SharedData.configInf.filesize_limit) {
                    if (SharedData.configInf.upload_filetype.contains(addFileInf.type)) {
                        return true;
                    } else {
                        IToast.show("文件类型不支持");
                    }
                } else {
                    IToast.show("文件大小超出限制");
                }
            } else {
                IToast.show("选择文件出错");
            }
        } else {
            // Without config the file is rejected, and a new fetch starts so that a later pick can
            // pass.
            getConfigInf();
            IToast.show("获取配置中...");
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Cancelled results and results without data are ignored; super is called in every case.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                switch (requestCode) {
                    case CHOOSE_IMAGE_REQUEST_CODE:
                        // A single picked image is built from its content URI, inserted before the
                        // placeholder and, if legal, uploaded at once.
                        AddFileInf addImgInf = FileUtils.getAddFileInf(this, data.getData());
                        Log.d("addImgInf", addImgInf.toString());
                        if (isFileLegal(addImgInf)) {
                            addImageInfList.add(addImageInfList.size() - 1, addImgInf);
                            // The new item sits at size - 2: [A, placeholder] becomes [A, B,
                            // placeholder], which has size 3, so index 1 is notified.
                            addImageAdapter.notifyItemInserted(addImageInfList.size() - 2);
                            isShouldHideView();

                            uploadFile(addImgInf);
                        }

                        break;

                    case CHOOSE_FILE_REQUEST_CODE:
                        // Picked files go to the end of the file list and start uploading right
                        // away; releaseShare waits until each one is in addFileInfUploadOK.
                        AddFileInf addFileInf = FileUtils.getAddFileInf(this, data.getData());
                        Log.d("addFileInf", addFileInf.toString());
                        if (isFileLegal(addFileInf)) {
                            addFileInfList.add(addFileInf);
                            addFileAdapter.notifyDataSetChanged();
                            isShouldHideView();

                            uploadFile(addFileInf);
                        }

                        break;

                    case CHOOSE_CATEGORY:
                        // The category's name and icon are shown, and the object is kept for the
                        // category_id that releaseShare sends.
                        chooseCategoryInf = (CategoryInf) data.getSerializableExtra("category_inf");
                        categoryName.setText(chooseCategoryInf.category_name);
                        Glide.with(this).load(chooseCategoryInf.img_url).into(categoryIcon);
                        break;

                    case CHOOSE_IMAGES_REQUEST_CODE:

                        if(SharedData.addImageList != null){
                            // 当前已添加的图片
                            List<AddFileInf> origAddImageList = new ArrayList<>(addImageInfList);
                            // 新选择的图片
                            List<AddFileInf> willUpLoadImageList = new ArrayList<>(SharedData.addImageList.addFileInfs);

                            // 之前已添加且仍被选中的图片，无需重新上传
                            origAddImageList.retainAll(SharedData.addImageList.addFileInfs);

                            // After this, SharedData.addImageList.addFileInfs holds only the newly
                            // chosen images, and the loop below uploads just those.
                            SharedData.addImageList.addFileInfs.removeAll(origAddImageList);
                            // addImageInfList now holds the entries that were not kept in the new
                            // selection, and those are dropped from addFileInfUploadOK next.
                            addImageInfList.removeAll(origAddImageList);
                            // 不再上传
                            addFileInfUploadOK.removeAll(addImageInfList);
                            // 添加占位
                            addFileInfUploadOK.add(new AddFileInf());

                            // Rebuilt from the full selection plus a new placeholder. For example,
                            // with [A, B, placeholder] and a selection of [B, C], A leaves
                            // addFileInfUploadOK, B keeps its finished upload, and only C is
                            // uploaded.
                            addImageInfList.clear();
                            addImageInfList.addAll(willUpLoadImageList);
                            addImageInfList.add(new AddFileInf());

                            addImageAdapter.notifyDataSetChanged();
                            isShouldHideView();
                            // Each upload runs on its own; releaseShare stays blocked until each
                            // of them has been added to addFileInfUploadOK.
                            for(AddFileInf addFileInf1 : SharedData.addImageList.addFileInfs){
                                uploadFile(addFileInf1);
                            }
                        }

                        break;
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void chooseCategory() {
        Intent intent = new Intent(this, CategoryListActivity.class);
        // The "type" extra sets CategoryListActivity's mode. Its answer arrives in
        // onActivityResult under CHOOSE_CATEGORY, with the CategoryInf in the "category_inf"
        // extra.
        intent.putExtra("type", CategoryListActivity.CHOOSE_CATEGORY);

        startActivityForResult(intent, CHOOSE_CATEGORY);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.choose_category:
                chooseCategory();
                break;

            case R.id.add_file:
            case R.id.add_more_file:
                chooseFile();
                break;

            case R.id.add_img:
                chooseImg();
                break;

            case R.id.release_share:
                releaseShare();
        }
    }

    private void releaseShare() {
        if (SharedData.userInf.nick_name == null || "".equals(SharedData.userInf.nick_name)) {
            IToast.show("还没有设置昵称哦");
            MMaterialDialog.setNickName(this);
        } else {
            // The button is disabled for the whole attempt, and each path that does not finish the
            // activity enables it again.
            releaseShare.setClickable(false);
            final String intro = shareIntro.getText().toString().trim();

            if (intro.length() != 0) {
                if (chooseCategoryInf != null) {
                    // Publishing waits until every file and image entry, placeholder included, is
                    // in addFileInfUploadOK. An item still uploading, or one whose upload failed,
                    // keeps this branch closed until that item is deleted.
                    if (addFileInfUploadOK.containsAll(addFileInfList) && addFileInfUploadOK.containsAll(addImageInfList)) {
                        indicateView.setVisibility(View.VISIBLE);

                        final List<Integer> uploadFileIds = new ArrayList<>();

                        // 收集已上传文件的id
                        for (AddFileInf addFileInf : addFileInfUploadOK) {
                            // Empty entries have no fileInf and add no id. For example, uploads
                            // with ids 12 and 15 send "files" as the JSON array [12,15].
                            if (addFileInf.fileInf != null) {
                                uploadFileIds.add(addFileInf.fileInf.file_id);
                            }
                        }

                        // 发布分享
                        OkHttpUtils.doPost("/v2/shares", new ParameterMap() {{
                                    put("intro", intro);
                                    put("category_id", String.valueOf(chooseCategoryInf.category_id));

                                    put("files", OkHttpUtils.gson.toJson(uploadFileIds));
                                }},
                                new ResponseCallBack() {
                                    @Override
                                    public void onRe(String result, final int responseCode) {
                                        // The answer is handled on the UI thread because it
                                        // touches views and may finish the activity; only a 2xx
                                        // code counts as success.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (responseCode >= 200 && responseCode < 300) {
                                                    IToast.show("分享成功");
                                                    finish();
                                                } else {
                                                    releaseShare.setClickable(true);

                                                    IToast.show("分享失败");

                                                    indicateView.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                    }
                                });
                    } else {
                        IToast.show("文件正在上传中");
                        releaseShare.setClickable(true);
                    }
                } else {
                    releaseShare.setClickable(true);
                    IToast.show("还有分类哈");
                }
            } else {
                releaseShare.setClickable(true);
                IToast.show("还没有输入内容哦");
            }
        }
    }

    /**
     * Three requests in order: register name, type and size to get an upload url, headers and key;
     * send the file bytes to that url; post the key to /v2/filesCheck to get the stored FileInf. A
     * non-2xx answer at any step ends the upload with a toast; the item stays un-uploaded.
     */
    private void uploadFile(final AddFileInf addFileInf) {
        OkHttpUtils.doPost("/v2/files", new ParameterMap() {{
                    put("file_name", addFileInf.fileName);
                    put("file_type", addFileInf.type);
                    put("file_size", String.valueOf(addFileInf.size));
                }},
                new ResponseCallBack() {
                    @Override
                    public void onRe(String result, int responseCode) throws IOException {
                        // Step one: the answer carries the upload url, the headers to send and the
                        // key used by the later check.
                        if (responseCode >= 200 && responseCode < 300) {
                            JsonRootBean<UploadHeaderInfRoot> rootBean = OkHttpUtils.gson.fromJson(result, new TypeToken<JsonRootBean<UploadHeaderInfRoot>>() {
                            }.getType());

                            final UploadHeaderInfRoot uploadHeaderInfRoot = rootBean.data;

                            // The local path stored in the AddFileInf is read as the upload body.
                            File fileTemp = new File(addFileInf.path);

                            OkHttpUtils.doUploadFile(uploadHeaderInfRoot.url,
                                    fileTemp,
                                    uploadHeaderInfRoot.header,
                                    new ResponseCallBack() {
                                        @Override
                                        public void onRe(String result, int responseCode) throws IOException {
                                            if (responseCode >= 200 && responseCode < 300) {
                                                // 上传后检验
                                                OkHttpUtils.doPost("/v2/filesCheck", new ParameterMap() {{
                                                            // The key from step one ties this check to the
                                                            // stored object.
                                                            put("key", uploadHeaderInfRoot.key);
                                                        }},
                                                        new ResponseCallBack() {
                                                            @Override
                                                            public void onRe(String result, int responseCode) throws IOException {
                                                                if (responseCode >= 200 && responseCode < 300) {

                                                                    JsonRootBean<FileInf> rootBean = OkHttpUtils.gson.fromJson(result, new TypeToken<JsonRootBean<FileInf>>() {
                                                                    }.getType());
                                                                    // isOk and fileInf are set on the AddFileInf object
                                                                    // itself, so the entry already held in a list
                                                                    // carries the new file id.
                                                                    addFileInf.isOk = true;

                                                                    addFileInf.fileInf = rootBean.data;

                                                                    // Only items still selected are counted. An item
                                                                    // removed while its upload ran is updated but never
                                                                    // added to addFileInfUploadOK. The lists change on the
                                                                    // UI thread, where they are rebuilt and checked, and not
                                                                    // from two uploads' threads at once.
                                                                    runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            if (addFileInfList.contains(addFileInf)) {
                                                                                Log.d("FileIndex", addFileInfList.indexOf(addFileInf) + "");
                                                                                // Adding the entry to addFileInfUploadOK is what
                                                                                // lets releaseShare go ahead for this item.
                                                                                addFileInfList.set(addFileInfList.indexOf(addFileInf), addFileInf);
                                                                                addFileInfUploadOK.add(addFileInf);
                                                                            }

                                                                            if (addImageInfList.contains(addFileInf)) {
                                                                                Log.d("FileIndex", addImageInfList.indexOf(addFileInf) + "");
                                                                                addImageInfList.set(addImageInfList.indexOf(addFileInf), addFileInf);
                                                                                addFileInfUploadOK.add(addFileInf);
                                                                            }
                                                                        }
                                                                    });
                                                                } else {
                                                                    // A failed check leaves isOk unset and the item
                                                                    // outside addFileInfUploadOK.
                                                                    IToast.show("上传失败");
                                                                }
                                                            }
                                                        });

                                            } else {
                                                IToast.show("上传失败");
                                            }
                                        }
                                    });
                        } else {
                            IToast.show("上传失败");
                        }
                    }
                });
    }
}
