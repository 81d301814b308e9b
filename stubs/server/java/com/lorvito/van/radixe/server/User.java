/*
 * A user of the server replacement (see ApiServer): made at the first SMS login.
 */
package com.lorvito.van.radixe.server;

import com.lorvito.van.radixe.module.integral.model.TransactionInf;
import com.lorvito.van.radixe.model.notes.NoteInf;

import java.util.ArrayList;
import java.util.List;

public class User {
    public int id;
    public String phone;
    /** null until the user sets one */
    public String password;
    public String token = "";
    public String nick_name;
    public float money;
    /** the bound university account, null while none is bound */
    public Seed.AcademyRecord academy;
    /** the account as the user gave it, its status (0 invalid, 1 fetching, 2 fetched) and why */
    public String academyAccount;
    public int academyUniversity;
    public int academyStatus;
    public String academyReason = "";
    public long academyBound;
    /** the changes of money, oldest first, and the top-up orders */
    public List<TransactionInf> transactions = new ArrayList<>();
    public List<HotpotApi.Order> orders = new ArrayList<>();
    /** the ids of the files downloaded, the first download of each, oldest first */
    public List<Integer> downloads = new ArrayList<>();
    /** the user's notes (NoteApi) */
    public List<NoteInf> notes = new ArrayList<>();
}
