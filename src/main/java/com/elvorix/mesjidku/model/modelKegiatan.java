/*
 * Immutable to outside code, set by one constructor. tanggal, imageurl, nama and desc are private,
 * while id_masjid and id are package-private and so writable by other classes in this package.
 */
package com.elvorix.mesjidku.model;

public class modelKegiatan {
    private String tanggal;
    private String imageurl;
    private String nama;
    int id_masjid;
    private String desc;
    int id;

    /**
     * Arguments follow field declaration order, with the two ints in fourth and sixth position.
     */
    public modelKegiatan(String tanggal, String imageurl, String nama, int id_masjid, String desc, int id) {
        this.tanggal = tanggal;
        this.imageurl = imageurl;
        this.nama = nama;
        this.id_masjid = id_masjid;
        this.desc = desc;
        this.id = id;
    }

    public String getTanggal() {
        return tanggal;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getNama() {
        return nama;
    }

    public int getId_masjid() {
        return id_masjid;
    }

    public String getDesc() {
        return desc;
    }

    public int getId() {
        return id;
    }
}
