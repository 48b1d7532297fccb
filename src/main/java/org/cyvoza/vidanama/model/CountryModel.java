package org.cyvoza.vidanama.model;

/**
 * One entry of res/raw/countries.
 */
public class CountryModel {
    /** English name, e.g. "Iran, Islamic Republic Of" */
    public String name;
    /** lower-case ISO 3166 code, e.g. "ir", as TelephonyManager.getSimCountryIso gives it */
    public String code;
    /** dialling code without "+", e.g. "98" */
    public String phoneCode;
}
