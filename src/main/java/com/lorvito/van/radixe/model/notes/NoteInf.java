/*
 * Models a note; compareTo sorts newest first by time_updated, falling back to time_created when
 * time_updated is zero, so a note never updated uses its creation time.
 */
package com.lorvito.van.radixe.model.notes;

import androidx.annotation.NonNull;

public class NoteInf implements Comparable<NoteInf> {
    public String title = "";
    public String content = "";
    public String label = "";
    public long push_time;
    public long time_updated;
    public long time_created;
    /**
     * New instances start disabled, with id -1 and finished false.
     */
    public boolean disabled = true;
    public int id = -1;
    public boolean finished = false;

    @NonNull
    @Override
    public String toString() {
        // toString prints id under the label course_id and leaves out finished.
        return "NoteInf{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", label='" + label + '\'' +
                ", push_time='" + push_time + '\'' +
                ", time_updated='" + time_updated + '\'' +
                ", time_created='" + time_created + '\'' +
                ", disabled=" + disabled +
                ", course_id=" + id +
                '}';
    }

    @Override
    public int compareTo(@NonNull NoteInf o) {
        // With updated 0 and created 500 this gives 500; against a note at 800, 500 < 800 returns
        // 1, so this note sorts after it.
        long this_time = this.time_updated==0? this.time_created : this.time_updated;
        long o_time = o.time_updated==0? o.time_created : o.time_updated;
        // A newer note returns -1 and sorts first, an older one 1.
        if (this_time > o_time) {
            return -1;
        }
        return this_time < o_time ? 1 : 0;
    }
}
