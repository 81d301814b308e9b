/*
 * Lets the user write a note tied to a timetable entry, optionally pick a reminder time, and sends
 * the result to the server when the screen closes. With the "isView" extra set, it edits the note
 * held in SharedData.noteInf. Otherwise it starts a new note whose label comes from
 * SharedData.timeTableInf. onCreate runs initial(), which fills the views and then builds the time
 * picker in initialView(). onDateSet stores the picked time, and finish() chooses between sending
 * a PUT, sending a POST, or sending nothing. Delete clears the text and switches off view mode
 * before finishing, so finish() then sends nothing further.
 */
package com.lorvito.van.radixe.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.baseclass.BaseActivity;
import com.lorvito.van.radixe.constantdata.CommonValues;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.http.OkHttpUtils;
import com.lorvito.van.radixe.http.callback.OkCallBack;
import com.lorvito.van.radixe.model.http.ParameterMap;
import com.lorvito.van.radixe.model.notes.NoteInf;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.io.IOException;
import java.util.Calendar;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class RemindEditActivity extends BaseActivity implements View.OnClickListener, OnDateSetListener {
    /**
     * Ten years as 3650 days of milliseconds, ignoring leap days: 10 × 365 × 86,400,000 =
     * 315,360,000,000. The leading 10L keeps the product in long arithmetic. It is the time
     * picker's upper bound, measured from the moment the picker is built.
     */
    long tenYears = 10L * 365 * 1000 * 60 * 60 * 24L;
    private TimePickerDialog timePickerDialog;//设置时间的组件
    private TextView classTitle, alertTime, lineIn;
    private Toolbar more;
    private RelativeLayout delete;
    private EditText content;
    private ImageView alertIcon;
    /**
     * In view mode this is replaced by the SharedData.noteInf reference itself, so edits made here
     * change that shared object.
     */
    NoteInf noteInf = new NoteInf();
    boolean isView = false;
    /**
     * Index into the CommonValues colour arrays. It comes from the third label field or from the
     * timetable entry, and it must be within the array bounds.
     */
    int colorIndex = 0;
    private LinearLayout backColor;
    Handler handler;
    /**
     * Set only by onDateSet, so finish() sends an update for a new reminder time even when the
     * text is unchanged.
     */
    boolean isEdited = false;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_edit);
        // Read before initial(), which branches on it.
        isView = getIntent().getBooleanExtra("isView", false);
        handler = new Handler();
        initial();
    }

    @SuppressLint("DefaultLocale")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initial() {
        //设置白色状态栏
        setStatusBarWhite();
        RelativeLayout back = findViewById(R.id.back);
        backColor = findViewById(R.id.back_color);
        classTitle = findViewById(R.id.class_title_dis);
        content = findViewById(R.id.content);
        alertIcon = findViewById(R.id.alert_icon);
        alertTime = findViewById(R.id.alert_time_dis);
        lineIn = findViewById(R.id.line_in);
        more = findViewById(R.id.more);
        delete = findViewById(R.id.delete);
        //设置点击事件
        back.setOnClickListener(this);
        content.setOnClickListener(this);
        delete.setOnClickListener(this);
        alertIcon.setOnClickListener(this);
        //设置默认的背景颜色，根据不同的模式去设置不同的值
        if (isView) {
            noteInf = SharedData.noteInf;
            content.setText(noteInf.content);
            // The label has the form "title,semester,colorIndex", as built in finish(). For
            // example, "Math,2,4" gives colorIndex 4. With fewer than three parts, colorIndex
            // stays 0, and a non-numeric third part makes parseInt throw.
            String[] str = noteInf.label.split(",");
            if (str.length == 3) {
                colorIndex = Integer.parseInt(str[2]);
            }
            setBackgroundColor();
            // split always returns at least one element, so str[0] exists even when the label has
            // no comma.
            classTitle.setText(str[0]);
        } else {
            // When there is no timetable entry, the colour and title keep their layout defaults.
            if (SharedData.timeTableInf != null) {
                colorIndex = SharedData.timeTableInf.colorIndex;
                setBackgroundColor();
                classTitle.setText(SharedData.timeTableInf.title);
            }
            alertTime.setText("");
        }
        // An empty note, which is always the case for a new one, toggles the soft keyboard open so
        // the user can type at once.
        if ("".equals(content.getText().toString())) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            Objects.requireNonNull(imm).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            content.setCursorVisible(true);
            Log.d("hin", "keyboard");
        }
        //初始化view
        initialView();
    }

    /**
     * Must run after the views are found, since it uses the more toolbar. The picker only offers
     * times from now up to now plus tenYears, so past times cannot be chosen.
     */
    private void initialView() {
        //toolbar设置
        setSupportActionBar(more);
        //时间选择器设置
        timePickerDialog = new TimePickerDialog.Builder()
                .setCallBack(this)
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .setTitleStringId("")
                .setYearText("Year")
                .setMonthText("Month")
                .setDayText("Day")
                .setHourText("Hour")
                .setMinuteText("Minute")
                .setCyclic(false)
                .setMinMillseconds(System.currentTimeMillis())
                .setMaxMillseconds(System.currentTimeMillis() + tenYears)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(ContextCompat.getColor(RemindEditActivity.this, R.color.timepicker_dialog_bg))
                .setType(Type.ALL)
                .setWheelItemTextNormalColor(ContextCompat.getColor(RemindEditActivity.this, R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(ContextCompat.getColor(RemindEditActivity.this, R.color.timepicker_toolbar_bg))
                .setWheelItemTextSize(12)
                .build();
        //设置点击选项
        more.inflateMenu(R.menu.note_edit_more_menu);
        // The alert_time_set entry opens the same picker as the alarm icon. Returning true
        // consumes every menu click, including unknown ones.
        more.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.alert_time_set:
                        //日期选择器
                        timePickerDialog.show(getSupportFragmentManager(), "all");
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Colour type 0 paints the default palette and turns the text, line and icon white. Type 1
     * changes only the background, using the medium palette. Other values keep the layout colours.
     * Every path then schedules the delayed keyboard.
     */
    private void setBackgroundColor() {
        SharedPreferences sharedPreferences = getSharedPreferences("myspl", Context.MODE_PRIVATE);
        int colorType = sharedPreferences.getInt("timeTAbleColorType", 0);
        switch (colorType) {
            case 0:
                backColor.setBackgroundColor(ContextCompat.getColor(RemindEditActivity.this, CommonValues.TIME_TABLE_COLOR_DEFAULT[colorIndex]));
                classTitle.setTextColor(ContextCompat.getColor(RemindEditActivity.this, R.color.white));
                lineIn.setBackgroundColor(ContextCompat.getColor(RemindEditActivity.this, R.color.white));
                alertTime.setTextColor(ContextCompat.getColor(RemindEditActivity.this, R.color.white));
                content.setTextColor(ContextCompat.getColor(RemindEditActivity.this, R.color.white));
                alertIcon.setImageResource(R.drawable.alarm_white);
                break;
            case 1:
                backColor.setBackgroundColor(getResources().getColor(CommonValues.TIME_TABLE_COLOR_MEDIUM[colorIndex]));
                break;
            case 2:
                break;
            default:
                break;
        }
        // 延迟一秒后唤出键盘
        Timer timer = new Timer();
        // Runs on the Timer's own thread one second later, and it shows the keyboard only if the
        // content is still empty at that moment.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if ("".equals(content.getText().toString())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(content, 0);
                    Log.d("hin", "keyboard");
                }
            }
        };
        //延迟1s执行
        timer.schedule(timerTask, 1000);
    }

    /**
     * Also adds the same menu to the activity's options menu. The toolbar inflates its copy in
     * initialView().
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //让toolbar上的menu生效
        getMenuInflater().inflate(R.menu.note_edit_more_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        // View mode updates the existing note by id. The other branch creates a note only when
        // some text was typed, so an empty new note is dropped.
        if (isView) {
            // A changed text, or a picked time (isEdited), is sent.
            if (!content.getText().toString().equals(noteInf.content) || isEdited) {
                noteInf.content = content.getText().toString();
                // The anonymous ParameterMap subclass fills itself in its initializer. Every value
                // is sent as a string.
                ParameterMap params = new ParameterMap() {{
                    put("title", noteInf.title);
                    put("label", noteInf.label);
                    put("content", noteInf.content);
                    put("finished", Boolean.toString(noteInf.finished));
                    put("push_time", Long.toString(noteInf.push_time));
                }};
                // The response body is ignored, and the screen closes without waiting for the
                // request.
                OkHttpUtils.doPut("/v2/notes/" + noteInf.id, params, new OkCallBack() {
                    @Override
                    public void onOK(String res) throws IOException {
                    }
                });
            }
        } else if (!"".equals(content.getText().toString())) {
            noteInf.content = content.getText().toString();
            // Builds the label in the three-part form that the view-mode branch of initial()
            // splits to recover the title and colour index.
            noteInf.label = SharedData.timeTableInf.title + "," + SharedData.timeTableInf.semester + "," + SharedData.timeTableInf.colorIndex;
            noteInf.title = "无";
            OkHttpUtils.doPost("/v2/notes", new ParameterMap() {{
                put("title", noteInf.title);
                put("label", noteInf.label);
                put("content", noteInf.content);
                put("finished", Boolean.toString(noteInf.finished));
                put("push_time", Long.toString(noteInf.push_time));
            }}, new OkCallBack() {
                @Override
                public void onOK(String res) throws IOException {
                }
            });
        }
        // 关闭软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token so the keyboard closes whichever view holds focus.
        Objects.requireNonNull(imm).hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        // Result 1 is set whether or not any request was sent.
        setResult(1);
        super.finish();
        // Called after super.finish() so the fade applies to the closing transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.content:
                content.setCursorVisible(true);
                break;
            case R.id.delete:
                // Emptying the text and clearing isView makes finish() skip both the update and
                // the create branch.
                content.setText("");
                isView = false;
                // An id of -1 is not sent as a DELETE.
                if (noteInf.id != -1) {
                    OkHttpUtils.doDelete("/v2/notes/" + noteInf.id, new OkCallBack() {
                        @Override
                        public void onOK(String res) throws IOException {
                        }
                    });
                }
                finish();
                break;
            case R.id.alert_icon:
                //日期选择器
                timePickerDialog.show(getSupportFragmentManager(), "all");
                break;
            default:
                break;
        }

    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        Log.d("choose TIme", "" + millseconds);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millseconds);
        // One is added to the month because Calendar months start at zero, so index 2 shows as 03.
        // The hour is on a 24-hour clock.
        alertTime.setText(String.format("%d年%02d月%02d日 %02d:%02d",
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
        // Stores the picked time in seconds, as NoteInf's other times; finish() sends it.
        noteInf.push_time = millseconds / 1000;
        // Marks the note as changed so that finish() sends the new time.
        isEdited = true;
    }
}
