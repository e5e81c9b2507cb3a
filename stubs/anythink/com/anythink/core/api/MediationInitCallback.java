package com.anythink.core.api;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. Result of a network SDK init.
 */
public interface MediationInitCallback {
    void onSuccess();

    void onFail(String message);
}
