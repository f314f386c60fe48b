/*
 * Immutable holder of five Strings and an int id, filled by the constructor and read only through
 * getters.
 */
package com.elvorix.mesjidku.model;

public class modelBerita {
    int id;
    String judul;
    String tanggal;
    String imageurl;
    String deskripsi;
    String editor;

    /**
     * id is the last argument even though it is the first field. The five Strings before it share
     * a type, so their order must match at every call site.
     */
    public modelBerita(String judul, String tanggal, String imageurl, String deskripsi, String editor, int id) {
        this.id=id;
        this.judul = judul;
        this.tanggal = tanggal;
        this.imageurl = imageurl;
        this.deskripsi = deskripsi;
        this.editor = editor;
    }

    public String getJudul() {
        return judul;
    }

    public String getTanggal() {
        return tanggal;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getDeskripsi() {
        return deskripsi;
    }

    public String getEditor() {
        return editor;
    }

    public int getId() {
        return id;
    }
}
