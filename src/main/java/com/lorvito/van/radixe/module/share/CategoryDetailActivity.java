/*
 * Shows one category passed in the "category_inf" extra: a header with its icon, name, description
 * and counts, above a paged list of its shares loaded from "/v2/shares". initial wires the views,
 * builds the adapter and skeleton in initialScrollView, fills the header, and loads the first page
 * through refreshShareList, which swipe-to-refresh also calls. Later pages are requested when the
 * NestedScrollView reaches its bottom. That request uses the last loaded share's id as after_id
 * and appends the results to the same list the adapter was built on, while isLoadingMore keeps
 * requests from overlapping. A page of fewer than 20 shares ends paging. Tapping a row opens its
 * detail or file list, and a long press offers copy or report.
 */
package com.lorvito.van.radixe.module.share;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.baseclass.BaseActivity;
import com.lorvito.van.radixe.commonutils.MMaterialDialog;
import com.lorvito.van.radixe.http.OkHttpUtils;
import com.lorvito.van.radixe.http.callback.OkCallBack;
import com.lorvito.van.radixe.http.callback.ResponseCallBack;
import com.lorvito.van.radixe.model.document.CategoryInf;
import com.lorvito.van.radixe.model.document.DocumentHomeInfBean;
import com.lorvito.van.radixe.model.document.ShareInf;
import com.lorvito.van.radixe.model.http.JsonRootBean;
import com.lorvito.van.radixe.model.http.ParameterMap;
import com.lorvito.van.radixe.module.feedback.ReportActivity;
import com.lorvito.van.radixe.module.share.fragment.adapter.ShareListAdapter;
import com.lorvito.van.radixe.module.share.fragment.adapter.ShareMultiItemEntity;
import com.lorvito.van.radixe.overridemodule.IToast;
import com.lorvito.van.radixe.overridemodule.loadmore.CustomLoadMoreView;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ethanhua.skeleton.Skeleton;
import com.ethanhua.skeleton.SkeletonScreen;
import com.google.gson.reflect.TypeToken;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener only for the back button, which initial registers and onClick
 * handles.
 */
public class CategoryDetailActivity extends BaseActivity implements View.OnClickListener {
    private RoundedImageView icon;

    private TextView name;

    private TextView calText;

    private TextView introText;

    private RecyclerView categoryShareRecyclView;

    private ShareListAdapter categoryShareAdapter;

    /**
     * Backing list handed to categoryShareAdapter in initialScrollView. Refresh clears and refills
     * it in place and load-more appends to it, so the adapter sees changes only after a notify
     * call.
     */
    private List<ShareMultiItemEntity> shareMultiItemEntityList = new ArrayList<>();

    private RelativeLayout actionView;

    private TextView barName;

    private TextView nonShare;

    private TextView barSeprate;

    /**
     * Read from the intent before initial runs. When the extra is absent this stays null, and the
     * header fill and the scroll-driven title are skipped.
     */
    private CategoryInf categoryInf;

    private SkeletonScreen skeletonScreen;

    private SwipeRefreshLayout swipeRefreshLayout;


