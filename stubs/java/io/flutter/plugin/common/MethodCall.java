/*
 * Stand-in for Flutter's method call (Flutter's engine can't be had here): the method's name.
 */
package io.flutter.plugin.common;

public final class MethodCall {
    /**
     * Unlike Flutter's MethodCall, no arguments are carried.
     */
    public final String method;

    public MethodCall(String method) {
        this.method = method;
    }
}
