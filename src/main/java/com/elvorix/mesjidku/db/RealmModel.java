/*
 * Realm-persisted record of three strings (waktu, hari and jam), each read and written only
 * through its getter and setter. Realm needs the public no-argument constructor to create stored
 * objects.
 */
package com.elvorix.mesjidku.db;

import io.realm.RealmObject;

public class RealmModel extends RealmObject {

        String waktu;
        String hari;
        String jam;

        public RealmModel() {

        }

        public String getHari() {
            return hari;
        }

        public void setHari(String hari) {
            this.hari = hari;
        }

        public String getJam() {
            return jam;
        }

        public void setJam(String jam) {
            this.jam = jam;
        }

        public String getWaktu() {
            return waktu;
        }

        public void setWaktu(String waktu) {
            this.waktu = waktu;
        }
    }
