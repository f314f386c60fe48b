/*
 * Immutable holder of id and user_id as ints plus comment, created_at, username and user_photo as
 * Strings, all fixed at construction.
 */
package com.elvorix.mesjidku.model;

public class modelKomentar {
    int id;
    int user_id;
    String comment;
    String created_at;
    String username;
    String user_photo;

    /**
     * id and user_id are adjacent ints, so swapping them compiles but mixes the two keys.
     * created_at stays an unparsed String.
     */
    public modelKomentar(int id, int user_id, String comment, String created_at, String username, String user_photo) {
        this.id = id;
        this.user_id = user_id;
        this.comment = comment;
        this.created_at = created_at;
        this.username = username;
        this.user_photo = user_photo;
    }

    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getComment() {
        return comment;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUsername() {
        return username;
    }

    public String getUser_photo() {
        return user_photo;
    }
}
