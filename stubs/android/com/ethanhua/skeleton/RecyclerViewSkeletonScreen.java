/*
 * Stand-in for ethanhua's Skeleton (not served): only what the app calls. show() puts count rows
 * of the placeholder layout, on a background of the given colour, in the RecyclerView's place of
 * its adapter, pulsing over duration ms when shimmer is on, with the list's layout frozen while
 * frozen is on; hide() gives the RecyclerView its real adapter back (which unfreezes it). The
 * slant (angle) of the library's shimmering highlight isn't drawn.
 */
package com.ethanhua.skeleton;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewSkeletonScreen implements SkeletonScreen {
    private final Builder builder;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> placeholders = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(builder.layout, parent, false);
            row.setBackgroundColor(ContextCompat.getColor(parent.getContext(), builder.color));
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return builder.count;
        }

        @Override
        public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
            if (builder.shimmer) {
                ObjectAnimator pulse = ObjectAnimator.ofFloat(holder.itemView, View.ALPHA, 1f, 0.4f);
                pulse.setDuration(builder.duration);
                pulse.setRepeatCount(ValueAnimator.INFINITE);
                pulse.setRepeatMode(ValueAnimator.REVERSE);
                holder.itemView.setTag(pulse);
                pulse.start();
            }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
            if (holder.itemView.getTag() instanceof ObjectAnimator) {
                ((ObjectAnimator) holder.itemView.getTag()).cancel();
            }
        }
    };

    private RecyclerViewSkeletonScreen(Builder builder) {
        this.builder = builder;
    }

    @Override
    public void show() {
        builder.recyclerView.setAdapter(placeholders);
        if (builder.frozen) {
            builder.recyclerView.suppressLayout(true);
        }
    }

    @Override
    public void hide() {
        builder.recyclerView.setAdapter(builder.adapter);
    }

    public static class Builder {
        private final RecyclerView recyclerView;
        private RecyclerView.Adapter<?> adapter;
        private int layout;
        private boolean shimmer;
        private int count;
        private int color;
        private int duration;
        private boolean frozen;

        public Builder(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        /** The real adapter, given back by hide(). */
        public Builder adapter(RecyclerView.Adapter<?> adapter) {
            this.adapter = adapter;
            return this;
        }

        /** The layout of a placeholder row. */
        public Builder load(@LayoutRes int layout) {
            this.layout = layout;
            return this;
        }

        public Builder shimmer(boolean shimmer) {
            this.shimmer = shimmer;
            return this;
        }

        public Builder count(int count) {
            this.count = count;
            return this;
        }

        public Builder color(@ColorRes int color) {
            this.color = color;
            return this;
        }

        public Builder angle(int angle) {
            return this;
        }

        public Builder duration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder frozen(boolean frozen) {
            this.frozen = frozen;
            return this;
        }

        public RecyclerViewSkeletonScreen show() {
            RecyclerViewSkeletonScreen screen = new RecyclerViewSkeletonScreen(this);
            screen.show();
            return screen;
        }
    }
}
