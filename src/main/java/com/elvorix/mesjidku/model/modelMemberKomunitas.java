/*
 * Immutable holder of username, role, photo, user_id and wa, all fixed by the constructor and
 * exposed through getters.
 */
package com.elvorix.mesjidku.model;

public class modelMemberKomunitas {
    String username;
    String role;
    String photo;
    int user_id;
    String wa;

    /**
     * username, role and photo are consecutive Strings, so swapping any two compiles silently;
     * user_id is the only int.
     */
    public modelMemberKomunitas(String username, String role, String photo, int user_id, String wa) {
        this.username = username;
        this.role = role;
        this.photo = photo;
        this.user_id = user_id;
        this.wa = wa;
    }

    public String getUsername() {
        return username;
    }

    public String getRole() {
        return role;
    }

    public String getPhoto() {
        return photo;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getWa() {
        return wa;
    }
}
