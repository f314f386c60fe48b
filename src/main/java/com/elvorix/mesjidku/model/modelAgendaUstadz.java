/*
 * Immutable holder for six values set once in the constructor and read back through getters; it
 * has no setters, so a changed value needs a new instance.
 */
package com.elvorix.mesjidku.model;

public class modelAgendaUstadz {
    int id;
    String name;
    String date;
    String type;
    int mesjid_id;
    String masjid_name;

    /**
     * Arguments are stored as given. date is kept as an unparsed String, so any formatting or
     * comparison is left to the caller.
     */
    public modelAgendaUstadz(int id, String name, String date, String type, int mesjid_id, String masjid_name) {
        this.id = id;
        this.name = name;
        this.date = date;
        this.type = type;
        this.mesjid_id = mesjid_id;
        this.masjid_name = masjid_name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    public String getType() {
        return type;
    }

    public int getMesjid_id() {
        return mesjid_id;
    }

    public String getMasjid_name() {
        return masjid_name;
    }
}
