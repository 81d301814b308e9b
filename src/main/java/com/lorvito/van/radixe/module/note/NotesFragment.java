/*
 * Shows the user's notes as two swipeable lists, pending and finished, under a header with the
 * user's name, class and avatar. When the view is built, initial binds the views, fills the
 * header, creates both adapters over the shared lists in SharedData and starts getNotes. The fetch
 * runs again on pull-to-refresh, whenever the fragment is shown again, and one second after the
 * edit screen returns. getNotes refills the two shared lists in place and notifies the static
 * adapters, so the adapters must exist before any fetch result is posted. Swiping an item past a
 * threshold sets a flag on its adapter and re-evaluates the empty-state views.
 */
package com.lorvito.van.radixe.module.note;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.adapters.NoteInfAdapter;
import com.lorvito.van.radixe.constantdata.CommonValues;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.http.OkHttpUtils;
import com.lorvito.van.radixe.http.callback.OkCallBack;
import com.lorvito.van.radixe.model.http.JsonRootBean;
import com.lorvito.van.radixe.model.notes.NoteInf;
import com.lorvito.van.radixe.model.notes.NoteInfRoot;
import com.lorvito.van.radixe.model.timetable.TimeTableInf;
import com.lorvito.van.radixe.module.MainActivity;
import com.lorvito.van.radixe.module.RemindEditActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemSwipeListener;
import com.google.gson.reflect.TypeToken;
import com.tencent.stat.StatService;

import java.io.IOException;
import java.util.Collections;
import java.util.Objects;

/**
 * The host activity must implement OnFragmentInteractionListener, or attaching throws.
 */
