/*
 * Immutable record of fourteen values supplied to one constructor. Only id is an int and only
 * isRead is a boolean; module_id, komID, listID, postID and mesjidID are Strings, so callers must
 * parse them before any numeric use.
 */
package com.elvorix.mesjidku.model;

public class modelListNotif {
    int id;
    String body;
    String judul;
    String desc;
    String type;
    String module_id;
    String komID;
    String listID;
    String username;
    String foto;
    String date;
    String postID;
    String mesjidID;
    boolean isRead;

    /**
     * Twelve String parameters run unbroken between id and isRead, so argument order at the call
     * site is the only thing keeping them in the right fields; a swap compiles without error.
     */
    public modelListNotif(int id, String body, String judul, String desc, String type, String module_id, String komID, String listID, String username, String foto, String date, String postID, String mesjidID, boolean isRead) {
        this.id=id;
        this.body = body;
        this.judul = judul;
        this.desc = desc;
        this.type = type;
        this.module_id = module_id;
        this.komID = komID;
        this.listID = listID;
        this.username = username;
        this.foto = foto;
        this.date = date;
        this.postID = postID;
        this.mesjidID = mesjidID;
        this.isRead = isRead;
    }

    public String getMesjidID() {
        return mesjidID;
    }

    public int getId() {
        return id;
    }

    public String getBody() {
        return body;
    }

    public String getJudul() {
        return judul;
    }

    public String getDesc() {
        return desc;
    }

    public String getType() {
        return type;
    }

    public String getModule_id() {
        return module_id;
    }

    /**
     * The boolean getter follows the Java bean convention of is-prefixed names instead of
     * getIsRead.
     */
    public boolean isRead() {
        return isRead;
    }

    public String getKomID() {
        return komID;
    }

    public String getListID() {
        return listID;
    }

    public String getUsername() {
        return username;
    }

    public String getFoto() {
        return foto;
    }

    public String getDate() {
        return date;
    }

    public String getPostID() {
        return postID;
    }
}
