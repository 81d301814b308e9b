package com.lorvito.van.radixe.module.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.baseclass.BaseActivity;
import com.lorvito.van.radixe.commonutils.MMaterialDialog;
import com.lorvito.van.radixe.overridemodule.IToast;

import java.util.Objects;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    private ProgressBar progressBar;
    private TextView sectionT,webTitle;
    private WebView webView;
    /**
     * Last title reported by the page; it starts empty and goes into the shared text.
     */
    private String titleStr = "";
    /**
     * Address from the intent; it is loaded once, and the share menu uses it even after the user
     * has moved to other pages.
     */
    private String url = "";

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setStatusBarWhite();
        url = getIntent().getStringExtra("url");
        initial();
    }

    private void initial() {
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progressBar);
        sectionT = findViewById(R.id.section_text);
        webTitle = findViewById(R.id.web_title);


        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);

        webSetting();
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);

            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String str = request.getUrl().toString();
                try {
                    if (str.startsWith("http://") || str.startsWith("https://")) {//如果是网页链接
                        view.loadUrl(str);
                    } else if (str.startsWith("weixin://")){
                        // Hands the link to whatever installed app handles it; if none does,
                        // startActivity throws and the catch below swallows the exception.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
                        startActivity(intent);
                        return true;
                    } else if (str.startsWith("alipays://")){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return true;
                }
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                if (s!=null){
                    webTitle.setText(s);
                    titleStr = s;
                }
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                // Progress runs from 0 to 100; at 100 the bar gives way to the section text, and
                // any lower value, as when a new page starts, brings the bar back.
                if (i==100){
                    progressBar.setVisibility(View.GONE);
                    sectionT.setVisibility(View.VISIBLE);
                }else {
                    sectionT.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(i);
                }
            }
        });
        webView.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void webSetting() {

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Pages are laid out to the screen width in a single column, with pinch zoom but no
        // on-screen zoom buttons.
        webSettings.setUseWideViewPort(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the previous page while the WebView has history; only when none is left is
        // the key passed on to the default handling.
        if (keyCode==KeyEvent.KEYCODE_BACK){
            if (webView.canGoBack()){
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private  void share(){

        MMaterialDialog.listDialogNoTileNoContent(this, new String[]{"复制链接","浏览器打开","更多"}, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                switch (which){
                    case 0:
                        // requireNonNull throws at once if the clipboard service is missing,
                        // rather than failing later.
                        ClipboardManager clipboardManager = (ClipboardManager) Objects.requireNonNull(getSystemService(CLIPBOARD_SERVICE));
                        // Copies the starting address, not the page now shown.
                        ClipData clipData = ClipData.newPlainText("url",url);
                        clipboardManager.setPrimaryClip(clipData);
                        IToast.show("已复制链接");
                        break;
                    case 1:
                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                        intent1.setData(Uri.parse(url));
                        startActivity(intent1);
                        break;
                    case 2:
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        // The shared text is the title, a line break, then the address; with no
                        // title received yet, it starts with a bare line break.
                        intent.putExtra(Intent.EXTRA_TEXT, titleStr.concat("\n").concat(url));
                        intent.setType("text/plain");
                        startActivity(Intent.createChooser(intent, "分享到"));
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                // The on-screen back button closes the screen at once, skipping the page history
                // that the back key walks.
                finish();
                break;
            case R.id.share:
                share();
                break;
        }
    }
}
