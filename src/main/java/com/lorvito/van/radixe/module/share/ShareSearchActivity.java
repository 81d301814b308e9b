/*
 * Runs a search screen with a text field above two tabs, "分享" and "分类", each backed by its own
 * fragment and listed in the same order as the titles. A search starts when the keyboard's search
 * action fires with non-empty input, or when the user switches tabs while input is non-empty.
 * Either way, search() shows the result area and progress bar, then calls refresh() on the
 * fragment that matches currentPageIndex. A public static reference to the running activity is set
 * in onCreate, restored in onResume if it was cleared, and nulled in onDestroy.
 */
package com.lorvito.van.radixe.module.share;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.baseclass.BaseActivity;
import com.lorvito.van.radixe.module.share.fragment.CategorySearchFragment;
import com.lorvito.van.radixe.module.share.fragment.ShareSearchFragment;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class ShareSearchActivity extends BaseActivity implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener, ShareSearchFragment.OnFragmentInteractionListener, CategorySearchFragment.OnFragmentInteractionListener {

    /**
     * Holds the current instance between onCreate and onDestroy. It is public, like inputEditText
     * and loadingProgressBar, so code outside this class can reach the field and the spinner while
     * this is non-null.
     */
    public static ShareSearchActivity shareSearchActivity;

    public EditText inputEditText;
    public ProgressBar loadingProgressBar;
    private LinearLayout resultView;
    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;
    /**
     * Index of the selected tab, updated in onPageSelected. In search(), 0 routes to
     * shareSearchFragment and 1 to categorySearchFragment.
     */
    private int currentPageIndex = 0;

    private ShareSearchFragment shareSearchFragment;
    private CategorySearchFragment categorySearchFragment;

    /**
     * The order must match mTitles and the cases in search(): index 0 is the share fragment and
     * index 1 is the category fragment.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Tab titles, given to the tab layout together with fragments in the same order.
     */
    private final String[] mTitles = {
            "分享", "分类"
    };


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_search);
        // Assigned before initial() so the static handle is already live when the fragments are
        // created.
        shareSearchActivity = this;
        setStatusBarWhite();
        initial();
    }

    private void initial() {
        findViewById(R.id.back).setOnClickListener(this);
        slidingTabLayout = findViewById(R.id.share_search_tablayout);
        viewPager = findViewById(R.id.viewpager);
        inputEditText = findViewById(R.id.input_edittext);
        loadingProgressBar = findViewById(R.id.loading_view);
        resultView = findViewById(R.id.result_view);

        // Both stay hidden until the first search and are hidden again whenever the input is
        // cleared.
        loadingProgressBar.setVisibility(View.GONE);
        resultView.setVisibility(View.GONE);

        inputEditText.addTextChangedListener(this);
        inputEditText.setOnEditorActionListener(this);

        initialTabLayout();

        // Focuses the field and keeps the soft keyboard open when the screen appears.
        inputEditText.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void initialTabLayout() {
        shareSearchFragment = new ShareSearchFragment();
        categorySearchFragment = new CategorySearchFragment();
        fragments.add(shareSearchFragment);
        fragments.add(categorySearchFragment);
        FragmentPagerAdapter localFragmentPagerAdapter = new FragmentPagerAdapter(this.getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return  0;
            }

            @Override
            public Fragment getItem(int position) {
                return null;
            }
        };

        // Switching tabs reruns the current query for the newly selected tab, so both tabs can
        // show results for the same text. With empty input, only the index changes.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPageIndex = i;
                if (!"".equals(inputEditText.getText().toString())) {
                    search();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        viewPager.setAdapter(localFragmentPagerAdapter);
        // currentPageIndex is still 0 here, so the screen opens on the first tab.
        viewPager.setCurrentItem(this.currentPageIndex);
        // The cast holds because fragments was created as an ArrayList.
        slidingTabLayout.setViewPager(viewPager, mTitles, this, (ArrayList<Fragment>) fragments);
    }

    /**
     * Shows the result container and spinner before delegating. An index other than 0 or 1 would
     * show them without refreshing anything.
     */
    private void search() {
        resultView.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.VISIBLE);
        switch (currentPageIndex) {
            case 0: {
                shareSearchFragment.refresh();
                break;
            }
            case 1: {
                categorySearchFragment.refresh();
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                finish();
                break;
            }
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shareSearchActivity == null) {
            shareSearchActivity = this;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the static handle refers to no instance after destruction; onResume sets it
        // again if it is null.
        shareSearchActivity = null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Clearing the text hides results and the spinner. Typing non-empty text does not search
        // by itself; only the search action or a tab change does.
        if (s.toString().length() == 0) {
            resultView.setVisibility(View.GONE);
            loadingProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Empty input is ignored. Returning false leaves the editor's default handling of the
        // action in place.
        if (actionId == EditorInfo.IME_ACTION_SEARCH && !"".equals(inputEditText.getText().toString())) {
            search();
        }
        return false;
    }
}
