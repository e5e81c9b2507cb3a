/*
 * An empty abstract base class with no members or behavior.
 */
package com.brirolin.module.socket;

public abstract class AbstractSocketComponent {
}
