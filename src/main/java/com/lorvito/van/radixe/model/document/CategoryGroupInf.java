/*
 * A named, numbered category group that holds its CategoryInf list; the list is null until
 * assigned.
 */
package com.lorvito.van.radixe.model.document;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("all")
public class CategoryGroupInf implements Serializable{
    public int category_group_id;
    public String category_group_name;
    public List<CategoryInf> categories;
}
