/*
 * Pairs an event type code with its ad in final fields; name maps the code to a fixed label.
 */
package com.xiaomi.ad.common.pojo;

/**
 * An ad's event, posted on the EventBus and tracked. Types: 0 view, 1 click, 2 skip, 3 finish or
 * complete, 4 interrupt, 5 custom-area click, 6 an action that launched nothing.
 */
public class AdEvent {
    private static final String[] NAMES = {"VIEW", "CLICK", "SKIP", "FINISH", "INTERRUPT", "CUSTOM_CLICK",
            "NO_ACTION"};

    public final int mType;
    public final Ad mAd;

    public AdEvent(int type, Ad ad) {
        mType = type;
        mAd = ad;
    }

    public String name() {
        // Codes outside 0 to 6, negatives included, give UNKNOWN instead of an index error.
        return mType >= 0 && mType < NAMES.length ? NAMES[mType] : "UNKNOWN";
    }
}
