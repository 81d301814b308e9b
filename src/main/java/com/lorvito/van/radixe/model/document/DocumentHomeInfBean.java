/*
 * Gathers the document home data: categories, shares, files and ads, each as a list that stays
 * null until set.
 */
package com.lorvito.van.radixe.model.document;

import com.lorvito.van.radixe.model.document.file.FileInf;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("all")
public class DocumentHomeInfBean implements Serializable {
    public List<CategoryInf> categories;
    public List<ShareInf> shares;
    public List<FileInf> file_list;
    public List<AdInf> ads;

    @Override
    public String toString() {
        // Each list prints through its elements' toString, so a single call can produce long
        // output; an unset list prints as null.
        return "DocumentHomeInfBean{" +
                "categories=" + categories +
                ", shares=" + shares +
                ", file_list=" + file_list +
                ", ads=" + ads +
                '}';
    }
}
