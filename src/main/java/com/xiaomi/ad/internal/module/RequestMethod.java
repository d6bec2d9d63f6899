/*
 * Integer constants for the two request methods. UpdateRequest.method holds one of them and
 * fetchUpdate compares against them.
 */
package com.xiaomi.ad.internal.module;

public final class RequestMethod {
    public static final int GET = 1;
    public static final int POST = 2;

    private static final int[] VALUES = {GET, POST};

    private RequestMethod() {
    }

    @SuppressWarnings("unused")
    private static int[] values() {
        // Returns a copy, so callers cannot change VALUES.
        return VALUES.clone();
    }
}
