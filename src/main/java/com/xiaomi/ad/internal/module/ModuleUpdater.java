package com.xiaomi.ad.internal.module;

import android.text.TextUtils;

import com.xiaomi.ad.internal.core.util.Logger;
import com.xiaomi.ad.internal.core.util.NetworkUtils;

final class ModuleUpdater implements Runnable {
    private ModuleManager manager;

    private ModuleConfig module = null;
    private String filePath = null;
    private int currentVersion = 0;
    private boolean updated = false;

    public ModuleUpdater(ModuleManager manager, ModuleConfig module, String filePath, int currentVersion) {
        this.manager = manager;
        this.module = module;
        this.filePath = filePath;
        this.currentVersion = currentVersion;
    }

    public final void run() {
        if (module != null && module.adapter != null && !TextUtils.isEmpty(module.name)) {
            if (!NetworkUtils.isNetworkAvailable(manager.context)) {
                manager.setLastUpdateTime(module.name, 0);
                return;
            }
            UpdateInfo updateInfo;
            Logger.log("ModuleManager", "UpdaterThread " + this.currentVersion);
            updateInfo = this.module.adapter.fetchUpdate(this.currentVersion);
            if (this.module.adapter.isFailed()) {
                this.manager.setLastUpdateTime(this.module.name, 0L);
            } else {
                this.manager.setLastUpdateTime(this.module.name, System.currentTimeMillis());
            }
            if (updateInfo != null && !TextUtils.isEmpty(updateInfo.downloadUrl)) {
                ApkDownloader downloader = new ApkDownloader(manager.context, updateInfo.downloadUrl, null, this.filePath,
                        updateInfo.forceStop);
                downloader.run();
                updated = downloader.downloaded;
            }
        } else {
            manager.setLastUpdateTime(module.name, 0);
            return;
        }
    }

    public final boolean isUpdated() {
        return updated;
    }
}
