/*
 * Upload settings: the permitted file types and a file-size limit held as a long.
 */
package com.lorvito.van.radixe.model.config;

import java.util.List;

public class ConfigInf {
    public List<String> upload_filetype;
    public long filesize_limit;
}
