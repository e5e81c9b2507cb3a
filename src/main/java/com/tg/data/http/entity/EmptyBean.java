package com.tg.data.http.entity;

/**
 * The data of a response that carries nothing but its status.
 */
public class EmptyBean {
}