    /**
     * Set just before a next-page request is sent and cleared on the UI thread after its response
     * is handled, so repeated bottom-of-scroll events while a request is pending send nothing.
     */
    private boolean isLoadingMore = false;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_detail);
        // Must be read before initial(), which uses it for the header and the first request.
        categoryInf = (CategoryInf) getIntent().getSerializableExtra("category_inf");
        initial();
        setStatusBarWhite();
    }

    private void initial() {
        icon = findViewById(R.id.category_icon);
        name = findViewById(R.id.category_name);
        calText = findViewById(R.id.cal_text);
        introText = findViewById(R.id.category_intro);
        nonShare = findViewById(R.id.none_shares);
        barName = findViewById(R.id.bar_name);
        barSeprate = findViewById(R.id.bar_seprate);
        swipeRefreshLayout = findViewById(R.id.swip_refresh);
        actionView = findViewById(R.id.action_view);
        NestedScrollView nestedScrollView = findViewById(R.id.nested_scrollview);
        categoryShareRecyclView = findViewById(R.id.share_list);
        findViewById(R.id.back).setOnClickListener(this);
        // The empty-state text starts hidden. hideOrShowNote decides its visibility after the
        // first load.
        nonShare.setVisibility(View.GONE);
        // The separator starts white. The scroll listener switches it to the concrete colour once
        // the content has scrolled.
        barSeprate.setBackgroundColor(getResources().getColor(R.color.white));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshShareList();
            }
        });

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (categoryInf != null) {
                    // The thresholds are in scroll pixels. At scrollY 106 the bar shows the
                    // category name and at 105 it is blank; the separator turns concrete from
                    // scrollY 11.
                    if (scrollY > 105) {
                        barName.setText(categoryInf.category_name);
                    } else {
                        barName.setText("");
                    }
                    if (scrollY > 10) {
                        barSeprate.setBackgroundColor(getResources().getColor(R.color.concrete));
                    } else {
                        barSeprate.setBackgroundColor(getResources().getColor(R.color.white));
                    }
                }
                // 滑到底部时加载下一页
                if (scrollY + nestedScrollView.getMeasuredHeight() == nestedScrollView.getChildAt(0).getMeasuredHeight()) {
                    // The bottom is reached when the scroll offset plus the visible height equals
                    // the content child's height exactly. For example, with an 1800 px viewport
                    // and 3000 px content, this matches only at scrollY 1200.
                    Log.d("scroll", "底部");
                    // A page is requested only while the adapter still has load-more enabled
                    // (loadMoreEnd turns it off) and no earlier page request is pending.
                    if (categoryShareAdapter.isLoadMoreEnable() && !isLoadingMore) {
                        isLoadingMore = true;
                        // The share_id of the last loaded item becomes after_id, the cursor that
                        // the request sends for the next page.
                        ShareInf shareInf = shareMultiItemEntityList.get(shareMultiItemEntityList.size() - 1).shareInf;
                        ParameterMap parameterMap = new ParameterMap() {{
                            put("after_id", String.valueOf(shareInf.share_id));
                            put("category_id", String.valueOf(categoryInf.category_id));
                        }};
                        OkHttpUtils.doGet("/v2/shares?category_id=" + categoryInf.category_id + "&after_id=" + shareInf.share_id, parameterMap
                                , new ResponseCallBack() {
                                    @Override
                                    public void onRe(String jsonData, int responseCode) throws IOException {
                                        // List and adapter updates are posted to the UI thread,
                                        // since the response arrives in a network callback.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Only 2xx codes are parsed. Any other code marks
                                                // the load-more footer as failed through
                                                // loadMoreFail.
                                                if (responseCode < 300 & responseCode >= 200) {
                                                    JsonRootBean<DocumentHomeInfBean> rootBean = OkHttpUtils.gson.fromJson(jsonData,
                                                            new TypeToken<JsonRootBean<DocumentHomeInfBean>>() {
                                                            }.getType());
                                                    // New shares are wrapped as SHARE_ITEM rows and
                                                    // appended. A page of fewer than 20 is taken as the
                                                    // last one: 13 results, for example, are appended
                                                    // and then paging ends. An empty page ends paging
                                                    // without touching the list.
                                                    if (rootBean.data.shares.size() > 0) {
                                                        List<ShareMultiItemEntity> shareMultiItemEntities = new ArrayList<>();
                                                        for (ShareInf shareInf : rootBean.data.shares) {
                                                            ShareMultiItemEntity multiItemEntity = new ShareMultiItemEntity("share", ShareListAdapter.SHARE_ITEM);
                                                            multiItemEntity.shareInf = shareInf;
                                                            shareMultiItemEntities.add(multiItemEntity);
                                                        }
                                                        shareMultiItemEntityList.addAll(shareMultiItemEntities);
                                                        categoryShareAdapter.notifyDataSetChanged();
                                                        if (rootBean.data.shares.size() < 20) {
                                                            categoryShareAdapter.loadMoreEnd(false);
                                                        }
                                                    } else {
                                                        categoryShareAdapter.loadMoreEnd(false);
                                                    }
                                                } else {
                                                    categoryShareAdapter.loadMoreFail();
                                                }
                                                // Cleared after every response, successful or not,
                                                // so the next bottom scroll can request again.
                                                isLoadingMore = false;
                                            }
                                        });

                                    }
                                });
                    }
                }
            }
        });
        initialScrollView();
        if (categoryInf != null) {
            setCategoryInf();
        }
        refreshShareList();
    }

    /**
     * Fills the header from categoryInf and is called only when that is non-null. The action view
     * is shown only for category_id 1.
     */
    private void setCategoryInf() {
        if (categoryInf.category_id == 1) {
            actionView.setVisibility(View.VISIBLE);
        } else {
            actionView.setVisibility(View.GONE);
        }
        Glide.with(this)
                .load(categoryInf.img_url)
                .into(icon);
        name.setText(categoryInf.category_name);
        // An empty description is replaced by a fixed placeholder text. A null one does not equal
        // "" and is passed to setText as it is.
        introText.setText("".equals(categoryInf.category_desc) ? "暂无介绍" : categoryInf.category_desc);
        // With files_count 3 and category_count 5 this builds "3 个文件 · 5 条分享". With files_count 0
        // only the share part remains, without the separator, and with both at zero the text is
        // empty.
        calText.setText((categoryInf.files_count > 0 ? categoryInf.files_count + " 个文件" : "")
                + ((categoryInf.files_count > 0 && categoryInf.category_count > 0) ? " · " : "")
                + (categoryInf.category_count > 0 ? categoryInf.category_count + " 条分享" : ""));
    }

    /**
     * Shows the empty-state text only when the list holds no items. It runs after each first-page
     * load.
     */
    private void hideOrShowNote() {
        if (shareMultiItemEntityList.size() == 0) {
            nonShare.setVisibility(View.VISIBLE);
        } else {
            nonShare.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the first page for the category without after_id and replaces the list contents. It
     * runs at start-up and on each swipe-to-refresh. Only the onOK path of OkCallBack is handled
     * here.
     */
    private void refreshShareList() {
        ParameterMap parameterMap = new ParameterMap() {{
            put("category_id", String.valueOf(categoryInf.category_id));
        }};
        OkHttpUtils.doGet("/v2/shares?category_id=" + categoryInf.category_id, parameterMap
                , new OkCallBack() {
                    @Override
                    public void onOK(String jsonData) throws IOException {
                        JsonRootBean<DocumentHomeInfBean> rootBean = OkHttpUtils.gson.fromJson(jsonData,
                                new TypeToken<JsonRootBean<DocumentHomeInfBean>>() {
                                }.getType());
                        // Parsing happens on the callback thread. Refilling the list, which the
                        // adapter was constructed with, and the adapter and view updates are
                        // posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                shareMultiItemEntityList.clear();
                                for (ShareInf shareInf : rootBean.data.shares) {
                                    ShareMultiItemEntity multiItemEntity = new ShareMultiItemEntity("share", ShareListAdapter.SHARE_ITEM);
                                    multiItemEntity.shareInf = shareInf;
                                    shareMultiItemEntityList.add(multiItemEntity);
                                }
                                categoryShareAdapter.notifyDataSetChanged();
                                // Removes the shimmer placeholder that initialScrollView bound
                                // over the list, now that real rows are present.
                                skeletonScreen.hide();
                                hideOrShowNote();
                                swipeRefreshLayout.setRefreshing(false);
                                // Fewer than 20 results means there is no further page, so
                                // load-more is ended. Otherwise setNewData rebinds the list and
                                // load-more is enabled again, which lets paging resume after a
                                // refresh that follows an earlier end.
                                if (shareMultiItemEntityList.size() < 20) {
                                    categoryShareAdapter.loadMoreEnd(false);
                                } else {
                                    categoryShareAdapter.setNewData(shareMultiItemEntityList);
                                    categoryShareAdapter.setEnableLoadMore(true);
                                }
                            }
                        });
                    }
                });
    }


    /**
     * Creates the adapter over shareMultiItemEntityList and attaches its listeners and the
     * skeleton. It must run before refreshShareList or the scroll listener touches
     * categoryShareAdapter or skeletonScreen.
     */
    private void initialScrollView() {
        categoryShareAdapter = new ShareListAdapter(shareMultiItemEntityList);
        categoryShareAdapter.openLoadAnimation();
        categoryShareAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Only SHARE_ITEM rows react to a tap. Other item types fall through the switch.
                switch (shareMultiItemEntityList.get(position).getItemType()) {
                    case ShareListAdapter.SHARE_ITEM:
                        Intent intent = new Intent(getApplication(), ShareDetailActivity.class);
                        intent.putExtra("shareInf", shareMultiItemEntityList.get(position).shareInf);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        break;
                }
            }
        });
        categoryShareAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                switch (shareMultiItemEntityList.get(position).getItemType()) {
                    case ShareListAdapter.SHARE_ITEM:
                        ShareInf shareInf = shareMultiItemEntityList.get(position).shareInf;
                        // The option order matters: which is 0 for copy and 1 for report, matching
                        // the positions in this array.
                        MMaterialDialog.listDialogNoTileNoContent(CategoryDetailActivity.this, new String[]{"复制", "举报"}, new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                switch (which) {
                                    case 0:
                                        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                        // Only the share's intro text is placed on the clipboard,
                                        // under the label "share".
                                        cm.setPrimaryClip(ClipData.newPlainText("share", shareInf.intro));
                                        IToast.show("已复制所有文字");
                                        break;
                                    case 1:
                                        Intent intent = new Intent(CategoryDetailActivity.this, ReportActivity.class);
                                        intent.putExtra("share_inf", shareInf);
                                        intent.putExtra("feed_back_type", ReportActivity.FEED_BACK_TYPE_SHARE);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                                        break;
                                }
                            }
                        });
                        break;
                }
                // The method returns false for every long press, including one that opened the
                // dialog.
                return false;
            }
        });
        categoryShareAdapter.setLoadMoreView(new CustomLoadMoreView());
        // The adapter's own load-more callback is empty. Paging is driven by the NestedScrollView
        // bottom check in initial.
        categoryShareAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {

            }
        }, categoryShareRecyclView);
        categoryShareAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.files_view:
                        Intent intent = new Intent(getApplication(), FileListActivity.class);
                        intent.putExtra("shareInf", shareMultiItemEntityList.get(position).shareInf);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        break;
                    // Removes the row from the backing list and notifies only that position, so
                    // the adapter animates that row out instead of rebinding every row.
                    case R.id.hide_ad:
                        shareMultiItemEntityList.remove(position);
                        categoryShareAdapter.notifyItemRemoved(position);
                        break;
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        categoryShareRecyclView.setHasFixedSize(true);
        categoryShareRecyclView.setLayoutManager(layoutManager);
        categoryShareRecyclView.setAdapter(categoryShareAdapter);
        categoryShareRecyclView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Glide image requests are paused while the list is dragged or settling and
                // resumed once scrolling goes idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(getApplication()).resumeRequests();
                } else {
                    Glide.with(getApplication()).pauseRequests();
                }
            }
        });
        // Shows four shimmer placeholder rows in place of the list's adapter until
        // refreshShareList calls hide().
        skeletonScreen = Skeleton.bind(categoryShareRecyclView)
                .adapter(categoryShareAdapter)
                .load(R.layout.shimmer_share_item)
                .shimmer(true)
                .count(4)
                .color(R.color.hint_of_red)
                .angle(10)
                .duration(2000)
                .frozen(true)
                .show();
    }

    /**
     * Only the back view is registered with this listener, and it finishes the activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
