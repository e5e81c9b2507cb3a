/*
 * Declares an empty final marker class with no members or behaviour.
 */
package com.brirolin.module.log;

public final class LogMarker {
}
