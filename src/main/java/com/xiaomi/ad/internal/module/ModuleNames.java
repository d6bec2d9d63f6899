/*
 * Holds three private static strings naming ad modules.
 */
package com.xiaomi.ad.internal.module;

public final class ModuleNames {
    private static String uiModule = "AdUI";
    private static String serverModule = "AdServer";
    private static String systemModule = "SystemAd";
}
