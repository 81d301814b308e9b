/*
 * Holds the name TextView of one college row and turns a click anywhere on the row into a listener
 * call carrying the row's current adapter position.
 */
package com.lorvito.van.radixe.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvito.van.radixe.R;

/**
 * 学校列表的一行
 */
public class CollegeChooseHolder extends RecyclerView.ViewHolder {
    public interface RecyclerViewItemClickListener {
        void onItemClick(View v, int position);
    }

    TextView collegeName;

    public CollegeChooseHolder(View itemView, final RecyclerViewItemClickListener listener) {
        super(itemView);
        collegeName = itemView.findViewById(R.id.college_name);
        itemView.setOnClickListener(v -> {
            // With a null listener a click does nothing.
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        });
    }
}
