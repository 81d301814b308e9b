/*
 * Serializable file record: size as a long, price as a float, owner id and nickname, name, type,
 * URL, download count, plus has_downloaded and file_local_path.
 */
package com.lorvito.van.radixe.model.document.file;

import java.io.Serializable;

@SuppressWarnings("all")
public class FileInf implements Serializable{
    public long file_size;
    public int user_id;
    public String nickname;
    /**
     * file_price is a float, so decimal prices are held only approximately.
     */
    public float file_price;
    public int file_id;
    public String file_type;
    public String file_name;
    public int download_count;
    public String file_url;
    public boolean has_downloaded;
    public String file_local_path;

    /**
     * Prints every field except has_downloaded; an unset file_local_path prints as null.
     */
    @Override
    public String toString() {
        return "FileInf{" +
                "file_size=" + file_size +
                ", user_id=" + user_id +
                ", nickname='" + nickname + '\'' +
                ", file_price=" + file_price +
                ", file_id=" + file_id +
                ", file_type='" + file_type + '\'' +
                ", file_name='" + file_name + '\'' +
                ", download_count=" + download_count +
                ", file_url='" + file_url + '\'' +
                ", file_local_path='" + file_local_path + '\'' +
                '}';
    }
}
