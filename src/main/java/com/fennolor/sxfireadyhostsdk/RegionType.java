package com.fennolor.sxfireadyhostsdk;

/** Gateway region: the China gateway or the global one. */
public enum RegionType {
    CN("CN"),
    GLOBAL("GLOBAL");

    private final String countryCode;

    RegionType(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
