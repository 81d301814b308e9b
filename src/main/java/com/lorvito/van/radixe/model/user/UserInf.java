/*
 * Holds a user's profile, three balances, token, schedule choice and push settings.
 */
package com.lorvito.van.radixe.model.user;

public class UserInf {
    /**
     * id defaults to -1 and each balance to 0 until they are assigned.
     */
    public int id = -1;
    public float money = 0;
    public float money_gift = 0;
    public float money_topup = 0;
    public String nick_name;
    public String real_name;
    public String subject;
    public String institute;
    public String type;
    public int learning_period;
    public String grade;
    public String clas;
    public String token;
    public int time_schedule_id;
    public String time_to_enter;
    public int push_before;
    public boolean course_push_enabled;

    @Override
    public String toString() {
        // Prints id under the label course_id and leaves out money_gift, money_topup and token, so
        // those three never appear in this string.
        return "UserInf{" +
                "course_id=" + id +
                ", money=" + money +
                ", nick_name='" + nick_name + '\'' +
                ", real_name='" + real_name + '\'' +
                ", subject='" + subject + '\'' +
                ", institute='" + institute + '\'' +
                ", type='" + type + '\'' +
                ", learning_period='" + learning_period + '\'' +
                ", clas='" + clas + '\'' +
                ", time_schedule_id='" + time_schedule_id + '\'' +
                ", time_to_enter='" + time_to_enter + '\'' +
                ", grade='" + grade + '\'' +
                ", push_before='" + push_before + '\'' +
                ", course_push_enabled='" + course_push_enabled + '\'' +
                '}';
    }

}
