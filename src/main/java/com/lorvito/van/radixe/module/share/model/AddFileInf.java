/*
 * Holds one file entry, either a file the user added by path or a parsed file, together with its
 * parse result and metadata. Entries sort by lastModified through compareTo and match each other
 * by path through equals, so two entries with the same path count as the same entry.
 */
package com.lorvito.van.radixe.module.share.model;

import androidx.annotation.Nullable;

import com.lorvito.van.radixe.model.document.file.FileInf;

import java.io.Serializable;

public class AddFileInf implements Serializable, Comparable<AddFileInf> {
    public FileInf fileInf;

    public String path;//文件路径 只用于add 用户添加的文件
    public boolean isOk;//是否加密解析成功
    public String fileName;//解析的文件名
    public long size;//解析的文件大小
    public String type;//解析的文件类型
    public Long lastModified;

    @Override
    public String toString() {
        return "AddFileInf{" +
                ", path='" + path + '\'' +
                ", fileName='" + fileName + '\'' +
                ", size=" + size +
                ", type='" + type + '\'' +
                '}';
    }

    @Override
    public int compareTo(AddFileInf o) {
        // Entries with lastModified 0 come first, then newer before older; equal times compare
        // as equal. Both sides must have non-null lastModified, since it is unboxed.
        if (lastModified.equals(o.lastModified)) {
            return 0;
        } else if (lastModified == 0) {
            return -1;
        } else if (o.lastModified == 0) {
            return 1;
        } else {
            if (lastModified > o.lastModified) {
                return -1;
            } else {
                return 1;
            }
        }
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == null) return false;
        // Equality rests on path alone: two entries with the same path are equal whatever their
        // other fields hold, and two entries that both lack a path are equal to each other.
        AddFileInf o = (AddFileInf) obj;
        if (o.path != null && path != null) {
            return o.path.equals(path);
        } else if (o.path == null && path == null) {
            return true;
        }
        return false;
    }
}
