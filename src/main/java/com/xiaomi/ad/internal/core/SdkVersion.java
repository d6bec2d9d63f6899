/*
 * Holds a three-part numeric version and orders versions part by part. The string constructor
 * splits on dots and parses major, minor and patch in turn; any part it cannot read, and every
 * part after it, stays 0. toString joins the parts back with dots. compareTo and compareVersion
 * give the same result, and a null argument always ranks below this version.
 */
package com.xiaomi.ad.internal.core;

/**
 * SdkVersion encapsulates a major, minor and patch version.
 */
public final class SdkVersion implements Comparable<SdkVersion> {
    /**
     * The all-zero version, the same value the no-argument constructor makes.
     */
    private static SdkVersion EMPTY;
    private int major;
    private int minor;
    private int patch;

    static {
        EMPTY = new SdkVersion();
    }

    public SdkVersion() {
        this.major = 0;
        this.minor = 0;
        this.patch = 0;
    }

    private SdkVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /**
     * Constructs an SdkVersion object using the supplied version string.
     *
     * @param version version string in the form major.minor.patch.
     */
    private SdkVersion(String version) {
        // Parsing stops at the first failure, so "2.x.5" keeps major 2 with minor and patch 0,
        // "3.1" becomes 3.1.0, and a null string gives 0.0.0.
        try {
            String[] parts = version.split("\\.");
            this.major = Integer.parseInt(parts[0]);
            this.minor = Integer.parseInt(parts[1]);
            this.patch = Integer.parseInt(parts[2]);

        } catch (Exception e) {
            // eat exceptions
        }
    }

    /**
     * Checks if this version is same as the passed in version upto major and minor version.
     * @param other SdkVersion to compare to
     * @return true if they have the same major and minor version. false otherwise.
     */
    private boolean isSameMajorMinor(SdkVersion other) {
        // Patch is ignored, so 1.2.0 and 1.2.9 count as the same.
        return other != null && (this.major == other.major && this.minor == other.minor);
    }

    /**
     * Compares this version against the passed in version.
     * @param other SdkVersion to compare to
     * @return 0 if two are same, negative if this is earlier than the supplied version, positive otherwise.
     */
    private int compareVersion(SdkVersion other) {
        if (other == null) {
            return 1;
        }

        // For example, 1.4.0 against 1.2.7 has equal majors, so the minor difference 4 - 2 = 2 is
        // returned, and the positive value means this version is later.
        return (this.major == other.major) ?
                ((this.minor == other.minor) ? (this.patch - other.patch) : (this.minor - other.minor)) :
                (this.major - other.major);
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(major).append(".").append(minor).append(".").append(patch);
        return builder.toString();
    }

    @Override
    public final int compareTo(SdkVersion other) {
        if (other == null) {
            return 1;
        }

        // Only the sign is meaningful: 2.0.0 against 1.9.9 returns 1 from the majors alone, and
        // later parts are never looked at.
        if (this.major != other.major) {
            return this.major - other.major;
        }

        if (this.minor != other.minor) {
            return this.minor - other.minor;
        }

        return this.patch - other.patch;
    }
}
