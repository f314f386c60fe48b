/*
 * Immutable holder of five Strings and two double coordinates, set once by the constructor.
 */
package com.elvorix.mesjidku.model;

public class modelMasjid {
    String nama;
    String alamat;
    String desc;
    String id;
    String foto;
    double lat;
    double longi;

    /**
     * id is the last argument, after lat and longi, while foto is fourth. lat and longi are both
     * double, so swapping them compiles but moves the point.
     */
    public modelMasjid(String nama, String alamat, String desc, String foto, double lat, double longi, String id) {
        this.nama = nama;
        this.alamat = alamat;
        this.desc = desc;
        this.id =id;
        this.foto = foto;
        this.lat = lat;
        this.longi = longi;
    }

    public String getNama() {
        return nama;
    }

    public String getAlamat() {
        return alamat;
    }

    public String getDesc() {
        return desc;
    }

    public String getFoto() {
        return foto;
    }

    public double getLat() {
        return lat;
    }

    public double getLongi() {
        return longi;
    }

    public String getId() {
        return id;
    }
}
