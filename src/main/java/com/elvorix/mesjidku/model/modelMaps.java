/*
 * Holder of place data with coordinates as doubles. Every field is fixed at construction except
 * isImageLoaded, which starts false and changes only through setImageLoaded.
 */
package com.elvorix.mesjidku.model;

public class modelMaps {
    String nama;
    String alamat;
    String desc;
    String id;
    String foto;
    double lat;
    double longi;
    private boolean isImageLoaded;

    /**
     * Argument order puts foto before id, while modelMasjid takes id last after the coordinates,
     * so a call copied between the two must be reordered.
     */
    public modelMaps(String nama, String alamat, String desc, String foto, String id, double lat, double longi) {
        this.nama = nama;
        this.alamat = alamat;
        this.desc = desc;
        this.foto = foto;
        this.id =id;
        this.lat = lat;
        this.longi = longi;
    }

    public boolean isImageLoaded() {
        return isImageLoaded;
    }

    public void setImageLoaded(boolean imageLoaded) {
        isImageLoaded = imageLoaded;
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

    public String getId() {
        return id;
    }

    public double getLat() {
        return lat;
    }

    public double getLongi() {
        return longi;
    }
}
