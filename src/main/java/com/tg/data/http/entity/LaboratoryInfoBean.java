package com.tg.data.http.entity;

/**
 * A trial feature of the labs page: its label, description, key (value) and on/off state.
 */
public class LaboratoryInfoBean {
    public String label;
    public String description;
    public String value;
    public boolean status;
}
