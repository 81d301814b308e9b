/*
 * Drives the notes tab of the main screen under Robolectric. Each test seeds notes on the
 * server-side User, opens the main screen with that user's saved login, switches to the notes tab
 * and waits for its refresh to end. Helpers read list rows, open the editor by tapping a row, hand
 * the editor's result back to the main screen, set the date and time pickers, and drag rows with
 * synthetic touch events. Assertions check both what the two lists show and what the User record
 * holds after the app sends its changes.
 */
package com.lorvito.van.radixe.module.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvito.van.radixe.AppTestCase;
import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.model.notes.NoteInf;
import com.lorvito.van.radixe.model.user.UserInf;
import com.lorvito.van.radixe.module.MainActivity;
import com.lorvito.van.radixe.module.RemindEditActivity;
import com.lorvito.van.radixe.module.other.MainScreenTest;
import com.lorvito.van.radixe.server.User;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class NotesTest extends AppTestCase {
    /**
     * Set by notesTab. The helpers row, shown, open, returnFrom and swipe all read it, so every
     * test calls notesTab before using them.
     */
    private MainActivity main;

    @Before
    public void forgetTheLastUser() {
        // SharedData is static and outlives each test, so the note lists and user info are reset
        // here. Without this, an earlier test's notes or user name could satisfy the waits in
        // notesTab.
        SharedData.noteInfList.clear();
        SharedData.noteInfFinishedList.clear();
        SharedData.userInf = new UserInf();
    }

    /**
     * Builds a note and appends it to the user's server-side list. The same object is returned, so
     * a test can wait on its fields when the app sends an edit.
     */
    private static NoteInf note(User user, int id, String content, String label, long created, boolean finished) {
        NoteInf note = new NoteInf();
        note.id = id;
        note.title = "无";
        note.content = content;
        // The label is comma-separated. The tests show its first part as the row label and in the
        // editor, and its last part choosing the editor colour: a label ending in 3 gives
        // course_default_3.
        note.label = label;
        // The lists are ordered by this value, newest first. In manyNotesAreListedNewestFirst the
        // note created at 40 comes first.
        note.time_created = created;
        note.finished = finished;
        user.notes.add(note);
        return note;
    }

    /** The main screen of user, on the notes tab once its notes have come. */
    private void notesTab(User user) {
        main = MainScreenTest.mainScreen(user);
        // The notes tab is tapped only after the user's info has loaded, so its name and major are
        // on screen when the notes load.
        idleUntil(() -> SharedData.userInf.real_name != null);
        main.findViewById(R.id.tab_notes).performClick();
        // The refresh layout exists only once the tab is shown. It stops refreshing when the notes
        // have loaded.
        idleUntil(() -> main.findViewById(R.id.messageFragmentSwipRefreshLayout) != null
                && !((SwipeRefreshLayout) main.findViewById(R.id.messageFragmentSwipRefreshLayout)).isRefreshing());
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void settle() {
        // Runs the main looper's tasks, including delayed ones that fall due within half a second,
        // so the RecyclerViews lay out after adapter changes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private View row(int listId, int position) {
        settle();
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, which
        // makes this throw. Callers therefore use positions that fit on screen.
        return ((RecyclerView) main.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The contents of the notes that the list shows. */
    private List<String> shown(int listId) {
        List<String> contents = new ArrayList<>();
        // The count comes from the adapter, so a row that is not on screen would fail in row().
        // The lists in these tests are short enough to fit.
        for (int i = 0; i < ((RecyclerView) main.findViewById(listId)).getAdapter().getItemCount(); i++) {
            contents.add(text(row(listId, i).findViewById(R.id.note_content)));
        }
        return contents;
    }

    /** The editor that a tap on the pending note at position opens. */
    private RemindEditActivity open(int position) {
        row(R.id.noteInfRecyclerView, position).performClick();
        return next(main, RemindEditActivity.class);
    }

    /** Gives the editor's result to the notes tab, which reloads a second later. */
    private void returnFrom(RemindEditActivity editor) {
        // The editor's own starting intent stands in as the request, along with its result code
        // and no data. The one-second idle lets the delayed reload run.
        shadowOf(main).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Picks the day of day and hour:minute in the open time picker. */
    private static void pick(Calendar day, int hour, int minute) {
        // Each idle lets the next dialog show before getLatestDialog reads it. The date picker's
        // OK is what opens the time picker.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based, as DatePickerDialog.updateDate expects, so the month is
        // passed on unchanged.
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }


    /** A frame of view: the swipe callback draws in it, and the notes tab sets the flags of the side passed. */
    private static void draw(View view) {
        // The bitmap takes the view's size, so the view must already be laid out. A zero width or
        // height makes createBitmap throw.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * Drags the row at position by a tenth of the list's width towards the first offset, then to
     * each offset in turn (in widths), drawing each frame, and lets go.
     */
    private void swipe(int listId, int position, float... offsets) {
        RecyclerView list = main.findViewById(listId);
        View row = row(listId, position);
        // The touch starts at the list's centre, on the row's vertical middle in list coordinates.
        float x = list.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        float[] moves = new float[offsets.length + 1];
        // A short first step toward the side of the first offset starts the drag on that side. For
        // offsets (-0.6, 0.6) the moves are (-0.1, -0.6, 0.6).
        moves[0] = Math.signum(offsets[0]) / 10;
        System.arraycopy(offsets, 0, moves, 1, offsets.length);
        for (float offset : moves) {
            // Event times rise by 100 ms per move, so each event comes after the one before.
            time += 100;
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x + offset * list.getWidth(), y, 0));
            draw(list);
        }
        // The finger is lifted at the last offset. For (-0.6, 0.6) the row is released 0.6 widths
        // to the right, so the swipe counts as a right swipe.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, x + offsets[offsets.length - 1] * list.getWidth(), y, 0));
        // Lets the swipe animation finish and the calls that follow it run.
        settle();
    }

    @Test
    public void notesTabShowsPendingAndFinishedNotesAndReloads() throws Exception {
        User user = signIn("13300136000");
        note(user, 901, "交实验报告", "记录,,0", 100, false);
        Calendar remind = Calendar.getInstance();
        remind.set(2030, Calendar.MAY, 6, 8, 30);
        // The server keeps push_time in seconds. The row shows it formatted down to the minute.
        note(user, 902, "买牛奶", "高数,2019-2020-1,3", 200, false).push_time = remind.getTimeInMillis() / 1000;
        note(user, 903, "还书", "记录,,0", 150, true);
        notesTab(user);
        assertEquals("林小夏", text(main.findViewById(R.id.myName)));
        assertEquals("计科1801", text(main.findViewById(R.id.myMajor)));
        assertEquals(R.drawable.head_1, shadowOf(((ImageView) main.findViewById(R.id.myIcon)).getDrawable()).getCreatedFromResId());
        // Of the two pending notes, the one created at 200 comes before the one created at 100.
        assertEquals(Arrays.asList("买牛奶", "交实验报告"), shown(R.id.noteInfRecyclerView));
        assertEquals("高数", text(row(R.id.noteInfRecyclerView, 0).findViewById(R.id.note_label)));
        assertEquals("2030年05月06日 08:30", text(row(R.id.noteInfRecyclerView, 0).findViewById(R.id.note_time)));
        assertEquals(Collections.singletonList("还书"), shown(R.id.noteInfFinishedRecyclerView));
        assertTrue(main.findViewById(R.id.note_finished_area).isShown());
        assertFalse(main.findViewById(R.id.empty_indicate).isShown());

        // The new note is listed only after the user leaves the tab and comes back, which loads
        // the notes again. Created at 300, it is the newest, so it comes first.
        note(user, 904, "借伞", "记录,,0", 300, false);
        main.findViewById(R.id.tab_other).performClick();
        main.findViewById(R.id.tab_notes).performClick();
        idleUntil(() -> shown(R.id.noteInfRecyclerView).size() == 3);
        assertEquals("借伞", shown(R.id.noteInfRecyclerView).get(0));

        // With every note gone, a pull shows the empty indicator and hides the finished area.
        user.notes.clear();
        pull(main.findViewById(R.id.messageFragmentSwipRefreshLayout));
        idleUntil(() -> main.findViewById(R.id.empty_indicate).isShown());
        assertFalse(main.findViewById(R.id.note_finished_area).isShown());
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.noteInfRecyclerView)).getChildCount());

        // the screen is turned while the notes load: the old tab's answer comes to no screen
        pull(main.findViewById(R.id.messageFragmentSwipRefreshLayout));
        while (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
        main.recreate();
        settle();
    }

    @Test
    public void manyNotesAreListedNewestFirst() {
        User user = signIn("13300136005");
        List<Long> times = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            // Because 7 and 40 share no factor, i * 7 % 40 + 1 takes each value from 1 to 40 once,
            // in shuffled order. For example, i = 0, 1, 2, 6 give 1, 8, 15, 3.
            times.add(i * 7 % 40 + 1L);
            note(user, 950 + i, "第" + i + "条", "记录,,0", times.get(i), false);
        }
        notesTab(user);
        times.sort(Collections.reverseOrder());
        List<Long> listed = new ArrayList<>();
        // The shared list is read instead of the rows, because only a few of the 40 rows are laid
        // out.
        for (NoteInf note : SharedData.noteInfList) listed.add(note.time_created);
        assertEquals(times, listed);
    }

    @Test
    public void plusWritesANoteThatIsSentAndListedWhileAnEmptyOneSendsNothing() {
        User user = signIn("13300136001");
        notesTab(user);
        assertTrue(main.findViewById(R.id.empty_indicate).isShown());
        main.findViewById(R.id.note_add).performClick();
        RemindEditActivity editor = next(main, RemindEditActivity.class);
        assertEquals("记录", text(editor.findViewById(R.id.class_title_dis)));
        // Backing out of an editor with nothing typed sends nothing. The size check further down
        // proves it.
        editor.findViewById(R.id.back).performClick();
        main.findViewById(R.id.note_add).performClick();
        editor = next(main, RemindEditActivity.class);
        ((EditText) editor.findViewById(R.id.content)).setText("周五交实验报告");
        editor.findViewById(R.id.back).performClick();
        // The app sends the note on its own thread, so the test waits for it to reach the server.
        idleUntil(() -> !user.notes.isEmpty());
        assertEquals("周五交实验报告", user.notes.get(0).content);
        assertEquals("记录,,0", user.notes.get(0).label);
        assertEquals(1, user.notes.size());
        returnFrom(editor);
        idleUntil(() -> shown(R.id.noteInfRecyclerView).equals(Collections.singletonList("周五交实验报告")));
        assertFalse(main.findViewById(R.id.empty_indicate).isShown());
    }

    @Test
    public void tappingAPendingNoteOpensItAndSendsTheChangedText() {
        User user = signIn("13300136002");
        NoteInf stored = note(user, 911, "买牛奶", "高数,2019-2020-1,3", 100, false);
        // Created earlier, the empty note is listed second. Opening it checks that an empty text
        // can still be edited and sent.
        NoteInf empty = note(user, 912, "", "记录,,0", 50, false);
        notesTab(user);
        RemindEditActivity editor = open(0);
        assertEquals("高数", text(editor.findViewById(R.id.class_title_dis)));
        assertEquals(editor.getColor(R.color.course_default_3), ((ColorDrawable) editor.findViewById(R.id.back_color).getBackground()).getColor());
        EditText content = editor.findViewById(R.id.content);
        assertEquals("买牛奶", content.getText().toString());
        content.setText("买牛奶和面包");
        editor.findViewById(R.id.back).performClick();
        // The server changes the seeded object itself, so the test waits on that object's field.
        idleUntil(() -> "买牛奶和面包".equals(stored.content));
        returnFrom(editor);
        idleUntil(() -> shown(R.id.noteInfRecyclerView).equals(Arrays.asList("买牛奶和面包", "")));
        editor = open(1);
        ((EditText) editor.findViewById(R.id.content)).setText("还书");
        editor.findViewById(R.id.back).performClick();
        idleUntil(() -> "还书".equals(empty.content));
    }

    @Test
    public void alarmIconAndMenuPickTheReminderThatIsShownAndSaved() {
        User user = signIn("13300136003");
        NoteInf stored = note(user, 921, "买牛奶", "记录,,0", 100, false);
        // An hour ahead in seconds, so the editor opens showing a reminder instead of its hint.
        stored.push_time = System.currentTimeMillis() / 1000 + 3600;
        notesTab(user);
        RemindEditActivity editor = open(0);
        assertNull(((TextView) editor.findViewById(R.id.alert_time_dis)).getHint());   // not "no reminder"
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        editor.findViewById(R.id.alert_icon).performClick();
        pick(day, 8, 30);
        ((Toolbar) editor.findViewById(R.id.more)).getMenu().performIdentifierAction(R.id.alert_time_set, 0);
        pick(day, 21, 5);
        // The display uses a one-based month, hence the plus one.
        assertEquals(String.format("%d年%02d月%02d日 21:05", day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.DAY_OF_MONTH)), text(editor.findViewById(R.id.alert_time_dis)));
        editor.findViewById(R.id.back).performClick();
        day.set(Calendar.HOUR_OF_DAY, 21);
        day.set(Calendar.MINUTE, 5);
        // Seconds are zeroed to match the picked minute. Dividing by 1000 then drops the
        // milliseconds left over from getInstance.
        day.set(Calendar.SECOND, 0);
        long pushTime = day.getTimeInMillis() / 1000;
        idleUntil(() -> stored.push_time == pushTime);
        assertEquals("买牛奶", stored.content);
    }

    @Test
    public void swipesFinishUnfinishAndDeleteAndTheEditorDeletesToo() {
        User user = signIn("13300136004");
        NoteInf report = note(user, 931, "交实验报告", "记录,,0", 300, false);
        NoteInf milk = note(user, 932, "买牛奶", "记录,,0", 200, false);
        NoteInf book = note(user, 933, "还书", "记录,,0", 100, true);
        notesTab(user);
        // The drag goes left and then ends on the right. Finishing the note moves it to the
        // finished list without removing it from the server.
        swipe(R.id.noteInfRecyclerView, 0, -0.6f, 0.6f);
        idleUntil(() -> report.finished);
        assertEquals(3, user.notes.size());
        assertEquals(Collections.singletonList("买牛奶"), shown(R.id.noteInfRecyclerView));
        assertEquals(Arrays.asList("交实验报告", "还书"), shown(R.id.noteInfFinishedRecyclerView));

        // A right swipe on the finished note created at 100 makes it pending again. It is then
        // listed ahead of the newer pending note.
        swipe(R.id.noteInfFinishedRecyclerView, 1, 0.6f);
        idleUntil(() -> !book.finished);
        assertEquals(Arrays.asList("还书", "买牛奶"), shown(R.id.noteInfRecyclerView));

        // A left swipe on a pending row deletes that note on the server.
        swipe(R.id.noteInfRecyclerView, 1, -0.6f);
        idleUntil(() -> !user.notes.contains(milk));
        assertEquals(Collections.singletonList("还书"), shown(R.id.noteInfRecyclerView));

        RemindEditActivity editor = open(0);
        // The editor's delete button removes the open note. Only the finished note is left.
        editor.findViewById(R.id.delete).performClick();
        idleUntil(() -> !user.notes.contains(book));
        assertEquals(Collections.singletonList(report), user.notes);
    }
}
