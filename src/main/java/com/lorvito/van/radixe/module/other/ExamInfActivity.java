/*
 * Fetches the user's exams from "/v2/exams" and shows them in three lists: finished, unfinished,
 * and exams with no usable date, called the in-schedule list. On creation the views are bound, one
 * ExamScheduleAdapter is built over each of the three lists held in SharedData, and the first
 * fetch starts; pull-to-refresh repeats the same fetch. The HTTP callback parses the JSON with
 * Gson and posts the work to the main thread. There the three lists are cleared and refilled,
 * sorted, the headers updated and the adapters notified. The code refills the same list objects it
 * handed to the adapters, so the recycler views must be set up before any fetch completes. Tapping
 * a header shows or hides its list, but only when that list has items.
 */
package com.lorvito.van.radixe.module.other;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.adapters.ExamScheduleAdapter;
import com.lorvito.van.radixe.baseclass.BaseActivity;
import com.lorvito.van.radixe.constantdata.CommonValues;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.constantdata.StaticMethod;
import com.lorvito.van.radixe.http.OkHttpUtils;
import com.lorvito.van.radixe.http.callback.OkCallBack;
import com.lorvito.van.radixe.model.exams.ExamInf;
import com.lorvito.van.radixe.model.exams.ExamInfRoot;
import com.lorvito.van.radixe.model.http.JsonRootBean;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;

