/*
 * Wraps a records list of FileInf; this class is not Serializable.
 */
package com.lorvito.van.radixe.model.document;

import com.lorvito.van.radixe.model.document.file.FileInf;

import java.util.List;

@SuppressWarnings("all")
public class RecordInfRoot {
    public List<FileInf> records;
}
