package com.anythink.core.api;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. Base of the ad objects an adapter hands back.
 */
public abstract class BaseAd {
    public void destroy() {
    }
}
