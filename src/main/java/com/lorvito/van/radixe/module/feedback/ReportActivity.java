/*
 * Screen that lets the user report a share, file, comment or sub-comment. onCreate reads the item
 * type and the serialized item from the launching Intent and copies its text, id and type name
 * into postContent, postcontentId and postType. initial then binds the views and fetches the
 * reason list, which addView turns into tappable chips. Tapping a chip stores it in
 * chooseAbuseInf. The send button runs sendClick, which validates that choice, and sendFeedBack
 * posts it together with the stored post fields, then closes the screen once the server replies
 * OK.
 */
package com.lorvito.van.radixe.module.feedback;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.baseclass.BaseActivity;
import com.lorvito.van.radixe.http.OkHttpUtils;
import com.lorvito.van.radixe.http.callback.OkCallBack;
import com.lorvito.van.radixe.model.document.CommentInf;
import com.lorvito.van.radixe.model.document.ShareInf;
import com.lorvito.van.radixe.model.document.SubCommentInf;
import com.lorvito.van.radixe.model.document.file.FileInf;
import com.lorvito.van.radixe.model.http.JsonRootBean;
import com.lorvito.van.radixe.model.http.ParameterMap;
import com.lorvito.van.radixe.module.MainActivity;
import com.lorvito.van.radixe.module.feedback.model.AbuseInf;
import com.lorvito.van.radixe.module.feedback.model.AbuseInfRoot;
import com.lorvito.van.radixe.overridemodule.IToast;
import com.lorvito.van.radixe.overridemodule.wraplayout.WrapLayout;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends BaseActivity implements View.OnClickListener {
    public static final int FEED_BACK_TYPE_SHARE = 0;
    public static final int FEED_BACK_TYPE_FILE = 1;
    public static final int FEED_BACK_TYPE_COMMENT = 2;
    public static final int FEED_BACK_TYPE_SUB_COMMENT = 3;
    public static final String FEED_BACK_TYPE_SHARE_STR = "share_inf";
    public static final String FEED_BACK_TYPE_FILE_STR = "file_inf";
    public static final String FEED_BACK_TYPE_COMMENT_STR = "comment_inf";
    public static final String FEED_BACK_TYPE_SUB_COMMENT_STR = "sub_comment_inf";
    public static final String FEED_BACK_TYPE_STR = "feed_back_type";
    private LinearLayout otherReasonView;
    private WrapLayout wrapLayout;
    private EditText reasonInputEditText;
    private LayoutInflater mLayountInflater;
    /**
     * Reason id, compared against the server's abuse_list_id, that marks the reason needing typed
     * text: choosing it reveals the input row, and sendClick sends the typed text instead of the
     * reason label.
     */
    private final int OTHER_REASON_ID = 1000;
    private AbuseInf chooseAbuseInf;
    private TextView chooseText;
    private TextView informText;
    private List<AbuseInf> abuseInfList = new ArrayList<>();
    /**
     * Stays -1 when the Intent carries no type extra. onCreate then skips initial(), so no views
     * are bound, no listeners are attached and only an error toast appears.
     */
    private int feedBackType = -1;
    private String postContent;
    private int postcontentId;
    private String postType;

    private ShareInf shareInf;
    private FileInf fileInf;
    private CommentInf commentInf;
    private SubCommentInf subCommentInf;

    @Override
    @SuppressLint("StringFormatMatches")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        setStatusBarWhite();
        Intent intent = getIntent();
        feedBackType = intent.getIntExtra(FEED_BACK_TYPE_STR, -1);
        if(feedBackType != -1){
            initial();
            String unit = "";
            // Each case reads the matching Serializable extra and fills the three post fields plus
            // a unit word for the title. A type outside 0..3 leaves postContent and postType null,
            // so a later send falls to the error toast in sendFeedBack.
            switch (feedBackType){
                case FEED_BACK_TYPE_SHARE:
                    shareInf = (ShareInf) intent.getSerializableExtra(FEED_BACK_TYPE_SHARE_STR);
                    postContent = shareInf.intro;
                    postcontentId = shareInf.share_id;
                    postType = "share";
                    unit = "条分享";
                    break;
                case FEED_BACK_TYPE_FILE:
                    fileInf = (FileInf) intent.getSerializableExtra(FEED_BACK_TYPE_FILE_STR);
                    postContent = fileInf.file_name;
                    postcontentId = fileInf.file_id;
                    postType = "file";
                    unit = "个文件";
                    break;
                case FEED_BACK_TYPE_COMMENT:
                    commentInf = (CommentInf) intent.getSerializableExtra(FEED_BACK_TYPE_COMMENT_STR);
                    postContent = commentInf.content;
                    postcontentId = commentInf.comment_id;
                    postType = "comment";
                    unit = "条评论";
                    break;
                case FEED_BACK_TYPE_SUB_COMMENT:
                    subCommentInf = (SubCommentInf) intent.getSerializableExtra(FEED_BACK_TYPE_SUB_COMMENT_STR);
                    postContent = subCommentInf.content;
                    postcontentId = subCommentInf.subcomment_id;
                    postType = "subcomment";
                    unit = "条评论";
                    break;
            }
            // The feedback_title string receives the unit word as its format argument; the
            // StringFormatMatches suppression on onCreate covers this call.
            informText.setText(String.format(getResources().getString(R.string.feedback_title),unit));
        }else {
            IToast.show("出错了");
        }
    }

    /**
     * Must run before any chip or click handling, because addView, sendClick and the click
     * listeners all use the views bound here. The free-text row starts hidden and only appears
     * when the reason with OTHER_REASON_ID is tapped.
     */
    private void initial() {
        mLayountInflater = LayoutInflater.from(this);
        otherReasonView = (LinearLayout) findViewById(R.id.other_reason_view);
        wrapLayout = (WrapLayout) findViewById(R.id.feedbak_wrap_layout);
        reasonInputEditText = (EditText) findViewById(R.id.reason_text);
        informText = (TextView) findViewById(R.id.inform_text);
        findViewById(R.id.send).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        otherReasonView.setVisibility(View.GONE);
        getReasonList();
    }

    private void getReasonList() {
        OkHttpUtils.doGet("/v2/abuse_list", new OkCallBack() {
            @Override
            public void onOK(String str) throws IOException {
                JsonRootBean<AbuseInfRoot> jsonRootBean = OkHttpUtils.gson.fromJson(str, new TypeToken<JsonRootBean<AbuseInfRoot>>() {
                }.getType());
                // Clearing before addAll makes the list hold exactly the latest response's reasons
                // rather than accumulating entries. The view changes are then posted with
                // runOnUiThread.
                abuseInfList.clear();
                abuseInfList.addAll(jsonRootBean.data.abuse_list);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addView();
                    }
                });
            }
        });
    }

    private void addView() {
        // Each reason becomes one inflated TextView chip. The loop variable is final so the
        // anonymous click listener can capture the reason it belongs to.
        for (final AbuseInf abuseInf : abuseInfList) {
            TextView textView = (TextView) mLayountInflater.inflate(R.layout.item_reason, null);
            textView.setText(abuseInf.reason);
            textView.setTextColor(getResources().getColor(R.color.armadillo));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps a single selection. The previously highlighted chip, tracked in
                    // chooseText and null before the first tap, is reset to gray, and the tapped
                    // one turns blue with white text.
                    chooseAbuseInf = abuseInf;
                    if (chooseText != null) {
                        chooseText.setBackgroundResource(R.drawable.item_reason_background_gray);
                        chooseText.setTextColor(getResources().getColor(R.color.armadillo));
                    }
                    chooseText = (TextView) v;
                    chooseText.setBackgroundResource(R.drawable.item_reason_background_dodgerblue);
                    chooseText.setTextColor(getResources().getColor(R.color.white));
                    if (abuseInf.abuse_list_id == OTHER_REASON_ID) {
                        otherReasonView.setVisibility(View.VISIBLE);
                    } else {
                        otherReasonView.setVisibility(View.GONE);
                    }
                }
            });
            // Converts 30 density-independent units to pixels; for example, a density of 2.0 gives
            // a 60 px chip height.
            textView.setHeight((int) (30 * MainActivity.density));
            wrapLayout.addView(textView);
        }
    }

    /**
     * Checks happen in this order. With no chip chosen, a prompt toast is shown. For the
     * OTHER_REASON_ID reason, the typed text must be non-empty. For every other reason, the
     * server-supplied reason label itself is sent.
     */
    private void sendClick() {
        if (chooseAbuseInf != null) {
            if (chooseAbuseInf.abuse_list_id == OTHER_REASON_ID) {
                String reaponText = reasonInputEditText.getText().toString();
                if (reaponText.isEmpty()) {
                    IToast.show("请输入你遇到的问题");
                } else {
                    sendFeedBack(reaponText);
                }
            } else {
                sendFeedBack(chooseAbuseInf.reason);
            }
        } else {
            IToast.show("请选择你遇到的问题");
        }
    }

    /**
     * Sends nothing and shows the error toast when the reason, postContent or postType is null.
     * That happens, for instance, when the reported item had a null intro or name, or when the
     * type was unrecognized.
     */
    private void sendFeedBack(String str) {
        if(str!=null && postContent!=null&& postType!=null){
            // A final local copy lets the anonymous ParameterMap initializer below read the
            // reason.
            final String reason = str;

            // Double-brace initialization: an anonymous ParameterMap subclass whose initializer
            // puts four string entries. The int id is turned into text with String.valueOf, so id
            // 42 is sent as "42".
            ParameterMap parameterMap = (new ParameterMap(){{
                put("reason",reason);
                put("content",postContent);
                put("content_id", String.valueOf(postcontentId));
                put("type",postType);
            }});
            Log.d("ParameterMap",parameterMap.toString());
            OkHttpUtils.doPost("/v2/abuse", parameterMap, new OkCallBack() {
                @Override
                public void onOK(String str) throws IOException {
                    // The thanks toast and finish() are posted to the UI thread, so the screen
                    // only closes after the server reports success.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            IToast.show("感谢你的反馈，我们会及时处理你遇到的问题");
                            finish();
                        }
                    });
                }
            });
        }else {
            IToast.show("出错了");
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id: back closes the screen without sending anything, and send starts
        // validation in sendClick.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.send:
                sendClick();
                break;
        }
    }
}