public class NotesFragment extends Fragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private SwipeRefreshLayout swipeRefreshLayout;
    private OnFragmentInteractionListener mListener;
    private RecyclerView noteListRecycler,noteFinishedListRecycler;
    private TextView myName,myMajor,hidNoteFinishedText;
    private ImageView imageViewIcon;
    private LinearLayout noteFinishedArea;
    private RelativeLayout emptyAnim;

    /**
     * Static and shared by every instance; fetch results and the delayed refetch are posted here,
     * so the list and view work runs on this handler's looper instead of inside the network
     * callback.
     */
    public static Handler handler = new Handler();
    /**
     * Static so the posted fetch result can reach them; each wraps one of the SharedData note
     * lists directly, so those lists must be changed in place and never replaced.
     */
    public static NoteInfAdapter noteInfAdapter;
    public static NoteInfAdapter noteInfFinishedAdapter;

    public NotesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NotesFragment.
     */
    public static NotesFragment newInstance(String param1, String param2) {
        // Both values go into the arguments bundle, which the framework keeps when it recreates
        // the fragment; onCreate reads them back from there.
        NotesFragment fragment = new NotesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Views are bound first because loadUserName and initAdapter use these fields, and initAdapter
     * runs before getNotes because the posted fetch result calls notifyDataSetChanged on the
     * adapters it creates.
     */
    private void initial(View view){
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.messageFragmentSwipRefreshLayout);
        noteListRecycler = (RecyclerView) view.findViewById(R.id.noteInfRecyclerView);
        noteFinishedListRecycler = (RecyclerView) view.findViewById(R.id.noteInfFinishedRecyclerView);
        noteFinishedArea=(LinearLayout) view.findViewById(R.id.note_finished_area);
        hidNoteFinishedText=(TextView) view.findViewById(R.id.hide_note_finished_text);
        hidNoteFinishedText.setOnClickListener(this);
        // A grid with one span lays the notes out as a single column.
        noteListRecycler.setLayoutManager(new GridLayoutManager(getContext(),1));
        noteFinishedListRecycler.setLayoutManager(new GridLayoutManager(getContext(),1));
        myName=(TextView) view.findViewById(R.id.myName);
        myMajor=(TextView) view.findViewById(R.id.myMajor);
        imageViewIcon=(ImageView) view.findViewById(R.id.myIcon);
        RelativeLayout noteAdd=(RelativeLayout) view.findViewById(R.id.note_add);
        emptyAnim=(RelativeLayout)view.findViewById(R.id.empty_indicate);

        noteAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh TimeTableInf gives the editor a blank record, and isView false opens it
                // for creating. Request code 1 is shared with item clicks, so onActivityResult
                // refetches after either one.
                SharedData.timeTableInf=new TimeTableInf();
                SharedData.timeTableInf.title="记录";
                Intent intent = new Intent(getActivity(), RemindEditActivity.class);
                intent.putExtra("isView",false);
                startActivityForResult(intent, 1);
                Objects.requireNonNull(getActivity()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        swipeRefreshLayout.setColorSchemeResources(R.color.tree_poppy);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNotes();
            }
        });
        // The spinner stays on until the first fetch result is posted and turns it off.
        swipeRefreshLayout.setRefreshing(true);
        loadUserName();
        initAdapter();
        getNotes();

    }

    private void getNotes(){
        OkHttpUtils.doGet("/v2/notes", new OkCallBack() {
            @Override
            public void onOK(String json) throws IOException {
                // The TypeToken carries the full generic type, which a plain class literal would
                // lose to erasure, so Gson can build the nested NoteInfRoot.
                JsonRootBean<NoteInfRoot> noteInfRootJsonRootBean =
                        OkHttpUtils.gson.fromJson(json,
                                new TypeToken<JsonRootBean<NoteInfRoot>>(){}.getType());
                // The lists, views and adapters are updated through the handler rather than inside
                // the callback; an answer that comes after the tab has left its screen is dropped.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        // Clearing and refilling the same list objects keeps the adapters bound to
                        // them.
                        SharedData.noteInfList.clear();
                        SharedData.noteInfFinishedList.clear();
                        // Notes are split by their finished flag; for example, three notes with
                        // one finished leave two in noteInfList and one in noteInfFinishedList.
                        for(NoteInf noteInf:noteInfRootJsonRootBean.data.notes){
                            if(noteInf.finished){
                                SharedData.noteInfFinishedList.add(noteInf);
                            }else {
                                SharedData.noteInfList.add(noteInf);
                            }
                        }
                        // Each list is ordered by NoteInf's natural ordering.
                        Collections.sort(SharedData.noteInfList);
                        Collections.sort(SharedData.noteInfFinishedList);
                        showOrHideEmptyAnim();
                        // The colour type is reread from the "myspl" preferences on every fetch,
                        // defaulting to 0, before the adapters are notified.
                        SharedData.colorType=Objects.requireNonNull(getActivity()).getSharedPreferences("myspl",Context.MODE_PRIVATE).getInt("timeTAbleColorType", 0);
                        noteInfAdapter.notifyDataSetChanged();
                        noteInfFinishedAdapter.notifyDataSetChanged();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });
    }

    private void initAdapter() {
        // Listener for the pending list; only onItemSwiped and onItemSwipeMoving do any work.
        OnItemSwipeListener onItemSwipeListener = new OnItemSwipeListener() {
            @Override
            public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos) {
            }

            @Override
            public void clearView(RecyclerView.ViewHolder viewHolder, int pos) {
            }

            @Override
            public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos) {
                // Re-evaluates the empty indicator and the finished area after each completed
                // swipe.
                showOrHideEmptyAnim();
            }

            @Override
            public void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX , float dY , boolean isCurrentlyActive) {
                // A new Paint is made for every frame of the swipe, with the 14 text size scaled
                // by MainActivity.density.
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                paint.setTypeface(Typeface.MONOSPACE);
                paint.setTextSize(MainActivity.density * 14);
                paint.setAntiAlias(true);   // set anti alias so it doesn't look jagged
                Paint.FontMetrics fm = paint.getFontMetrics();
                // A positive dX is a swipe toward the end side. Once the item has moved more than
                // 150 pixels either way, the background is filled and the matching flag on the
                // adapter is set.
                if (dX > 0) {
                    if (Math.abs(dX) > 150)
                    {
                        canvas.drawColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.dodger_blue));
                        noteInfAdapter.isFinish = true;
                    }
                    // The label's right edge sits 20 density units behind the swiped distance.
                    // With dX 300, density 2 and a 120-pixel label, x is 300 - 40 - 120 = 140. The
                    // y value centres the baseline: height 100, top -15 and bottom 4 give (100 - 4
                    // + 15) / 2 = 55.5.
                    canvas.drawText("标记为已完成", Math.abs(dX) - MainActivity.density * 20 - paint.measureText("标记为已完成"), (viewHolder.itemView.getHeight() - fm.bottom - fm.top) / 2, paint);
                }
                else{
                    if (Math.abs(dX) > 150)
                    {
                        canvas.drawColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.colorAccent));
                        noteInfAdapter.isDelete=true;
                    }
                    // On a swipe the other way, the label is pinned 20 density units from the left
                    // edge instead of following dX.
                    canvas.drawText("删除", MainActivity.density * 20, (viewHolder.itemView.getHeight() - fm.bottom - fm.top) / 2, paint);
                }
            }
        };
        // The last argument is 1 for the pending list; the finished list passes 2 and uses a
        // different item layout.
        noteInfAdapter = new NoteInfAdapter(getContext(),R.layout.item_note_inf,SharedData.noteInfList,1);
        noteInfAdapter.openLoadAnimation();
        noteInfAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked position is used as an index into SharedData.noteInfList, which
                // backs this adapter. The chosen note is stored in SharedData for the editor, and
                // isView true opens it for viewing.
                SharedData.noteInf=SharedData.noteInfList.get(position);
                Intent intent = new Intent(getActivity(), RemindEditActivity.class);
                intent.putExtra("isView",true);
                startActivityForResult(intent, 1);
                Objects.requireNonNull(getActivity()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(noteInfAdapter);
        // START and END together allow swiping in both directions.
        itemDragAndSwipeCallback.setSwipeMoveFlags(ItemTouchHelper.START | ItemTouchHelper.END);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        // The helper drives the gestures, while enableSwipeItem and the listener let the adapter
        // react to them.
        itemTouchHelper.attachToRecyclerView(noteListRecycler);
        noteInfAdapter.enableSwipeItem();
        noteInfAdapter.setOnItemSwipeListener(onItemSwipeListener);
        noteListRecycler.setAdapter(noteInfAdapter);

        // Mirrors the pending list's listener but sets its flags on the finished adapter and draws
        // a different label on the right swipe.
        OnItemSwipeListener onFinishedItemSwipeListener = new OnItemSwipeListener() {
            @Override
            public void onItemSwipeStart(RecyclerView.ViewHolder viewHolder, int pos) {
            }

            @Override
            public void clearView(RecyclerView.ViewHolder viewHolder, int pos) {
            }

            @Override
            public void onItemSwiped(RecyclerView.ViewHolder viewHolder, int pos) {
                showOrHideEmptyAnim();
            }

            @Override
            public void onItemSwipeMoving(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX , float dY , boolean isCurrentlyActive) {
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setStyle(Paint.Style.FILL);
                paint.setTypeface(Typeface.MONOSPACE);
                paint.setTextSize(MainActivity.density * 14);
                paint.setAntiAlias(true);   // set anti alias so it doesn't look jagged
                Paint.FontMetrics fm = paint.getFontMetrics();
                if (dX > 0) {
                    if (Math.abs(dX) > 150)
                {
                    canvas.drawColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.dodger_blue));
                    noteInfFinishedAdapter.isFinish = true;
                }
                    canvas.drawText("标记为未完成", Math.abs(dX) - MainActivity.density * 20 - paint.measureText("标记为未完成"), (viewHolder.itemView.getHeight() - fm.bottom - fm.top) / 2, paint);
                }
                else{
                    if (Math.abs(dX) > 150)
                    {
                        canvas.drawColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.colorAccent));
                        noteInfFinishedAdapter.isDelete=true;
                    }
                    canvas.drawText("删除", MainActivity.density * 20, (viewHolder.itemView.getHeight() - fm.bottom - fm.top) / 2, paint);
                }
            }
        };
        noteInfFinishedAdapter= new NoteInfAdapter(getContext(),R.layout.item_note_inf_1, SharedData.
                noteInfFinishedList,2);
        noteInfFinishedAdapter.openLoadAnimation();
        ItemDragAndSwipeCallback finishedItemDragAndSwipeCallback = new ItemDragAndSwipeCallback(noteInfFinishedAdapter);
        finishedItemDragAndSwipeCallback.setSwipeMoveFlags(ItemTouchHelper.START | ItemTouchHelper.END);
        ItemTouchHelper finishItemTouchHelper = new ItemTouchHelper(finishedItemDragAndSwipeCallback);
        finishItemTouchHelper.attachToRecyclerView(noteFinishedListRecycler);
        noteInfFinishedAdapter.enableSwipeItem();
        noteInfFinishedAdapter.setOnItemSwipeListener(onFinishedItemSwipeListener);
        noteFinishedListRecycler.setAdapter(noteInfFinishedAdapter);
    }

    /**
     * Fills the header from SharedData.userInf and picks the avatar from
     * CommonValues.HEAD_NAME_GIRL.
     */
    private void loadUserName(){
        myName.setText(SharedData.userInf.real_name);
        myMajor.setText(SharedData.userInf.clas);
        // An empty account uses the first avatar.
        if("".equals(SharedData.academyAccountInf.account)){
            imageViewIcon.setImageDrawable(getResources().getDrawable(CommonValues.HEAD_NAME_GIRL[0]));
        }
        else {
            // Otherwise the account's last character is parsed as the array index; an account
            // ending in '3' selects HEAD_NAME_GIRL[3].
            imageViewIcon.setImageDrawable(
                    getResources().getDrawable(
                            CommonValues.HEAD_NAME_GIRL[
                                    Integer.parseInt(SharedData.academyAccountInf.account.substring(SharedData.academyAccountInf.account.length() - 1))
                                    ]
                    )
            );
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_message, container, false);
        // initial runs before the view is returned, so the first fetch starts as soon as the view
        // exists.
        initial(view);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Refetches each time the fragment becomes visible again; the page's visit ends when it
        // is hidden.
        if(!hidden){
            getNotes();
            // Page tracking begins when the fragment becomes visible.
            StatService.trackBeginPage(getContext(),"NotesFragment");
        }else {
            StatService.trackEndPage(getContext(),"NotesFragment");
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // The message names the attached context, which must implement the listener.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference stops the fragment from holding the activity after it is
        // detached.
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.hide_note_finished_text){
            // Only the finished list is toggled; noteFinishedArea and its header text stay
            // visible.
            if(noteFinishedListRecycler.getVisibility()==View.GONE){
                noteFinishedListRecycler.setVisibility(View.VISIBLE);
            }else{
                noteFinishedListRecycler.setVisibility(View.GONE);
            }
        }
    }

    private void showOrHideEmptyAnim(){
        // The empty indicator shows only when both lists are empty, and the finished area shows
        // whenever at least one finished note exists.
        if(SharedData.noteInfList.size()==0 && SharedData.noteInfFinishedList.size()==0){
            emptyAnim.setVisibility(View.VISIBLE);
        }else{
            emptyAnim.setVisibility(View.GONE);
        }
        if(SharedData.noteInfFinishedList.size()==0){
            noteFinishedArea.setVisibility(View.GONE);
        }else {
            noteFinishedArea.setVisibility(View.VISIBLE);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, used by both the add button and item clicks, triggers a refetch.
        switch(requestCode){
            case(1):
                // The refetch waits 1000 milliseconds and ignores resultCode, so it runs whether
                // the editor saved or was cancelled.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getNotes();
                    }
                }, 1000);
                break;
            default:
                break;
        }
    }
}
