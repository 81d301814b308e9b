/*
 * Shows one shared post handed in through the launching intent, with its text, upvote state, image
 * grid, file preview rows and a paged list of comments, and lets the user upvote, post a comment
 * and act on each comment. onCreate reads the ShareInf extra, then initial binds views and
 * listeners, fills the header through initialShare, builds the comment adapter over commentInfList
 * and fetches the first comment page with getComments. Later pages load when the NestedScrollView
 * reaches its bottom, using the last loaded comment id as an after_id cursor. Pull-to-refresh
 * re-fetches both the share and the first page. Network callbacks arrive off the UI thread, so
 * every view or list change is posted back through runOnUiThread.
 */
package com.lorvito.van.radixe.module.share;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.baseclass.BaseActivity;
import com.lorvito.van.radixe.commonutils.CommonMethod;
import com.lorvito.van.radixe.commonutils.MMaterialDialog;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.http.OkHttpUtils;
import com.lorvito.van.radixe.http.callback.OkCallBack;
import com.lorvito.van.radixe.http.callback.ResponseCallBack;
import com.lorvito.van.radixe.model.document.CommentInf;
import com.lorvito.van.radixe.model.document.Comments;
import com.lorvito.van.radixe.model.document.ShareInf;
import com.lorvito.van.radixe.model.http.JsonRootBean;
import com.lorvito.van.radixe.model.http.ParameterMap;
import com.lorvito.van.radixe.module.common.ImageViewActivity;
import com.lorvito.van.radixe.module.feedback.ReportActivity;
import com.lorvito.van.radixe.module.share.adapter.CommentListAdapter;
import com.lorvito.van.radixe.module.share.fragment.adapter.ImagesDisAdapter;
import com.lorvito.van.radixe.overridemodule.IToast;
import com.lorvito.van.radixe.overridemodule.loadmore.CustomLoadMoreView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Acts as the click listener for the back, upvote, files and send views, and as the TextWatcher
 * that enables or disables the send button.
 */
