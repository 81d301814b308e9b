/*
 * Three strings for one image, at thumbnail, large and origin sizes.
 */
package com.lorvito.van.radixe.model.document;

import java.io.Serializable;

@SuppressWarnings("all")
public class ImgInf implements Serializable {
    public String img_thumbnail;
    public String img_large;
    public String img_origin;
}
