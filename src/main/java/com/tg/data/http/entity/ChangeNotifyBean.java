package com.tg.data.http.entity;

/**
 * The answer to a change of a device's push settings: the device's services and the push types
 * that now hold.
 */
public class ChangeNotifyBean extends ServiceInfoBean {
}
