package com.tg.data.http.entity;

/**
 * A country or region and its dialling code.
 */
public class CountryRegionBean {
    private String name;
    private String code;

    public CountryRegionBean() {
    }

    public CountryRegionBean(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
