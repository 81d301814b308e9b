/*
 * Shows one comment, received as the "comment_inf" Intent extra, along with its sub-comments, and
 * lets the user reply. getSubComments fetches the first page and replaces the shared list in
 * place. When the NestedScrollView reaches its bottom, a following page is fetched with the last
 * loaded sub-comment's id as after_id and appended to the adapter. Pages are treated as 20 items,
 * and any shorter page ends paging. The reply target (user id, comment id, nickname) starts as the
 * top comment and is switched through an item's "回复" menu option. comment() posts the reply and
 * then reloads the first page.
 */
package com.lorvito.van.radixe.module.share;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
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
import com.lorvito.van.radixe.model.document.SubCommentInf;
import com.lorvito.van.radixe.model.http.JsonRootBean;
import com.lorvito.van.radixe.model.http.ParameterMap;
import com.lorvito.van.radixe.module.feedback.ReportActivity;
import com.lorvito.van.radixe.module.share.adapter.SubCommentAdapter;
import com.lorvito.van.radixe.overridemodule.IToast;
import com.lorvito.van.radixe.overridemodule.loadmore.CustomLoadMoreView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ShareSubCommentDetailActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private TextView nickName;
    private TextView timeCreated;
    private TextView comment;
    private TextView noneCommentNotice;
    private TextView replySend;

    private CommentInf commentInf;
    /**
     * The backing list shared with subCommentAdapter. getSubComments clears and refills it in
     * place, while paging appends to it through adapter.addData.
     */
    private List<SubCommentInf> subCommentInfList = new ArrayList<>();
    private SubCommentAdapter subCommentAdapter;
    private RecyclerView subCommentRecyclerview;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView replyEditText;
    /**
     * The reply target fields start from the top comment in initial(), are replaced by the reply
     * menu option, and are sent by comment() as reply_to_id and comment_id.
     */
    private String replyNickName = "";
    private int replyUserId = 0;
    private int replyCommentId = 0;
    private NestedScrollView nestedScrollView;
    /**
     * Guards against several bottom-scroll events sending overlapping page requests. It is reset
     * on the UI thread once the response is handled.
     */
    private boolean isLoadingMore = false;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_comment_children);
        // Null if the extra is absent. In that case, initial() skips building the list, filling
        // the header and loading sub-comments.
        commentInf = (CommentInf) getIntent().getSerializableExtra("comment_inf");
        initial();
        setStatusBarWhite();
    }

    private void initial() {
        findViewById(R.id.back).setOnClickListener(this);

        nickName = findViewById(R.id.nickname);
        timeCreated = findViewById(R.id.time_created);
        comment = findViewById(R.id.comment_text);
        subCommentRecyclerview = findViewById(R.id.subcomment_recyclerview);
        noneCommentNotice = findViewById(R.id.none_comment_notice);
        swipeRefreshLayout = findViewById(R.id.swip_refresh);
        replySend = findViewById(R.id.comment_send);
        replyEditText = findViewById(R.id.comment_edittext);
        nestedScrollView = findViewById(R.id.nested_scrollview);

        // Pull-to-refresh reloads only the first page and replaces the current list.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSubComments();
            }
        });

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Bottom is detected by exact equality of scroll offset plus viewport height with
                // the content height. For example, content 2400, viewport 1600 and scrollY 800
                // give 2400, which counts as the bottom.
                if (scrollY + v.getMeasuredHeight() == v.getChildAt(0).getMeasuredHeight()) {
                    //滑动到底部
                    Log.d("scroll", "底部");
                    // Load-more is enabled only after a first page of 20 or more, so short lists
                    // never page. The flag blocks a second request while one is pending.
                    if (subCommentAdapter.isLoadMoreEnable() && !isLoadingMore) {
                        isLoadingMore = true;
                        // Cursor for the next page. If the last loaded sub-comment has id 57, the
                        // request asks for sub-comments after 57.
                        final SubCommentInf subCommentInf = subCommentInfList.get(subCommentInfList.size() - 1);
                        ParameterMap parameterMap = new ParameterMap() {
                            {
                                put("comment_id", String.valueOf(commentInf.comment_id));
                                put("after_id", String.valueOf(subCommentInf.subcomment_id));
                            }
                        };

                        OkHttpUtils.doGet("/v2/subcomments?comment_id=" + commentInf.comment_id +
                                "&after_id=" + subCommentInf.subcomment_id, parameterMap, new ResponseCallBack() {
                            @Override
                            public void onRe(final String response, final int responseCode) throws IOException {
                                // The response may arrive off the main thread, so all adapter work
                                // is posted to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On a 2xx response, a non-empty page is appended. If it
                                        // holds fewer than 20 items, for example 7, paging ends
                                        // after appending. An empty page ends paging, and a
                                        // non-2xx response marks the load as failed.
                                        if (responseCode >= 200 & responseCode < 300) {
                                            JsonRootBean<Comments> commentsJsonRootBean = OkHttpUtils.gson.fromJson(response, new TypeToken<JsonRootBean<Comments>>() {}.getType());
                                            if (commentsJsonRootBean.data.subcomments.size() > 0) {
                                                subCommentAdapter.addData(commentsJsonRootBean.data.subcomments);
                                                subCommentAdapter.loadMoreComplete();
                                                if (commentsJsonRootBean.data.subcomments.size() < 20) {
                                                    subCommentAdapter.loadMoreEnd(false);
                                                }
                                            } else {
                                                //本身的数量就不够一页，那就直接到底了
                                                subCommentAdapter.loadMoreEnd(false);
                                            }
                                        } else {
                                            subCommentAdapter.loadMoreFail();
                                        }
                                        // Reset on every outcome, so the next bottom scroll can
                                        // request again, including a retry after a failure.
                                        isLoadingMore = false;
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });

        replySend.setOnClickListener(this);
        replyEditText.addTextChangedListener(this);

        if (commentInf != null) {
            Log.d("Comment", commentInf.toString());

            // The spinner stays on until getSubComments delivers its result.
            swipeRefreshLayout.setRefreshing(true);

            initialSubCommentList();

            replyNickName = commentInf.nickname;
            replyUserId = commentInf.user_id;
            replyCommentId = commentInf.comment_id;

            // The hint names whoever the next reply will address.
            replyEditText.setHint(String.format("回复 %s:", replyNickName));

            nickName.setText(commentInf.nickname);
            // time_created is given in seconds and converted for display.
            timeCreated.setText(CommonMethod.dateTranFromSecondToDate(commentInf.time_created));
            comment.setText(commentInf.content);

            getSubComments();
        }
    }

    private void initialSubCommentList() {
        // The adapter receives the shared list and the top comment author's user id.
        subCommentAdapter = new SubCommentAdapter(R.layout.comment_secondary_item, subCommentInfList, commentInf.user_id);
        subCommentAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() { //二级评论菜单
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                // position indexes subCommentInfList directly, since the adapter displays that
                // same list.
                final SubCommentInf subCommentInf = subCommentInfList.get(position);
                final String[] items = {"回复", "复制", "举报"};
                MMaterialDialog.listDialogNoTileNoContent(ShareSubCommentDetailActivity.this, items, new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int p, CharSequence text) {
                        // p follows the order of items: 0 replies, 1 copies, 2 reports.
                        switch (p) {
                            case 0: {
                                // Retargets the reply: comment_id comes from the chosen
                                // sub-comment, and the user id and nickname come from its author.
                                // Any draft is cleared and focus is moved to the input.
                                replyCommentId = subCommentInf.comment_id;
                                replyUserId = subCommentInf.user_id;
                                replyNickName = subCommentInf.nickname;

                                replyEditText.setText("");
                                replyEditText.setHint(String.format("回复 %s:", replyNickName));
                                replyEditText.requestFocus();

                                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                // toggleSoftInput flips the keyboard state to bring it up for the
                                // reply.
                                Objects.requireNonNull(imm).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                                break;
                            }
                            case 1: {
                                //将所有文字复制到粘贴板
                                ClipboardManager cmb = (ClipboardManager)Objects.requireNonNull(getSystemService(CLIPBOARD_SERVICE));
                                // Copies the sub-comment's full content as plain text.
                                cmb.setPrimaryClip(ClipData.newPlainText("comment", subCommentInf.content));
                                IToast.show("已复制所有文字");
                                break;
                            }
                            case 2: {
                                Intent intent = new Intent(ShareSubCommentDetailActivity.this, ReportActivity.class);
                                // The report screen receives the sub-comment itself plus the
                                // sub-comment feedback type constant.
                                intent.putExtra("sub_comment_inf", subCommentInf);
                                intent.putExtra("feed_back_type", ReportActivity.FEED_BACK_TYPE_SUB_COMMENT);
                                startActivity(intent);
                                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                                break;
                            }
                        }
                    }
                });
            }
        });
        subCommentAdapter.setLoadMoreView(new CustomLoadMoreView());
        // Registering this attaches load-more handling to the RecyclerView. The next page is
        // fetched by the NestedScrollView listener in initial().
        subCommentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
            }
        }, subCommentRecyclerview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        subCommentRecyclerview.setLayoutManager(linearLayoutManager);
        subCommentRecyclerview.setAdapter(subCommentAdapter);
    }

    /**
     * Fetches the first page only, with no after_id, and replaces whatever was loaded before.
     */
    private void getSubComments() {
        ParameterMap parameterMap = new ParameterMap() {
            {
                put("comment_id", String.valueOf(commentInf.comment_id));
            }
        };

        OkHttpUtils.doGet("/v2/subcomments?comment_id=" + commentInf.comment_id, parameterMap, new OkCallBack() {
            @Override
            public void onOK(String response) throws IOException {
                // Parsed on the callback thread; only the UI updates below are posted to the main
                // thread.
                JsonRootBean<Comments> commentsJsonRootBean = OkHttpUtils.gson.fromJson(response, new TypeToken<JsonRootBean<Comments>>(){}.getType());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // clear and addAll keep the same list instance the adapter holds.
                        subCommentInfList.clear();
                        subCommentInfList.addAll(commentsJsonRootBean.data.subcomments);
                        Log.d("Count", "" + subCommentInfList.size());

                        if (subCommentInfList.size() == 0) {
                            noneCommentNotice.setVisibility(View.VISIBLE);
                        } else {
                            noneCommentNotice.setVisibility(View.GONE);
                        }
                        subCommentAdapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                        // Fewer than 20 means there are no further pages, so load-more ends.
                        // Otherwise the same list is set as new data and load-more is enabled,
                        // which lets the scroll listener page. For example, 12 items end paging,
                        // while 20 items allow it.
                        if (subCommentInfList.size() < 20) {
                            subCommentAdapter.loadMoreEnd(false);
                        } else {
                            subCommentAdapter.setNewData(subCommentInfList);
                            subCommentAdapter.setEnableLoadMore(true);
                        }
                    }
                });
            }
        });
    }

    private void comment() {
        // A reply needs a non-empty nickname. Without one, the user sees a toast and the nickname
        // dialog, and nothing is posted.
        if (SharedData.userInf.nick_name != null && !"".equals(SharedData.userInf.nick_name)) {
            final String commentStr = replyEditText.getText().toString();
            if (!"".equals(commentStr)) {
                OkHttpUtils.doPost("/v2/subcomments", new ParameterMap() {
                    {
                        put("content", commentStr);
                        // Sends the current reply target, which is the top comment unless an
                        // item's reply option changed it. The target is not reset after posting.
                        put("reply_to_id", String.valueOf(replyUserId));
                        put("comment_id", String.valueOf(replyCommentId));
                    }
                }, new OkCallBack() {
                    @Override
                    public void onOK(String response) throws IOException {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On success, the input is cleared, the keyboard is hidden using
                                // the decor view's window token, and the first page is reloaded so
                                // the new reply appears.
                                replyEditText.setText("");
                                replyEditText.clearFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                                getSubComments();
                            }
                        });
                    }
                });
            } else {
                IToast.show("评论为空");
            }
        } else {
            IToast.show("还没有设置昵称哦");
            MMaterialDialog.setNickName(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_send: {
                comment();
                break;
            }
            case R.id.back: {
                finish();
                break;
            }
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
        // The send button is clickable and azure only while text is present; otherwise it is not
        // clickable and shown in aluminum.
        if (replyEditText.getText().length() > 0) {
            replySend.setClickable(true);
            replySend.setTextColor(getResources().getColor(R.color.azure));
        } else {
            replySend.setClickable(false);
            replySend.setTextColor(getResources().getColor(R.color.aluminum));
        }
    }
}
