/*
 * Shows a list of colleges in a RecyclerView, one inflated item_college row per CollegeInf, with
 * the row's text set to the college name. The listener given to setOnItemClickListener is handed
 * to each holder as it is created, and the holder reports a click back with the row's adapter
 * position.
 */
package com.lorvito.van.radixe.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.model.university.CollegeInf;

import java.util.List;

/**
 * 学校列表
 */
public class CollegeChooseAdapter extends RecyclerView.Adapter<CollegeChooseHolder> {
    private final Context context;
    public List<CollegeInf> mData;
    private CollegeChooseHolder.RecyclerViewItemClickListener onItemClickListener;

    public CollegeChooseAdapter(Context context, List<CollegeInf> data) {
        this.context = context;
        this.mData = data;
    }

    /**
     * Only holders created after this call get the listener, so set it before the list is first
     * laid out.
     */
    public void setOnItemClickListener(CollegeChooseHolder.RecyclerViewItemClickListener listener) {
        onItemClickListener = listener;
    }

    @NonNull
    @Override
    public CollegeChooseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        return new CollegeChooseHolder(LayoutInflater.from(context).inflate(R.layout.item_college, parent, false), onItemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull CollegeChooseHolder holder, int position) {
        holder.collegeName.setText(mData.get(position).name);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
