package com.tg.data.http.entity;

import java.util.List;

/**
 * The cloud recordings of a day: normal (continuous) ones and event ones.
 */
public class EventData {
    private List<EventMessageBean> normal;
    private List<EventMessageBean> event;

    public List<EventMessageBean> getNormal() {
        return normal;
    }

    public List<EventMessageBean> getEvent() {
        return event;
    }
}
