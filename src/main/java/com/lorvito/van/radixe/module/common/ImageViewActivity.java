/*
 * Shows a list of images in a swipeable pager, starting at a chosen one, with a page counter. The
 * list and the start index come from the intent extras "image_list" and "image_index".
 * initialTabLayout makes one ImageViewFragment per image, titled by its index, and passes the
 * pager, titles and fragments to the SlidingTabLayout, while a page-change listener keeps the
 * counter in step with the page shown.
 */
package com.lorvito.van.radixe.module.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.model.document.ImgInf;
import com.lorvito.van.radixe.module.common.fragment.ImageViewFragment;
import com.flyco.tablayout.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class ImageViewActivity extends AppCompatActivity implements ImageViewFragment.OnFragmentInteractionListener{

    private SlidingTabLayout slidingTabLayout;
    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    /**
     * Images to show, read from the intent; the list sets both the number of fragments and the
     * total in the counter.
     */
    private List<ImgInf> imgInfList;
    /**
     * Zero-based position of the first image shown; it is 0 when the extra is missing.
     */
    private int imageIndex = 0;
    private TextView pageIndexText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        // From API 23 the layout extends under the status bar, and the status bar icons are drawn
        // dark.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        Intent intent = getIntent();

        imgInfList = (List<ImgInf>) intent.getSerializableExtra("image_list");
        imageIndex = intent.getIntExtra("image_index",0);
        initial();
    }

    private void initial() {
        slidingTabLayout = findViewById(R.id.image_view_tablayout);
        viewPager = findViewById(R.id.viewpager);
        pageIndexText = findViewById(R.id.page_index_text);

        // The counter is one-based, so index 2 in a list of 5 reads "3 of 5".
        pageIndexText.setText(String.valueOf(imageIndex+1).concat(" of ").concat(String.valueOf(imgInfList.size())));

        initialTabLayout();
    }

    private void initialTabLayout() {
        if (imgInfList != null) {
            for (int i=0;i<imgInfList.size();i++) {
                fragments.add(ImageViewFragment.newInstance(imgInfList.get(i)));
                // Tab titles are the zero-based indices as text, one per fragment, so the titles
                // and fragments lists stay the same length.
                titles.add(String.valueOf(i));
            }
        }

        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return 0;
            }
        };
        viewPager.setAdapter(fragmentPagerAdapter);
        // Both the pager and the tab strip are moved to imageIndex, so the first image shown
        // matches the counter set in initial().
        viewPager.setCurrentItem(imageIndex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                pageIndexText.setText(String.valueOf(i+1).concat(" of ").concat(String.valueOf(imgInfList.size())));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        slidingTabLayout.setViewPager(viewPager,titles.toArray(new String[titles.size()]),this, (ArrayList<Fragment>) fragments);
        slidingTabLayout.setCurrentTab(imageIndex);
    }

    @Override
    public void onBackPressed() {
        // The window is forced out of fullscreen before the usual back handling closes the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }
}
