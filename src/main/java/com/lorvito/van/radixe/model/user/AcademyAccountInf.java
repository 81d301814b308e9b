/*
 * Holds an academic account's id, account string, status, reason and creation and update times.
 */
package com.lorvito.van.radixe.model.user;

public class AcademyAccountInf {
    public int id;
    public int university_id = -1; // -1: none bound (UploadAcademyAccountActivity)
    public String account;
    public int status;
    public long time_updated;
    public long time_created;
    public String reason;
}
