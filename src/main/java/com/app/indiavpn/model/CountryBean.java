/*
 * Holds one country entry as plain mutable data: three strings and an int signal quality, each
 * read and written through its own getter and setter with no checks. Unset strings stay null and
 * the signal quality stays 0.
 */
package com.app.indiavpn.model;

public class CountryBean {
    private String free_paid;
    private String country;
    private String country_flag;
    private int signalQuality;

    public String getFree_paid() {
        return free_paid;
    }

    public void setFree_paid(String free_paid) {
        this.free_paid = free_paid;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry_flag() {
        return country_flag;
    }

    public void setCountry_flag(String country_flag) {
        this.country_flag = country_flag;
    }

    public int getSignalQuality() {
        return signalQuality;
    }

    public void setSignalQuality(int signalQuality) {
        this.signalQuality = signalQuality;
    }
}
