/*
 * Covers the category list in its browse and choose modes, a category's share list loading in
 * pages, and the search screen with its share and category tabs. Shares are seeded with
 * ShareApi.store, and rows are read from the children a RecyclerView has laid out. Some steps hold
 * the server's monitor so that an answer waits while the test looks at the loading state. Seeded
 * server data that a test changes is put back before the test ends.
 */
package com.lorvito.van.radixe.module.share;

import static com.lorvito.van.radixe.module.share.ShareDetailTest.choose;
import static com.lorvito.van.radixe.module.share.ShareDetailTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.lorvito.van.radixe.AppTestCase;
import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.model.document.CategoryGroupInf;
import com.lorvito.van.radixe.model.document.CategoryInf;
import com.lorvito.van.radixe.model.document.ShareInf;
import com.lorvito.van.radixe.module.MainActivity;
import com.lorvito.van.radixe.module.feedback.ReportActivity;
import com.lorvito.van.radixe.module.share.fragment.CategorySearchFragment;
import com.lorvito.van.radixe.module.share.fragment.ShareSearchFragment;
import com.lorvito.van.radixe.module.share.fragment.adapter.ShareListAdapter;
import com.lorvito.van.radixe.server.Seed;
import com.lorvito.van.radixe.server.ShareApi;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CategoriesAndSearchTest extends AppTestCase {

    @Before
    public void setUp() {
        // Gives each test a fresh user by padding the count of users to four digits, so 12 users
        // give the suffix 0012.
        signIn("1370015" + String.format("%04d", server.users.size()));
        // Cached category groups are cleared so that the list loads them from the server.
        SharedData.categoryGroupInfList.clear();
        // MainActivity sets them from the display, before any share list shows images
        MainActivity.density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        MainActivity.widthPixels = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
    }

    /** Stores count shares of the category, their texts numbered from 1. */
    private static void store(int count, int category, String intro) {
        for (int i = 1; i <= count; i++) {
            Seed.Share share = new Seed.Share();
            share.user_id = 9003;
            share.nickname = "王同学";
            share.category_id = category;
            share.intro = intro + i;
            // Shares are stored in order from 1 to count. The lists then show the last one stored
            // first.
            ShareApi.store(share);
        }
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass aims the caller's intent, with its extras, at the activity being built.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /** The texts of the share rows shown. */
    private static List<String> intros(RecyclerView list) {
        List<String> intros = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View intro = list.getChildAt(i).findViewById(R.id.intro);
            // Rows without an intro view, such as the placeholders shown before the first answer,
            // are skipped.
            if (intro != null) intros.add(text(list.getChildAt(i), R.id.intro));
        }
        return intros;
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each entry joins the name and the describe text with a space, such as "考研经验 25 分享".
            names.add(text(list.getChildAt(i), R.id.name) + " " + text(list.getChildAt(i), R.id.describe_text));
        }
        return names;
    }

    private static CategoryListActivity categories(int type) {
        CategoryListActivity list = start(CategoryListActivity.class, new Intent().putExtra("type", type));
        // Waits until the child list of the first group has rows, which means the categories have
        // loaded.
        idleUntil(() -> ((RecyclerView) list.findViewById(R.id.category_child_list)).getChildCount() > 0);
        return list;
    }

    @Test
    public void categoriesListedAndOneShowsItsSharesInTwoPages() throws Exception {
        store(25, 9, "考研数学复习经验，第");
        CategoryListActivity list = categories(CategoryListActivity.SHOW_CATEGORY);
        assertEquals("全部分类", text(list.getWindow().getDecorView(), R.id.bar_name));
        RecyclerView groups = list.findViewById(R.id.category_parent_list), children = list.findViewById(R.id.category_child_list);
        // The seeded data has three groups, and the first group's first category is listed first.
        assertEquals(3, groups.getChildCount());
        assertEquals("高等数学", text(children.getChildAt(0), R.id.name));
        groups.getChildAt(2).performClick();
        // The third group holds two categories, and the seeded ones count toward the totals shown.
        idleUntil(() -> names(children).equals(List.of("校园风景 1 分享", "考研经验 25 分享")));
        list.findViewById(R.id.category_search).performClick();
        assertEquals(ShareSearchActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        CategoryDetailActivity detail;
        // While the server's monitor is held here, the detail's load gets no answer. The four rows
        // counted are therefore the placeholders.
        synchronized (server) {
            // placeholder rows until the first answer
            children.getChildAt(1).performClick();
            detail = next(list, CategoryDetailActivity.class);
            assertEquals(4, ((RecyclerView) detail.findViewById(R.id.share_list)).getChildCount());
        }
        RecyclerView shares = detail.findViewById(R.id.share_list);
        // The first page brings 20 of the 25 shares, replacing the placeholders with the share
        // adapter.
        idleUntil(() -> shares.getAdapter() instanceof ShareListAdapter && intros(shares).size() == 20);
        View root = detail.getWindow().getDecorView();
        assertEquals("考研经验 · 25 条分享 · 暂无介绍", text(root, R.id.category_name) + " · "
                + text(root, R.id.cal_text) + " · " + text(root, R.id.category_intro));
        assertEquals("考研数学复习经验，第25", intros(shares).get(0));
        NestedScrollView scroll = detail.findViewById(R.id.nested_scrollview);
        // Scrolling to the bottom asks for the next page, which brings the last 5.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
        idleUntil(() -> intros(shares).size() == 25);
        assertEquals("考研数学复习经验，第1", intros(shares).get(24));

        shares.getChildAt(0).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShareDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("考研数学复习经验，第25", ((ShareInf) open.getSerializableExtra("shareInf")).intro);
        shares.getChildAt(1).performLongClick();
        // The long press opens a menu, and choose taps its report item.
        choose("举报");
        Intent report = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("考研数学复习经验，第24", ((ShareInf) report.getSerializableExtra("share_inf")).intro);

        // a pull while the last group is chosen gets one group fewer
        CategoryGroupInf last = server.data.category_groups.remove(2);
        SwipeRefreshLayout swipe = list.findViewById(R.id.swip_refresh);
        try {
            pull(swipe);
            idleUntil(() -> !swipe.isRefreshing());
        } finally {
            server.data.category_groups.add(last);
        }
        // After the pull only two groups remain, and no rows show for the chosen group, which no
        // longer exists.
        assertEquals(List.of(2, 0), List.of(groups.getChildCount(), children.getChildCount()));
    }

    @Test
    public void categoryChosenForAResult() {
        CategoryListActivity list = categories(CategoryListActivity.CHOOSE_CATEGORY);
        assertEquals("选择分类", text(list.getWindow().getDecorView(), R.id.bar_name));
        ((RecyclerView) list.findViewById(R.id.category_child_list)).getChildAt(1).performClick();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("线性代数", ((CategoryInf) shadowOf(list).getResultIntent().getSerializableExtra("category_inf")).category_name);
    }

    /** The page of the search screen's tab. */
    private static View page(ShareSearchActivity search, Class<? extends Fragment> tab) {
        for (Fragment fragment : search.getSupportFragmentManager().getFragments()) {
            // Gives the view of the first fragment of the tab's class. The view can be null if
            // that page has not been created.
            if (tab.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no " + tab);
    }

    /**
     * Searches as the keyboard's search key does. The answer waits for the frame that shows the
     * results (a device's network is no faster): the first search's shows their tabs.
     */
    private static void search(ShareSearchActivity search, String text) {
        EditText input = search.findViewById(R.id.input_edittext);
        input.setText(text);
        // With the monitor held, the search key and 20 ms of the looper bring up the loading view
        // while the answer waits. Once the monitor is released, the answer hides the loading view
        // again.
        synchronized (server) {
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        idleUntil(() -> search.findViewById(R.id.loading_view).getVisibility() == View.GONE);
    }

    @Test
    public void sharesFoundByTextOrFileNameInPages() {
        store(22, 3, "四级听力真题第");
        ShareSearchActivity search = start(ShareSearchActivity.class, new Intent());
        // the shares whose file is named so: the seeded ones of the formulas; a full page after
        // so few turns paging back on
        search(search, "线性代数");
        View page = page(search, ShareSearchFragment.class);
        RecyclerView results = page.findViewById(R.id.recycler_view);
        assertEquals(List.of("线代公式汇总，免费下载，期末加油", server.data.shares.get(0).intro), intros(results));
        search(search, "听力");
        assertEquals("四级听力真题第22", intros(results).get(0));
        List<?> found = ((ShareListAdapter) results.getAdapter()).getData();
        // The first page holds 20 of the 22 matches. Scrolling to position 20 loads the rest, and
        // scrolling to 21 brings the last row into view.
        assertEquals(20, found.size());
        results.scrollToPosition(20);
        idleUntil(() -> found.size() == 22);
        results.scrollToPosition(21);
        idleUntil(() -> intros(results).contains("四级听力真题第1"));
        search(search, "量子力学");
        // A text that matches nothing leaves the list empty and shows the no-shares view.
        assertTrue(intros(results).isEmpty());
        assertTrue(page.findViewById(R.id.none_shares).isShown());
    }

    @Test
    public void categoryFoundByPartOfItsName() {
        ShareSearchActivity search = start(ShareSearchActivity.class, new Intent());
        search(search, "代数");
        SlidingTabLayout tabs = search.findViewById(R.id.share_search_tablayout);
        // After a search the first tab is selected and takes the dodger_blue colour, while the
        // other tab stays armadillo.
        assertEquals(search.getColor(R.color.dodger_blue), tabs.getTitleView(0).getCurrentTextColor());
        assertEquals(search.getColor(R.color.armadillo), tabs.getTitleView(1).getCurrentTextColor());
        ((ViewPager) search.findViewById(R.id.viewpager)).setCurrentItem(1);
        idleUntil(() -> search.findViewById(R.id.loading_view).getVisibility() == View.GONE);
        RecyclerView found = page(search, CategorySearchFragment.class).findViewById(R.id.recycler_view);
        assertEquals(List.of("线性代数 1 分享"), names(found));
        found.getChildAt(0).performClick();
        CategoryInf category = (CategoryInf) shadowOf(search).getNextStartedActivity().getSerializableExtra("category_inf");
        // Tapping the found category opens it with that category in the intent. The seeded id of
        // this category is 2.
        assertEquals(2, category.category_id);
    }
}
