/*
 * Empty final class that declares no fields, methods or constructors.
 */
package app.raldavo.reward;

public final class EmptyBridgeStub {}
