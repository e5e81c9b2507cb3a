package com.tg.data.http.entity;

/**
 * A species an AI recognised in a picture, how sure it is (progress), how often it was seen, and
 * its encyclopedia page.
 */
public class SimilarityBean {
    private String name;
    private String progress;
    private int frequency;
    private String wikipedia;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public int getFrequency() {
        return frequency;
    }

    public String getWikipedia() {
        return wikipedia;
    }

    public void setWikipedia(String wikipedia) {
        this.wikipedia = wikipedia;
    }
}
