/*
 * Empty final class that declares no fields, methods or constructors.
 */
package app.stub;

public final class EmptyStubB {}
