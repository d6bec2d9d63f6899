/*
 * Performs one update check for a module: it asks the config's adapter for update info at the
 * current version, records the check time, and, when a URL comes back, downloads the file through
 * ApkDownloader on the same thread. loadModule either runs it directly and reads isUpdated
 * afterwards, or queues it on the executor.
 */
package com.xiaomi.ad.internal.module;

import android.text.TextUtils;

import com.xiaomi.ad.internal.core.util.Logger;
import com.xiaomi.ad.internal.core.util.NetworkUtils;

final class ModuleUpdater implements Runnable {
    private ModuleManager manager;

    private ModuleConfig config = null;
    private String filePath = null;
    private int currentVersion = 0;
    private boolean updated = false;

    public ModuleUpdater(ModuleManager manager, ModuleConfig config, String filePath, int currentVersion) {
        this.manager = manager;
        this.config = config;
        this.filePath = filePath;
        this.currentVersion = currentVersion;
    }

    public final void run() {
        if (config != null && config.adapter != null && !TextUtils.isEmpty(config.name)) {
            // A check time of 0 makes the module due again at the next loadModule instead of after
            // a full interval.
            if (!NetworkUtils.isNetworkAvailable(manager.context)) {
                manager.setLastUpdateTime(config.name, 0);
                return;
            }
            UpdateInfo updateInfo;
            Logger.log("ModuleManager", "UpdaterThread " + this.currentVersion);
            updateInfo = this.config.adapter.fetchUpdate(this.currentVersion);
            // A failed request also resets the time to 0 for the same reason; a successful one
            // stamps the current time.
            if (this.config.adapter.isFailed()) {
                this.manager.setLastUpdateTime(this.config.name, 0L);
            } else {
                this.manager.setLastUpdateTime(this.config.name, System.currentTimeMillis());
            }
            if (updateInfo != null && !TextUtils.isEmpty(updateInfo.downloadUrl)) {
                ApkDownloader downloader = new ApkDownloader(manager.context, updateInfo.downloadUrl, null, this.filePath,
                        updateInfo.forceStop);
                downloader.run();
                updated = downloader.downloaded;
            }
        } else {
            manager.setLastUpdateTime(config.name, 0);
            return;
        }
    }

    public final boolean isUpdated() {
        return updated;
    }
}
