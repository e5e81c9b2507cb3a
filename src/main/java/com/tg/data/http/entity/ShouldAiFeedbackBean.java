package com.tg.data.http.entity;

/**
 * The answer to AI feedback on an event: whether it was taken.
 */
public class ShouldAiFeedbackBean {
    public boolean result;

    @Override
    public String toString() {
        return "ShouldAiFeedbackBean{result=" + result + '}';
    }
}
