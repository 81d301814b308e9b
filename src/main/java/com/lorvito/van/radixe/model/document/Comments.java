/*
 * Holds comments and subcomments as two separate lists; each is null until assigned.
 */
package com.lorvito.van.radixe.model.document;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("all")
public class Comments implements Serializable {
    public List<CommentInf> comments;
    public List<SubCommentInf> subcomments;
}
