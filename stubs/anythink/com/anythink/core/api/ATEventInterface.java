package com.anythink.core.api;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. Marker for download event listeners.
 */
public interface ATEventInterface {
}
