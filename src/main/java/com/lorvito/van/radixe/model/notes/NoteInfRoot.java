/*
 * Container whose notes field holds a list of NoteInf entries.
 */
package com.lorvito.van.radixe.model.notes;

import java.util.List;

public class NoteInfRoot {
    public List<NoteInf> notes;
}
