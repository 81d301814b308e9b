package com.lorvito.van.radixe.adapters;

import android.content.Context;
import android.graphics.Canvas;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.constantdata.CommonValues;
import com.lorvito.van.radixe.constantdata.SharedData;
import com.lorvito.van.radixe.http.OkHttpUtils;
import com.lorvito.van.radixe.http.callback.OkCallBack;
import com.lorvito.van.radixe.model.http.ParameterMap;
import com.lorvito.van.radixe.model.notes.NoteInf;
import com.lorvito.van.radixe.module.note.NotesFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 记录列表：type 1 为未完成，type 2 为已完成。右滑标记为已完成（已完成列表中为未完成）并移到另一列表，
 * 左滑删除；滑到哪一边由 NotesFragment 设置的 isFinish / isDelete 告知
 */
public class NoteInfAdapter extends BaseItemDraggableAdapter<NoteInf, BaseViewHolder> {
    public boolean isFinish = false;
    public boolean isDelete = false;
    private final int type;

    public NoteInfAdapter(Context context, int layoutResId, List<NoteInf> data, int type) {
        super(layoutResId, data);
        this.mContext = context;
        this.type = type;
    }

    @Override
    protected void convert(BaseViewHolder helper, NoteInf item) {
        // The label is "title,semester,colorIndex", as RemindEditActivity builds it.
        String[] str = item.label.split(",");
        int colorIndex = str.length == 3 ? Integer.parseInt(str[2]) : 0;
        int[] colors = SharedData.colorType == 1 ? CommonValues.TIME_TABLE_COLOR_MEDIUM : CommonValues.TIME_TABLE_COLOR_DEFAULT;
        helper.setText(R.id.note_label, str[0])
                .setText(R.id.note_content, item.content)
                .setText(R.id.note_time, item.push_time == 0 ? "" : new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.getDefault()).format(new Date(item.push_time * 1000)))
                .setBackgroundColor(R.id.note_color, ContextCompat.getColor(mContext, colors[colorIndex]));
    }

    /** Each frame of a swipe: the listener sets the flag of the side the row is past, if any. */
    @Override
    public void onItemSwiping(Canvas canvas, RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isCurrentlyActive) {
        isFinish = false;
        isDelete = false;
        super.onItemSwiping(canvas, viewHolder, dX, dY, isCurrentlyActive);
    }

    /**
     * The row was swiped away: the note is deleted, or marked finished (unfinished on the finished
     * list) and put at the top of the other list, before the listener rechecks the lists and the
     * row leaves this one.
     */
    @Override
    public void onItemSwiped(RecyclerView.ViewHolder viewHolder) {
        final NoteInf noteInf = mData.get(viewHolder.getBindingAdapterPosition());
        OkCallBack callBack = new OkCallBack() {
            @Override
            public void onOK(String res) {
            }
        };
        if (isDelete) {
            OkHttpUtils.doDelete("/v2/notes/" + noteInf.id, callBack);
        } else if (isFinish) {
            noteInf.finished = type == 1;
            NoteInfAdapter other = type == 1 ? NotesFragment.noteInfFinishedAdapter : NotesFragment.noteInfAdapter;
            other.getData().add(0, noteInf);
            other.notifyItemInserted(0);
            OkHttpUtils.doPut("/v2/notes/" + noteInf.id, new ParameterMap() {{
                put("title", noteInf.title);
                put("label", noteInf.label);
                put("content", noteInf.content);
                put("finished", Boolean.toString(noteInf.finished));
                put("push_time", Long.toString(noteInf.push_time));
            }}, callBack);
        }
        super.onItemSwiped(viewHolder);
    }
}
