package com.tg.appcommon.business;

/**
 * Marks the launch (splash) screen, so hot-start ads are not shown over it.
 */
public interface ILauncher {
}
