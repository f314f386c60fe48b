package com.elvorix.mesjidku.model;

public class modelKhutbah {
    String id;
    String nama;
    String tanggal;

    /**
     * id is the ustadz id, nama the ustadz name, tanggal the date as "yyyy-MM-dd".
     */
    public modelKhutbah(String id, String nama, String tanggal) {
        this.id = id;
        this.nama = nama;
        this.tanggal = tanggal;
    }

    public String getId() {
        return id;
    }

    public String getNama() {
        return nama;
    }

    public String getTanggal() {
        return tanggal;
    }
}
