/*
 * Stand-in for com.azan.astrologicalCalc.SimpleDate of the Azan library, which is not served here:
 * a day, month (1-12) and year.
 */
package com.azan.astrologicalCalc;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SimpleDate {

    private int day;
    private int month;
    private int year;

    public SimpleDate(GregorianCalendar calendar) {
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.year = calendar.get(Calendar.YEAR);
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
