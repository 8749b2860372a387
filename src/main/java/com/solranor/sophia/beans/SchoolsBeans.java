/*
 * Holds one school entry as plain fields. In postProcess it derives two values from the others: an
 * accent-free lowercase search name and a logo URL built from the serial number.
 */
package com.solranor.sophia.beans;

import java.io.Serializable;
import java.text.Normalizer;

import app.connection.AppUtils;

public class SchoolsBeans implements Serializable,PostProcessingEnabler.PostProcessable {

    private String DescricaoMobile;
    private String EnderecoMobile;
    private String logoURL;
    private String NumeroSerie;
    private String PortaMobile;
    private String searchSchoolName;

    public String getDescricaoMobile() {
        return DescricaoMobile;
    }

    public String getEnderecoMobile() {
        return EnderecoMobile;
    }

    public String getLogoURL() {
        return logoURL;
    }

    public String getNumeroSerie() {
        return NumeroSerie;
    }

    public String getPortaMobile() {
        return PortaMobile;
    }

    public String getSearchSchoolName() {
        return searchSchoolName;
    }

    @Override
    public void postProcess() {
        // NFD splits accented letters into a base letter plus a combining mark, and removing
        // non-ASCII drops the marks, so "São José" becomes "sao jose". A null DescricaoMobile
        // throws NullPointerException.
        searchSchoolName = Normalizer.normalize(DescricaoMobile.toLowerCase(), Normalizer.Form.NFD)
                .replaceAll("[^\\p{ASCII}]", "");
        // Overwrites anything set through setLogoURL, just as the line above overwrites
        // setSearchSchoolName. Serial "123" gives a path ending in "/123/logo_123.png", and a null
        // serial is inserted as the text "null".
        logoURL = AppUtils.getServer("https://s3-us-west-2.amazonaws.com") + "/fsfprod/sophialayout/"+getNumeroSerie()+"/logo_"+getNumeroSerie()+".png";

    }

    public void setDescricaoMobile(String descricaoMobile) {
        DescricaoMobile = descricaoMobile;
    }

    public void setEnderecoMobile(String enderecoMobile) {
        EnderecoMobile = enderecoMobile;
    }

    public void setLogoURL(String logoURL) {
        this.logoURL = logoURL;
    }

    public void setNumeroSerie(String numeroSerie) {
        NumeroSerie = numeroSerie;
    }

    public void setPortaMobile(String portaMobile) {
        PortaMobile = portaMobile;
    }

    public void setSearchSchoolName(String searchSchoolName) {
        this.searchSchoolName = searchSchoolName;
    }
}
