/*
 * Holds a list of AddFileInf entries, stored by the constructor as is in a public field.
 */
package com.lorvito.van.radixe.module.common.model;

import com.lorvito.van.radixe.module.share.model.AddFileInf;

import java.util.List;

public class ImageList {
    public List<AddFileInf> addFileInfs;

    public ImageList(List<AddFileInf> addFileInfs) {
        this.addFileInfs = addFileInfs;
    }
}
