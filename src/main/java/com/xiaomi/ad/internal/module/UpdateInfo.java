/*
 * Result of one update check: a download URL, text content and a force-stop flag.
 */
package com.xiaomi.ad.internal.module;

public final class UpdateInfo {
    public String downloadUrl;
    public String content;
    public boolean forceStop;
}
