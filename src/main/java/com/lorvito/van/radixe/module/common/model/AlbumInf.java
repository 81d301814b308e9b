package com.lorvito.van.radixe.module.common.model;

import com.lorvito.van.radixe.module.share.model.AddFileInf;

import java.io.Serializable;
import java.util.List;

public class AlbumInf implements Serializable,Comparable<AlbumInf> {
    public String name;
    public List<AddFileInf> imageChooseInfList;

    /**
     * A null name on either side compares equal to any album, so albums without a name keep no
     * defined place when sorted.
     */
    @Override
    public int compareTo(AlbumInf o) {
        if(name!=null && o.name!=null){
            return name.compareTo(o.name);
        }
        return 0;
    }
}
