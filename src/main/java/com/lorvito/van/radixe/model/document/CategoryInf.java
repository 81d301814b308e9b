/*
 * Serializable category record with id, name, description, image URL and two counts.
 */
package com.lorvito.van.radixe.model.document;

import java.io.Serializable;

public class CategoryInf implements Serializable{
    public int category_id;
    public String category_desc;
    public String img_url;
    public String category_name;
    public int category_count;
    public int files_count;

    /**
     * Leaves out category_desc, so the description never appears in printed output.
     */
    @Override
    public String toString() {
        return "CategoryInf{" +
                "category_id=" + category_id +
                ", img_url='" + img_url + '\'' +
                ", category_name='" + category_name + '\'' +
                ", category_count=" + category_count +
                ", files_count=" + files_count +
                '}';
    }
}
