package com.anythink.core.api;

/*
 * Stand-in for the TopOn/AnyThink ad mediation SDK, which no registry serves. Download confirmation details of a network.
 */
public class ATNetworkConfirmInfo {
}
