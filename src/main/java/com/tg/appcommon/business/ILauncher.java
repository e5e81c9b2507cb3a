package com.tg.appcommon.business;

/**
 * Marks the launch (splash) screen, which other screens' ad logic leaves alone.
 */
public interface ILauncher {
}
