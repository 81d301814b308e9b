/*
 * Wrapper whose single field is the list of category groups.
 */
package com.lorvito.van.radixe.model.document;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("all")
public class CategoryGroupInfRoot implements Serializable{
    public List<CategoryGroupInf> category_groups;
}
