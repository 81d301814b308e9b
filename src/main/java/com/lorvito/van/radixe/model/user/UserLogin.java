/*
 * Serializable login result carrying a token, a timestamp, whether a password is set, and the user
 * id.
 */
package com.lorvito.van.radixe.model.user;

import java.io.Serializable;

public class UserLogin implements Serializable{
    public String token = "";
    public int timestamp;
    public boolean has_password;
    public int id;

    @Override
    public String toString() {
        // Prints id under the label course_id and writes the token in full.
        return "UserLogin{" +
                "course_id=" + id +
                ", token='" + token + '\'' +
                ", timestamp=" + timestamp +
                ", has_password=" + has_password +
                '}';
    }
}
