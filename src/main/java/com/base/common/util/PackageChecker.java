package com.base.common.util;

/**
 * Tells the app's build variants apart by package name. This build is the primary app and the primary ad app; the
 * other variants' package names are not part of this build, so their checks are false.
 */
public final class PackageChecker {
    private static final String PRIMARY = "com.cameraeditor.adjustable";

    public static boolean isPrimaryApp(String packageName) {
        return PRIMARY.equals(packageName);
    }

    public static boolean isSecondaryApp(String packageName) {
        return false;
    }

    public static boolean isPrimaryAdApp(String packageName) {
        return PRIMARY.equals(packageName);
    }

    public static boolean isSecondaryAdApp(String packageName) {
        return false;
    }

    public static boolean isTertiaryAdApp(String packageName) {
        return false;
    }

    public static boolean isQuaternaryAdApp(String packageName) {
        return false;
    }

    public static boolean isAltLayoutApp(String packageName) {
        return false;
    }

    public static boolean isSecondaryAltLayoutApp(String packageName) {
        return false;
    }
}
