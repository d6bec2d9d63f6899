/*
 * Holds string constants as private static fields: request and tracking parameter keys, fixed
 * values, a system package name, a splash ad type label and analytics tracker ids.
 */
package com.xiaomi.ad.internal.ui;

public final class AdStrings {
    private static String passBackLogParam = "passBackLog";
    private static String pnParam = "pn";
    private static String lpuParam = "lpu";
    private static String tParam = "t";
    private static String tuParam = "tu";
    private static String eParam = "e";
    private static String nParam = "n";
    private static String eiParam = "ei";

    /**
     * Same package name that the video ad views pass to track() when reporting analytics.
     */
    private static String miuiSolutionPackage = "com.miui.systemAdSolution";

    private static String splashAdType = "splashAd";

    //
    // MM 分析 tracker id
    //
    private static String adEventTrackerId = "systemadsolution_adevent2";
    private static String adEventStagingTrackerId = "systemadsolution_adeventstaging";
    private static String appSplashTrackerId = "systemadsolution_appsplash";
    private static String appSplashTracker2Id = "systemadsolution_appsplash2";
    /**
     * The video ad views use this feedback tracker id, written out literally, for their analytics
     * reports.
     */
    private static String adFeedbackTrackerId = "systemadsolution_adfeedback";

    /**
     * Analytics parameter keys. Several keys repeat under a second name, e.g. pnParam and pnParam2
     * both hold "pn", and aiParam and aiParam2 both hold "ai".
     */
    private static String trackTimeParam = "t";
    private static String versionParam = "v";
    private static String pnParam2 = "pn";
    private static String eiParam2 = "ei";
    private static String exParam = "ex";
    private static String packageParam = "package";

    private static String tiParam = "ti";
    private static String aiParam = "ai";
    private static String nParam2 = "n";
    private static String eParam2 = "e";
    private static String fromParam = "from";
    private static String zeroValue = "0";
    private static String oneValue = "1";

    private static String cParam = "c";
    private static String contextParam = "context";
    private static String adPositionIdParam = "adPositionId";
    private static String aiParam2 = "ai";

    private static String eventTargetTypeParam = "eventTargetType";
    private static String assetIdParam = "assetId";
}
