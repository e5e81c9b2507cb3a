package com.ja.adx.qiming.internal;

import java.util.HashMap;

/**
 * An ad's whole-number settings, by name, kept with its app info.
 */
public class IntSettings extends HashMap<String, Integer> {
}