public class ShareDetailActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * The share on screen; refresh replaces it with the server copy, and the upvote callbacks
     * change its upvoted flag and count in place.
     */
    private ShareInf shareInf;
    private TextView upVoteCount;
    private ImageView upVoteIcon;
    private LinearLayout filesView, fileView1, fileView2;
    private ImageView fileImage1, fileImage2;
    private TextView fileName1, fileName2,commentSend;
    private RelativeLayout viewMoreFiles;
    private EditText commentEditText;
    private NestedScrollView nestedScrollView;
    private RecyclerView commentRecycleView,imagesRecycleView;
    /**
     * The same list object is handed to commentListAdapter, so the activity and the adapter read
     * one shared list, and its last element supplies the paging cursor.
     */
    private List<CommentInf> commentInfList = new ArrayList<>();
    private CommentListAdapter commentListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * comment() only posts while this holds -1; any other value ends in an error toast.
     */
    private int replyCommentId=-1;
    /**
     * Keeps the scroll listener from starting a second page request while one is in flight, since
     * the bottom position can be reported many times in a row.
     */
    private boolean isLoadingMore = false;
    private TextView noneCommentNotice;
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_detail);
        // The caller must put a Serializable ShareInf under the key "shareInf"; onClick forwards
        // it to FileListActivity under the same key.
        shareInf = (ShareInf) getIntent().getSerializableExtra("shareInf");
        initial();
        setStatusBarWhite();
    }


    /**
     * Fills the author, time and intro header from shareInf, looks up and stores the views, wires
     * all listeners, then starts the first comment load.
     */
    private void initial() {
        ((TextView) findViewById(R.id.nickname)).setText(shareInf.nickname);
        ((TextView) findViewById(R.id.time_created)).setText(CommonMethod.dateTranFromSecond(shareInf.time_created));
        ((TextView) findViewById(R.id.intro)).setText(shareInf.intro);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.upVote_view).setOnClickListener(this);
        nestedScrollView = findViewById(R.id.nested_scrollview);
        filesView = findViewById(R.id.files_view);
        fileView1 = findViewById(R.id.file_view_1);
        fileView2 = findViewById(R.id.file_view_2);
        fileName1 = findViewById(R.id.file_name_1);
        fileName2 = findViewById(R.id.file_name_2);
        viewMoreFiles = findViewById(R.id.view_more_file);
        fileImage1 = findViewById(R.id.file_image_1);
        fileImage2 = findViewById(R.id.file_image_2);
        upVoteCount = findViewById(R.id.upVote_dis);
        upVoteIcon = findViewById(R.id.upVote_icon);
        swipeRefreshLayout = findViewById(R.id.swip_refresh);
        commentEditText = findViewById(R.id.comment_edittext);
        commentSend = findViewById(R.id.comment_send);
        commentRecycleView = findViewById(R.id.comment_recyclerview);
        noneCommentNotice = findViewById(R.id.none_comment_notice);
        imagesRecycleView = findViewById(R.id.images_view);
        filesView.setOnClickListener(this);
        // Every edit runs afterTextChanged, which keeps the send button's clickable state and
        // colour in step with the text.
        commentEditText.addTextChangedListener(this);
        commentSend.setOnClickListener(this);
        // Pull-to-refresh reloads both the share and the first comment page through refresh().
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // Comment paging is driven from this scroll listener, not from the adapter's load-more
        // callback, whose body is empty.
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // 判断滑动到底部
                if ((scrollY + v.getMeasuredHeight()) == v.getChildAt(0).getMeasuredHeight()) {
                    Log.d("scroll", "底部");
                    // Load-more is enabled only after getComments receives a full first page of at
                    // least 20 comments, and is switched off by loadMoreEnd once a short or empty
                    // page arrives.
                    if(commentListAdapter.isLoadMoreEnable() && !isLoadingMore){
                        isLoadingMore=true;
                        // The cursor is the id of the last comment shown; for example, if the last
                        // row has comment_id 57, the request asks for after_id=57.
                        final CommentInf commentInf = commentInfList.get(commentInfList.size()-1);
                        ParameterMap params = new ParameterMap(){
                        {
                            // The same share_id and after_id are also placed in the query string
                            // on the next request line.
                            put("after_id", String.valueOf(commentInf.comment_id));
                            put("share_id", String.valueOf(shareInf.share_id));
                        }
                        };
                        // ResponseCallBack reports the HTTP code, so a failed page can be marked
                        // with loadMoreFail instead of being parsed.
                        OkHttpUtils.doGet("/v2/comments?share_id=" + shareInf.share_id+"&after_id="+commentInf.comment_id, params, new ResponseCallBack() {
                            @Override
                            public void onRe(String jsonData, int code) throws IOException {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only codes 200 through 299 count as success.
                                        if (code < 300 && code >= 200) {
                                            JsonRootBean<Comments> jsonRootBean =  OkHttpUtils.gson.fromJson(jsonData, new TypeToken<JsonRootBean<Comments>>() {
                                            }.getType());
                                            // A page is appended to the list and load-more stays
                                            // open only when it holds 20 entries; for example, 13
                                            // returned comments are appended and then loadMoreEnd
                                            // stops further paging.
                                            if(jsonRootBean.data.comments.size()>0){
                                                commentListAdapter.addData(jsonRootBean.data.comments);
                                                commentListAdapter.loadMoreComplete();
                                                if(jsonRootBean.data.comments.size()<20){
                                                    commentListAdapter.loadMoreEnd(false);
                                                }
                                            }else {
                                                // An empty page means nothing is left after the
                                                // cursor, so paging ends.
                                                commentListAdapter.loadMoreEnd(false);
                                            }

                                        }else {
                                            commentListAdapter.loadMoreFail();
                                        }
                                        // Reset after every outcome, including failure, so a later
                                        // scroll to the bottom can try again.
                                        isLoadingMore = false;
                                    }
                                });
                            }
                        });

                    }
                }
            }
        });
        // The header is filled before the adapter is built, and the adapter must exist before
        // getComments or the scroll listener touch it.
        initialShare();
        initialCommentRecyclerView();
        if(shareInf!=null){
            // Sets the input hint to name the share author, the target of a top-level comment.
            commentEditText.setHint(String.format("回复 %s:",shareInf.nickname));
            // The spinner stays visible until getComments' callback turns it off.
            swipeRefreshLayout.setRefreshing(true);
            getComments();
        }else {
            IToast.show("出错了");
        }
    }

    /**
     * Loads the first page of comments, with no after_id, and replaces the whole list with it,
     * dropping any pages loaded before.
     */
    private void getComments(){
        ParameterMap params = new ParameterMap(){
            {
                put("share_id", String.valueOf(shareInf.share_id));
            }
        };
        OkHttpUtils.doGet("/v2/comments?share_id=" + shareInf.share_id, params, new OkCallBack() {
            @Override
            public void onOK(String jsonData) throws IOException {
                // JSON is parsed on the callback thread; only the list and view updates are posted
                // to the UI thread.
                JsonRootBean<Comments> jsonRootBean = OkHttpUtils.gson.fromJson(jsonData, new TypeToken<JsonRootBean<Comments>>() {
                }.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter was built on this same list object, so it is cleared and
                        // refilled in place, on the UI thread. Assigning a new list here would
                        // leave the adapter showing stale rows.
                        commentInfList.clear();
                        commentInfList.addAll(jsonRootBean.data.comments);
                        swipeRefreshLayout.setRefreshing(false);
                        commentListAdapter.notifyDataSetChanged();
                        // With zero comments, an empty-state notice replaces the list.
                        if(commentInfList.size()==0){
                            noneCommentNotice.setVisibility(View.VISIBLE);
                        }else {
                            noneCommentNotice.setVisibility(View.GONE);
                        }
                        // Fewer than 20 comments means the first page holds everything, so paging
                        // is closed; a full page hands the same list back to the adapter and
                        // reopens load-more, which also undoes an earlier loadMoreEnd after a
                        // refresh.
                        if (commentInfList.size() < 20) {
                            commentListAdapter.loadMoreEnd(false);
                        } else {
                            commentListAdapter.setNewData(commentInfList);
                            commentListAdapter.setEnableLoadMore(true);
                        }
                    }
                });

            }
        });
    }

    /**
     * Starts two independent requests, one for the share and one for the first comment page.
     * Whichever finishes first turns the spinner off, without waiting for the other.
     */
    private void refresh(){
        OkHttpUtils.doGet("/v2/shares/" + shareInf.share_id, new OkCallBack() {
            @Override
            public void onOK(String jsonData) throws IOException {
                JsonRootBean<ShareInf> jsonRootBean = OkHttpUtils.gson.fromJson(jsonData, new TypeToken<JsonRootBean<ShareInf>>() {
                }.getType());
                // shareInf is replaced on the callback thread before the posted runnable reads it
                // in initialShare.
                shareInf = jsonRootBean.data;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initialShare();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
        getComments();
    }

    /**
     * Posts a top-level comment on the share. A user with a null or empty nickname gets a toast
     * and the nickname dialog instead.
     */
    private void comment(){
        if(SharedData.userInf.nick_name!=null&&!"".equals(SharedData.userInf.nick_name)){
            if(replyCommentId==-1){
                // Final so the ParameterMap initializer block can capture it.
                final String commentStr = commentEditText.getText().toString();
                // Empty text produces a toast rather than a request; afterTextChanged also makes
                // the send view unclickable while the field is empty.
                if(commentStr.length()>0){
                    ParameterMap params = new ParameterMap(){
                        {
                            put("share_id", String.valueOf(shareInf.share_id));
                            put("content", commentStr);
                        }
                    };
                    OkHttpUtils.doPost("/v2/comments", params, new OkCallBack() {
                        @Override
                        public void onOK(String jsonData) throws IOException {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Clearing the field fires afterTextChanged, which greys out
                                    // the send view again.
                                    commentEditText.setText("");
                                    InputMethodManager inputMethodManager=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                                    // Hides the soft keyboard from the decor view's window token
                                    // after a successful post.
                                    inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);
                                    // Reloads the first page so the new comment appears; any extra
                                    // pages loaded by scrolling are discarded.
                                    getComments();
                                }
                            });

                        }
                    });

                }else {
                    IToast.show("评论为空");
                }
            }else {
                IToast.show("出错了");
            }

        }else {
            IToast.show("还没有设置昵称哦");
            MMaterialDialog.setNickName(ShareDetailActivity.this);
        }
    }

    /**
     * Rebuilds every share-dependent view from shareInf. It is called from initial and again after
     * refresh, so each call creates a fresh image adapter.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initialShare() {
        ((TextView) findViewById(R.id.cal_text)).setText(
                (shareInf.file_list != null && shareInf.file_list.size() > 0 ?
                        shareInf.file_list.size() + " 个文件" : "")
                        + ((shareInf.file_list != null && shareInf.file_list.size() > 0)&& shareInf.upvote_count>0 ?
                        " · " : "")
                        + (shareInf.upvote_count>0 ? shareInf.upvote_text : ""));
        upVoteCount.setText(String.valueOf(shareInf.upvote_count));
        // The icon reflects the server's upvoted flag at the time the share was loaded.
        if (shareInf.upvoted) {
            upVoteIcon.setImageResource(R.drawable.up_tree);
        } else {
            upVoteIcon.setImageResource(R.drawable.up_gray);
        }
        if (shareInf.img_list != null && shareInf.img_list.size() > 0) {
            imagesRecycleView.setVisibility(View.VISIBLE);
            ImagesDisAdapter imagesDisAdapter = new ImagesDisAdapter(R.layout.image_share_dis_item,shareInf.img_list);
            imagesDisAdapter.openLoadAnimation();
            // Tapping an image opens the viewer with the whole image list and the tapped index,
            // animating the tapped view as a shared element under the transition name from
            // resources.
            imagesDisAdapter.setOnItemClickListener((BaseQuickAdapter adapter, View view, int position) -> {
                Intent intent = new Intent(ShareDetailActivity.this, ImageViewActivity.class);
                intent.putExtra("image_list",(Serializable) shareInf.img_list);
                intent.putExtra("image_index",position);
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(ShareDetailActivity.this,view,getResources().getString(R.string.image_share_transition_name)).toBundle());
            });
            // Images are laid out in a grid of 3 columns.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this,3);
            imagesRecycleView.setLayoutManager(gridLayoutManager);
            // Nested scrolling is off so the grid moves with the outer NestedScrollView instead of
            // scrolling on its own.
            imagesRecycleView.setNestedScrollingEnabled(false);
            imagesRecycleView.setHasFixedSize(true);
            // Keeps up to 9 item views cached off screen.
            imagesRecycleView.setItemViewCacheSize(9);
            imagesRecycleView.setDrawingCacheEnabled(true);
            imagesRecycleView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            imagesRecycleView.setAdapter(imagesDisAdapter);
        }else {
            imagesRecycleView.setVisibility(View.GONE);
        }
        // File previews: 1 file shows only the first row; exactly 2 show both rows; 3 or more show
        // both rows plus the view-more row. Tapping filesView opens the full list.
        if (shareInf.file_list != null && shareInf.file_list.size() > 0) {
            filesView.setVisibility(View.VISIBLE);
            fileView1.setVisibility(View.VISIBLE);
            fileView2.setVisibility(View.VISIBLE);
            viewMoreFiles.setVisibility(View.VISIBLE);
            if (shareInf.file_list.size() >= 2) {
                fileName1.setText(shareInf.file_list.get(0).file_name);
                fileImage1.setImageResource(CommonMethod.getFileTypeIcon(shareInf.file_list.get(0).file_type));
                fileName2.setText(shareInf.file_list.get(1).file_name);
                fileImage2.setImageResource(CommonMethod.getFileTypeIcon(shareInf.file_list.get(1).file_type));
                if (shareInf.file_list.size() == 2) {
                    viewMoreFiles.setVisibility(View.GONE);
                }
            } else {
                fileName1.setText(shareInf.file_list.get(0).file_name);
                fileImage1.setImageResource(CommonMethod.getFileTypeIcon(shareInf.file_list.get(0).file_type));
                fileView2.setVisibility(View.GONE);
                viewMoreFiles.setVisibility(View.GONE);
            }

        } else {
            filesView.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the comment adapter over commentInfList itself, which is why getComments refills
     * that list in place.
     */
    private void initialCommentRecyclerView(){
        commentListAdapter = new CommentListAdapter(R.layout.comment_item,commentInfList);
        commentListAdapter.openLoadAnimation();
        commentListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes commentInfList directly, which works because the adapter
                // holds the same list.
                final CommentInf commentInf = commentInfList.get(position);
                // The dialog entries, in order, are reply, copy and report, matching indexes 0, 1
                // and 2 in the switch below.
                MMaterialDialog.listDialogNoTileNoContent(ShareDetailActivity.this, new String[]{"回复", "复制", "举报"}, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        switch (which) {
                            case 0:
                                // Reply opens the sub-comment screen for the tapped comment,
                                // passing it under "comment_inf".
                                Intent intent = new Intent(ShareDetailActivity.this, ShareSubCommentDetailActivity.class);
                                intent.putExtra("comment_inf", commentInf);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                                break;
                            case 1:
                                // requireNonNull throws if the clipboard service is unavailable,
                                // instead of failing later on a null manager.
                                ClipboardManager clipboard = (ClipboardManager) Objects.requireNonNull(ShareDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE));
                                ClipData clip = ClipData.newPlainText("comment", commentInf.content);
                                clipboard.setPrimaryClip(clip);
                                IToast.show("已复制所有文字");
                                break;
                            case 2:
                                Intent intent2 = new Intent(ShareDetailActivity.this, ReportActivity.class);
                                intent2.putExtra("comment_inf", commentInf);
                                // The report screen receives the comment plus a type constant
                                // marking the report as being about a comment.
                                intent2.putExtra("feed_back_type", ReportActivity.FEED_BACK_TYPE_COMMENT);
                                startActivity(intent2);
                                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        });

        commentListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                CommentInf commentInf = commentInfList.get(position);
                // Among the row's child views, only a tap on the comment_children_view opens the
                // sub-comment screen.
                if(view.getId()==R.id.comment_children_view){
                    Intent intent = new Intent(ShareDetailActivity.this, ShareSubCommentDetailActivity.class);
                    intent.putExtra("comment_inf", commentInf);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
            }
        });
        // Uses a custom footer view for the adapter's load-more states.
        commentListAdapter.setLoadMoreView(new CustomLoadMoreView());
        // The callback is empty; pages are requested from the scroll listener in initial.
        commentListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {

            }
        },commentRecycleView);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        commentRecycleView.setLayoutManager(manager);
        commentRecycleView.setAdapter(commentListAdapter);
    }

    /**
     * Toggles the user's upvote, sending DELETE when already upvoted and POST otherwise. The icon,
     * flag and count change only inside the onOK callback, so the screen updates after the request
     * returns.
     */
    private void upVoteClick() {
        ParameterMap params = new ParameterMap(){
            {
                put("share_id", String.valueOf(shareInf.share_id));
            }
        };
        if (shareInf.upvoted) {

            OkHttpUtils.doDelete("/v2/shares/upvotes", params, new OkCallBack() {
                @Override
                public void onOK(String jsonData) throws IOException {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upVoteIcon.setImageResource(R.drawable.up_gray);
                            shareInf.upvoted = false;
                            shareInf.upvote_count--;
                            upVoteCount.setText(String.valueOf(shareInf.upvote_count));
                        }
                    });
                }
            });
        } else {
            // When the viewer owns the share, a toast is shown, but the upvote request is still
            // sent.
            if(shareInf.user_id==SharedData.userLogin.id){
                IToast.show("\uD83D\uDE0F");
            }
            OkHttpUtils.doPost("/v2/shares/upvotes", params, new OkCallBack() {
                @Override
                public void onOK(String jsonData) throws IOException {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upVoteIcon.setImageResource(R.drawable.up_tree);
                            shareInf.upvoted = true;
                            shareInf.upvote_count++;
                            upVoteCount.setText(String.valueOf(shareInf.upvote_count));
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Routes the clicks registered in initial by view id.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.files_view:
                Intent intent = new Intent(ShareDetailActivity.this, FileListActivity.class);
                // The file list screen receives the whole share object, not just its file list.
                intent.putExtra("shareInf", shareInf);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
                break;
            case R.id.upVote_view:
                upVoteClick();
                break;
            case R.id.comment_send:
                comment();
                break;
            default:
                break;

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // A non-empty field makes the send view clickable and azure; an empty one makes it
        // unclickable and aluminum-coloured.
        if(commentEditText.getText().length()>0){
            commentSend.setClickable(true);
            commentSend.setTextColor(getResources().getColor(R.color.azure));
        }else {
            commentSend.setClickable(false);
            commentSend.setTextColor(getResources().getColor(R.color.aluminum));
        }
    }
}
