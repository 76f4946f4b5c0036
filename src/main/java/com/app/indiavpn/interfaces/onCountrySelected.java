/*
 * One callback that receives a country's name and an int position.
 */
package com.app.indiavpn.interfaces;

public interface onCountrySelected {
    void onCountrySelect(String countryName, int pos);
}
