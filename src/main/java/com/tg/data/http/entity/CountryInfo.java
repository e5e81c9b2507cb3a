package com.tg.data.http.entity;

/**
 * A country and its phone code (pc).
 */
public class CountryInfo {
    public String name;
    public String pc;
}
