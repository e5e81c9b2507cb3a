/*
 * Empty final class with no fields or methods.
 */
package com.tg.app.activity.device;

public final class ReservedPlaceholder {}
