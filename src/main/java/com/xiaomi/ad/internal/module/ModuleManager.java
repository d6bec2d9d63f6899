/*
 * Loads ad modules from downloaded files into their own class loaders, caches them by name, and
 * schedules background checks for newer versions. loadModule is the entry point: it attaches a
 * ServerUpdateClient for known names, builds a loader through ModuleLocator, downloads once
 * synchronously if no loader is usable, then configures the module's SdkConfig class by
 * reflection. Each call may also queue a ModuleUpdater on the shared executor once a randomized
 * share of the update interval has passed. Last-check times live in an in-memory map mirrored to
 * shared preferences.
 */
package com.xiaomi.ad.internal.module;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xiaomi.ad.common.SdkConfig;
import com.xiaomi.ad.internal.core.util.Logger;
import com.xiaomi.analytics.internal.util.SystemUtils;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ModuleManager {
    private static final String TAG = "ModuleManager";
    private static final long ONE_HOUR_MILLIS = 1 * 60 * 60 * 1000;
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    private static final String PREFS_NAME = "moduleupdater";
    /**
     * Holds the application context when one is available; ModuleUpdater reads it directly for
     * network checks and downloads.
     */
    Context context;

    // 以模块名值为 key
    private ConcurrentHashMap<String, LoadedModule> modules;

    // 模块最后一次的检测更新时间
    private ConcurrentHashMap<String, Long> lastCheckTimes = new ConcurrentHashMap<>();

    // 模块的线程执行器
    private ExecutorService executor;

    /**
     * Holds each module's last update-check time under the module name, so the value outlives the
     * in-memory map across process restarts.
     */
    private SharedPreferences prefs;

    private static ModuleManager instance = null;

    /**
     * When false, loadModule neither downloads a missing module nor schedules update checks; it
     * only uses what is already on disk.
     */
    private boolean updateEnabled = true;

    /**
     * Lazily creates one shared instance; the context passed on later calls is ignored.
     */
    public static synchronized ModuleManager getInstance(Context context) {
        if (instance == null) {
            instance = new ModuleManager(context);
        }
        return instance;
    }

    private ModuleManager(Context context) {
        this.modules = new ConcurrentHashMap<>();
        this.executor = Executors.newCachedThreadPool();
        if (context != null && context.getApplicationContext() != null) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }
        this.prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void preloadModules() {
        // preload
        if (!SystemUtils.isModuleLoadingDisabled()) {
            // Runs PreloadTask off the calling thread because loadModule may block on a network
            // download.
            executor.execute(new PreloadTask(this));
        }
    }

    /**
     * Synchronized, so concurrent loads of the same name cannot both create a loader, and later
     * callers get the cached result. Returns null when module loading is disabled, the name is
     * empty, or no usable file exists even after one download attempt.
     */
    public final synchronized LoadedModule loadModule(ModuleConfig config) {
        if (SystemUtils.isModuleLoadingDisabled() || TextUtils.isEmpty(config.name)) {
            return null;
        }
        Logger.log(TAG, "loadModule " + config.name);
        final String moduleName = config.name;
        // Only AdUI and AdServer get an update source; other names keep a null adapter, so
        // ModuleUpdater makes no request for them.
        if (config != null && config.adapter == null) {
            if ("AdUI".equals(config.name)) {
                config.adapter = new ServerUpdateClient(context, config.name);
            } else if ("AdServer".equals(config.name)) {
                config.adapter = new ServerUpdateClient(context, config.name);
            }
        }
        final ModuleLocator locator = new ModuleLocator(context, moduleName);
        LoadedModule module = null;
        if (modules.containsKey(moduleName)) {
            module = modules.get(moduleName);
        } else {
            DexClassLoader dexClassLoader = locator.createLoader();
            // The updater runs on the calling thread, so this call blocks through the request and
            // the download before the loader is retried.
            if (dexClassLoader == null && updateEnabled) {
                // 没找到可用模块，尝试下载一次
                Logger.log(TAG, "do update.");
                ModuleUpdater updater = new ModuleUpdater(this, config, locator.getFilePath(), 0);
                updater.run();
                if (updater.isUpdated()) {
                    dexClassLoader = locator.createLoader();
                }
            }
            if (dexClassLoader != null) {
                module = new LoadedModule(locator.getPackageName(), locator.getEntryClass(), dexClassLoader,
                        locator.getVersion(), locator.getOptimizedDir());
                module.init(context);
                // The module is cached only when a loader was built, so a failed load is tried
                // again on the next call.
                modules.put(moduleName, module);
                Logger.log(TAG, "module load success.");
                // 初始化sdk
                initSdk(module);
                // Passes the host's speed limit into the module's SdkConfig and, in debug builds,
                // the staging, debug and mock flags.
                applySpeedLimit(SdkConfig.SPEED_LIMIT, module);
                if (SdkConfig.DEBUG) {
                    applyDebugFlags(module);
                }
            }
        }

        int local_version;
        if (updateEnabled) {
            String filePath = locator.getFilePath();
            if (module != null) {
                local_version = module.getVersion();
            } else {
                local_version = 0;
            }

            if (config == null || TextUtils.isEmpty(config.name)) {
                return module;
            }

            long last_update = getLastUpdateTime(moduleName);
            // Values below one hour are raised to one hour, so half_interval is at least 30
            // minutes and the modulo below never divides by zero.
            long interval = Math.max(config.updateInterval, ONE_HOUR_MILLIS);
            long randomInterval;
            Logger.log(TAG, "last update check time is " + new Date(last_update).toString());
            long half_interval = interval / 2;
            // nextLong() % half_interval gives r in (-half, half); these steps turn it into a
            // threshold of interval + r when r is negative and r otherwise, which lies in [0,
            // interval). With a 24 h interval, r = -3 h needs 21 h elapsed and r = 5 h needs 5 h.
            randomInterval = (new Random(System.currentTimeMillis()).nextLong() % half_interval + interval) % interval
                    - interval;
            if (System.currentTimeMillis() - last_update >= randomInterval + interval) {
                // The time is recorded before the task runs so that later calls do not queue a
                // second check; ModuleUpdater then overwrites it with the outcome.
                setLastUpdateTime(config.name, System.currentTimeMillis());
                executor.execute(new ModuleUpdater(this, config, filePath, local_version));
            }
        }
        return module;
    }

    private void attachAdapter(ModuleConfig moduleConfig) {
        if (moduleConfig != null && moduleConfig.adapter == null) {
            if ("AdUI".equals(moduleConfig.name)) {
                moduleConfig.adapter = new ServerUpdateClient(context, moduleConfig.name);
            } else if ("AdServer".equals(moduleConfig.name)) {
                moduleConfig.adapter = new ServerUpdateClient(context, moduleConfig.name);
            }
        }
    }

    private static LoadedModule createModule(ModuleLocator moduleLocator, DexClassLoader dexClassLoader) {
        if (dexClassLoader == null) {
            return null;
        }
        return new LoadedModule(moduleLocator.getPackageName(), moduleLocator.getEntryClass(), dexClassLoader,
                moduleLocator.getVersion(), moduleLocator.getOptimizedDir());
    }

    /**
     * Applies loadModule's randomized test with a fixed one-hour interval: half is 30 minutes, so
     * r = -10 min needs 50 minutes elapsed and r = 20 min needs 20 minutes.
     */
    public final boolean shouldCheckUpdate(String moduleName) {
        long half_hour_millis;
        long randomInterval;
        long last_update = getLastUpdateTime(moduleName);
        Logger.log(TAG, "last update check time is " + new Date(last_update).toString());
        half_hour_millis = ONE_HOUR_MILLIS / 2L;
        randomInterval = (new Random(System.currentTimeMillis()).nextLong() % half_hour_millis + ONE_HOUR_MILLIS) % ONE_HOUR_MILLIS - ONE_HOUR_MILLIS;
        return System.currentTimeMillis() - last_update >= randomInterval + ONE_HOUR_MILLIS;
    }

    /**
     * Applies loadModule's scheduling rule to a known path and version, recording the check time
     * before it queues the ModuleUpdater.
     */
    private void checkUpdate(String moduleName, ModuleConfig moduleConfig, String filePath, int localVersion) {
        if (moduleConfig == null || TextUtils.isEmpty(moduleConfig.name)) {
            return;
        }
        long last_update = getLastUpdateTime(moduleName);
        long interval = Math.max(moduleConfig.updateInterval, ONE_HOUR_MILLIS);
        long randomInterval;
        Logger.log(TAG, "last update check time is " + new Date(last_update).toString());
        long half_interval = interval / 2;
        randomInterval = (new Random(System.currentTimeMillis()).nextLong() % half_interval + interval) % interval
                - interval;
        if (System.currentTimeMillis() - last_update >= randomInterval + interval) {
            setLastUpdateTime(moduleConfig.name, System.currentTimeMillis());
            executor.execute(new ModuleUpdater(this, moduleConfig, filePath, localVersion));
        }
    }

    /**
     * An empty name returns the current time, so the elapsed time is zero. A missing or
     * non-positive cached value falls back to preferences, where 0 means never checked and makes
     * the elapsed time large enough to pass any threshold.
     */
    public final long getLastUpdateTime(String moduleName) {
        long cachedTime;
        long result;
        if (TextUtils.isEmpty(moduleName)) {
            result = System.currentTimeMillis();
        } else {
            cachedTime = 0L;
            if (lastCheckTimes.containsKey(moduleName)) {
                cachedTime = lastCheckTimes.get(moduleName);
            }
            if (cachedTime <= 0L) {
                cachedTime = prefs.getLong(moduleName, 0L);
            }
            result = cachedTime;
        }
        return result;
    }

    /**
     * The map is written first so that reads in this process see the value at once, while apply()
     * persists it asynchronously. Storing 0 makes the module due at the next loadModule.
     */
    public final void setLastUpdateTime(String moduleName, long updateTime) {
        lastCheckTimes.put(moduleName, updateTime);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(moduleName, updateTime);
        editor.apply();
    }

    private void initModule(LoadedModule loadedModule) {
        Class<?> cls;
        try {
            if (loadedModule != null) {
                cls = loadedModule.getClassLoader().loadClass(SdkConfig.class.getName());
                cls.getMethod("initialize", Context.class, String.class, String.class).invoke(null, context, SdkConfig.APP_KEY, SdkConfig.APP_SECRET);
                cls = loadedModule.getClassLoader().loadClass(SdkConfig.class.getName());
                cls.getMethod("setLogLevel", Integer.TYPE).invoke(null, Logger.logLevel());
            }
        } catch (Exception e) {
            Logger.log(TAG, "setLogLevel", e);
        }
        applySpeedLimit(SdkConfig.SPEED_LIMIT, loadedModule);
        if (SdkConfig.DEBUG) {
            applyDebugFlags(loadedModule);
        }
    }

    /**
     * Looks up SdkConfig by name through the module's class loader and calls its static
     * initialize(Context, String, String) with the host's app key and secret, then
     * setLogLevel(int) with the host's level. Reflection failures are logged, not thrown, so
     * loading continues.
     */
    private void initSdk(LoadedModule loadedModule) {
        Class<?> cls;
        try {
            if (loadedModule != null) {
                cls = loadedModule.getClassLoader().loadClass(SdkConfig.class.getName());
                cls.getMethod("initialize", Context.class, String.class, String.class).invoke(null, context, SdkConfig.APP_KEY, SdkConfig.APP_SECRET);
                cls = loadedModule.getClassLoader().loadClass(SdkConfig.class.getName());
                cls.getMethod("setLogLevel", Integer.TYPE).invoke(null, Logger.logLevel());
            }
        } catch (Exception e) {
            Logger.log(TAG, "setLogLevel", e);
        }
    }

    /**
     * Applies a new limit to every module already loaded; modules loaded later get
     * SdkConfig.SPEED_LIMIT from loadModule.
     */
    public final void setSpeedLimit(int speedLimit) {
        for (LoadedModule loadedModule : modules.values()) {
            applySpeedLimit(speedLimit, loadedModule);
        }
    }

    /**
     * Catches Throwable, so a module without setSpeedLimit(int) only logs instead of failing the
     * load.
     */
    private static void applySpeedLimit(int speedLimit, LoadedModule loadedModule) {
        try {
            if (loadedModule != null) {
                Class<?> sdkConfigClass = loadedModule.getClassLoader().loadClass(SdkConfig.class.getName());
                Method setSpeedLimitMethod = sdkConfigClass.getMethod("setSpeedLimit", Integer.TYPE);
                setSpeedLimitMethod.invoke(null, speedLimit);
            }
        } catch (Throwable throwable) {
            Logger.log(TAG, "setSpeedLimit", throwable);
        }
    }

    /**
     * Copies the host's USE_STAGING, DEBUG and MOCK values into public static fields of the class
     * that the module's loader returns for SdkConfig; it stops at the first missing field.
     */
    private static void applyDebugFlags(LoadedModule loadedModule) {
        try {
            if (loadedModule != null) {
                Class<?> sdkConfigClass = loadedModule.getClassLoader().loadClass(SdkConfig.class.getName());
                Field useStagingField = sdkConfigClass.getField("USE_STAGING");
                useStagingField.set(null, SdkConfig.USE_STAGING);
                Field debugField = sdkConfigClass.getField("DEBUG");
                debugField.set(null, SdkConfig.DEBUG);
                Field mockField = sdkConfigClass.getField("MOCK");
                mockField.set(null, SdkConfig.MOCK);
            }
        } catch (Throwable throwable) {
            Logger.log(TAG, "setDebug", throwable);
        }
    }

    private void applyDebugFlagsToAll() {
        for (LoadedModule loadedModule : modules.values()) {
            applyDebugFlags(loadedModule);
        }
    }

    private void setUpdateEnabled(boolean updateEnabled) {
        this.updateEnabled = updateEnabled;
    }
}