public class ExamInfActivity extends BaseActivity implements View.OnClickListener {
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Each recycler view is paired with one adapter and one layout manager below, set up in
     * loadInScheduleRecyclerView and loadScheduledRecyclerView.
     */
    private RecyclerView examInScheduleRecyclerView, examFinishRecyclerView, examUnfinishRecyclerView;
    private RecyclerView.LayoutManager examInScheduleLayoutManager, examScheduleFinishlayoutManager, examScheduleUnfinishlayoutManager;
    private ExamScheduleAdapter examInScheduleAdapter, examScheduleFinishAdapter, examScheduleUnfinishAdapter;
    /**
     * The two "Color" views are small markers beside the headers: they are hidden when their list
     * is empty, and their background changes when the list is collapsed or expanded.
     */
    public TextView examFinishHeaderColor, examUnfinishHeaderColor, examHeaderFinishText, examHeaderUnfinishText;
    /**
     * Created on the main thread in onCreate; the network callback posts its list and view changes
     * through it.
     */
    public Handler handler;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_inf);
        // Must exist before initial(), because initial() starts the fetch whose callback posts to
        // this handler.
        handler = new Handler();
        initial();
    }

    /**
     * Order matters here: the adapters are built before loadScheduledList runs, since the callback
     * calls notifyDataSetChanged on all three.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initial() {
        setStatusBarWhite();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.messageFragmentSwipRefreshLayout);
        LinearLayout examFinishHeaderLayout = (LinearLayout) findViewById(R.id.examFinishHeaderLayout);
        LinearLayout examUnfinishHeaderLayout = (LinearLayout) findViewById(R.id.examUnfinishHeaderLayout);
        examFinishHeaderColor = (TextView) findViewById(R.id.examFinishHeaderColor);
        examUnfinishHeaderColor = (TextView) findViewById(R.id.examHeaderUnfinishColor);
        examHeaderFinishText = (TextView) findViewById(R.id.examFinishHeaderText);
        examHeaderUnfinishText = (TextView) findViewById(R.id.examHeaderUnfinishText);

        examFinishRecyclerView = (RecyclerView) findViewById(R.id.examFinishRecyclerView);
        examUnfinishRecyclerView = (RecyclerView) findViewById(R.id.examUnfinishRecyclerView);
        examInScheduleRecyclerView = (RecyclerView) findViewById(R.id.examInscheduleRecyclerView);
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.back);

        // All three lists have nested scrolling turned off, so a drag inside one is not passed up
        // as a nested scroll.
        examInScheduleRecyclerView.setNestedScrollingEnabled(false);
        examUnfinishRecyclerView.setNestedScrollingEnabled(false);
        examFinishRecyclerView.setNestedScrollingEnabled(false);

        examFinishHeaderLayout.setOnClickListener(this);
        examUnfinishHeaderLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);

        swipeRefreshLayout.setColorSchemeResources(R.color.tree_poppy);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadScheduledList();
            }
        });
        loadScheduledRecyclerView();
        loadInScheduleRecyclerView();
        // Shows the spinner for the first load, because no pull gesture started it; run() in the
        // callback turns it off once the lists are refilled.
        swipeRefreshLayout.setRefreshing(true);
        loadScheduledList();
    }

    private void loadScheduledList() {
        OkHttpUtils.doGet("/v2/exams", new OkCallBack() {
            @Override
            public void onOK(String data) throws IOException {
                // The anonymous TypeToken subclass keeps the generic type
                // JsonRootBean<ExamInfRoot>, so Gson builds the nested data.exams objects rather
                // than plain maps.
                JsonRootBean<ExamInfRoot> jsonRootBean = OkHttpUtils.gson.fromJson(data, new TypeToken<JsonRootBean<ExamInfRoot>>() {}.getType());
                // The lists and views are updated through the handler created in onCreate, so
                // they change on the main thread, where the adapters read them.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first means a refresh replaces the previous contents instead of
                        // adding duplicates.
                        SharedData.examScheduledFinishList.clear();
                        SharedData.examScheduledUnfinishList.clear();
                        SharedData.examInScheduleList.clear();

                        // One Calendar and one formatter are reused for every exam in the loop.
                        Calendar calender = Calendar.getInstance();
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                        for (ExamInf examInf :jsonRootBean.data.exams) {
                            // An exam with a null or empty period has no date to sort on, so it
                            // goes straight to the in-schedule list.
                            if (examInf.period == null || "".equals(examInf.period))
                                SharedData.examInScheduleList.add(examInf);
                            else {
                                // Turns the Chinese date form into one the formatter and split can
                                // read, for example "YYYY年MM月DD日(HH:mm-HH:mm)" becomes "YYYY-MM-DD
                                // HH:mm-HH:mm". The first space-separated token is then the date
                                // and the second is the time range.
                                examInf.period = examInf.period.replace("年", "-").replace("月", "-").replace("日", " ")
                                        .replace("(","").replace(")","");
                                try {
                                    // Only the date token is parsed, and it must match yyyy-MM-dd. On a
                                    // ParseException, or a period with no time part, the exam goes to
                                    // the in-schedule list instead of being dropped.
                                    calender.setTime(dateFormat.parse(examInf.period.split(" ")[0].trim()));
                                    // Calendar.DAY_OF_WEEK starts at Sunday = 1; shift so Monday maps to index 0
                                    examInf.timesWeek = "周".concat(CommonValues.DAY_IN_WEEK_CHAR.get((calender.get(Calendar.DAY_OF_WEEK) + 5) % 7));
                                    // Builds "date start-time" from the first token and the part
                                    // of the second token before "-", for example "YYYY-MM-DD
                                    // HH:mm". If dateSmallThanNow returns false the exam is
                                    // unfinished, otherwise it is finished. A period with only a
                                    // date has no second token and throws here, after timesWeek
                                    // was already set.
                                    if (!StaticMethod.dateSmallThanNow(examInf.period.split(" ")[0].concat(" ").concat(examInf.period.split(" ")[1].split("-")[0])))
                                        SharedData.examScheduledUnfinishList.add(examInf);
                                    else SharedData.examScheduledFinishList.add(examInf);
                                } catch (ParseException | ArrayIndexOutOfBoundsException e) {
                                    // The exam is never dropped: both failure cases land in the
                                    // in-schedule list below.
                                    e.printStackTrace();
                                    SharedData.examInScheduleList.add(examInf);
                                }
                            }
                        }
                        // Sorted with ExamInf's own compareTo; only the two dated lists are
                        // sorted, and the in-schedule list keeps the order of the response.
                        Collections.sort(SharedData.examScheduledUnfinishList);
                        Collections.sort(SharedData.examScheduledFinishList);
                        // The label is followed by the list size in parentheses; with three
                        // finished exams the text is "已完成考试 (3)".
                        examHeaderFinishText.setText("已完成考试".concat(" (").concat(Integer.toString(SharedData.examScheduledFinishList.size())).concat(")"));
                        examHeaderUnfinishText.setText("未完成考试".concat(" (").concat(Integer.toString(SharedData.examScheduledUnfinishList.size())).concat(")"));
                        // INVISIBLE, not GONE, so the header keeps its layout when the marker is
                        // hidden.
                        if (SharedData.examScheduledFinishList.size() == 0)
                            examFinishHeaderColor.setVisibility(View.INVISIBLE);
                        else examFinishHeaderColor.setVisibility(View.VISIBLE);
                        if (SharedData.examScheduledUnfinishList.size() == 0)
                            examUnfinishHeaderColor.setVisibility(View.INVISIBLE);
                        else examUnfinishHeaderColor.setVisibility(View.VISIBLE);

                        loadInScheduleList();
                        // Notified only after all three lists are fully rebuilt and sorted, so
                        // each list is redrawn once per fetch.
                        examScheduleFinishAdapter.notifyDataSetChanged();
                        examScheduleUnfinishAdapter.notifyDataSetChanged();
                        examInScheduleAdapter.notifyDataSetChanged();
                        // Ends both the first-load spinner and any spinner started by
                        // pull-to-refresh.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    private void loadInScheduleList() {


    }

    private void loadInScheduleRecyclerView() {
        examInScheduleLayoutManager = new LinearLayoutManager(this);
        examInScheduleRecyclerView.setLayoutManager(examInScheduleLayoutManager);
        // setHasFixedSize tells the RecyclerView that content changes do not alter its own size.
        examInScheduleRecyclerView.setHasFixedSize(true);
        // The second argument differs per list: 3 here, 1 for finished and 2 for unfinished below.
        examInScheduleAdapter = new ExamScheduleAdapter(SharedData.examInScheduleList, 3, this);
        examInScheduleRecyclerView.setAdapter(examInScheduleAdapter);
    }

    private void loadScheduledRecyclerView() {
        examScheduleFinishlayoutManager = new LinearLayoutManager(this);
        examScheduleUnfinishlayoutManager = new LinearLayoutManager(this);

        examFinishRecyclerView.setLayoutManager(examScheduleFinishlayoutManager);
        examFinishRecyclerView.setHasFixedSize(true);
        examUnfinishRecyclerView.setLayoutManager(examScheduleUnfinishlayoutManager);
        examUnfinishRecyclerView.setHasFixedSize(true);

        // Each adapter gets the SharedData list object itself, and loadScheduledList refills these
        // same objects before notifying.
        examScheduleFinishAdapter = new ExamScheduleAdapter(SharedData.examScheduledFinishList, 1, this);
        examScheduleUnfinishAdapter = new ExamScheduleAdapter(SharedData.examScheduledUnfinishList, 2, this);

        examFinishRecyclerView.setAdapter(examScheduleFinishAdapter);
        examUnfinishRecyclerView.setAdapter(examScheduleUnfinishAdapter);
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish(), so every close, including the back layout tap, uses
        // the slide-out animation pair.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.examFinishHeaderLayout:
                // An empty list cannot be toggled. Otherwise a visible list is hidden with GONE
                // and its marker turns snow_white, and a hidden list is shown with its marker in
                // silver_sand.
                if (examFinishRecyclerView.getAdapter().getItemCount() != 0)
                    if (examFinishRecyclerView.getVisibility() == View.VISIBLE) {
                        examFinishHeaderColor.setBackgroundColor(getResources().getColor(R.color.snow_white));
                        examFinishRecyclerView.setVisibility(View.GONE);
                    } else {
                        examFinishHeaderColor.setBackgroundColor(getResources().getColor(R.color.silver_sand));
                        examFinishRecyclerView.setVisibility(View.VISIBLE);
                    }
                break;
            case R.id.examUnfinishHeaderLayout:
                // Same toggle as the finished header, applied to the unfinished list and its
                // marker.
                if (examUnfinishRecyclerView.getAdapter().getItemCount() != 0)
                    if (examUnfinishRecyclerView.getVisibility() == View.VISIBLE) {
                        examUnfinishHeaderColor.setBackgroundColor(getResources().getColor(R.color.snow_white));
                        examUnfinishRecyclerView.setVisibility(View.GONE);
                    } else {
                        examUnfinishHeaderColor.setBackgroundColor(getResources().getColor(R.color.silver_sand));
                        examUnfinishRecyclerView.setVisibility(View.VISIBLE);
                    }
                break;
        }
    }
}
