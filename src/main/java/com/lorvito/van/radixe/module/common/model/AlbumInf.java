package com.lorvito.van.radixe.module.common.model;

import com.lorvito.van.radixe.module.share.model.AddFileInf;

import java.io.Serializable;
import java.util.List;

public class AlbumInf implements Serializable,Comparable<AlbumInf> {
    public String name;
    public List<AddFileInf> imageChooseInfList;

    /**
     * Albums sort by name; albums without a name come after all named ones and compare equal
     * among themselves.
     */
    @Override
    public int compareTo(AlbumInf o) {
        if(name!=null && o.name!=null){
            return name.compareTo(o.name);
        }
        return name!=null ? -1 : (o.name!=null ? 1 : 0);
    }
}
