/*
 * An empty final class with no fields, methods or behavior.
 */
package com.zaldefen.view;

public final class EmptyPlaceholder {

}
