package com.anythink.core.api;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. Constants.
 */
public final class ATAdConst {
    private ATAdConst() {
    }

    public enum CURRENCY {
        USD,
        RMB,
        RMB_CENT
    }
}
