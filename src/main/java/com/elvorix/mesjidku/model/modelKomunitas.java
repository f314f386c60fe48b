/*
 * Holder of a member list and three Strings, with id typed as a String rather than an int.
 */
package com.elvorix.mesjidku.model;

import java.util.ArrayList;

public class modelKomunitas {
    ArrayList<Object> member;
    String foto;
    String nama;
    String id;

    /**
     * The list is stored by reference and getMember returns that same object, so changes made
     * through either side are seen by the other. Elements are typed Object, so callers must cast
     * them.
     */
    public modelKomunitas(ArrayList<Object> member, String foto, String nama, String id) {
        this.member = member;
        this.foto = foto;
        this.nama = nama;
        this.id = id;
    }

    public ArrayList<Object> getMember() {
        return member;
    }

    public String getFoto() {
        return foto;
    }

    public String getNama() {
        return nama;
    }

    public String getId() {
        return id;
    }
}
