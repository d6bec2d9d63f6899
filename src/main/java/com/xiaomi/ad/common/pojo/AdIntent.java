/*
 * A mutable holder with public fields; mAdList starts empty, not null, so callers can add to it
 * directly.
 */
package com.xiaomi.ad.common.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * What a host hands to a splash: the requesting package, its serialized ads (Ad.serialize) and the
 * ids that tracking reports.
 */
public class AdIntent {
    public String mPackageName;
    public List<String> mAdList = new ArrayList<>();
    public String mExperimentalId;
    public String mTriggerId;
}
