/*
 * Lets a media-browser caller in when its uid is this app's own or the system uid, or its package
 * name is this app's or one of three fixed client packages. isCallerAllowed tries these checks in
 * that order, and the static helpers each compare one exact package name.
 */
package in.live.radiofm.media.utils;

import android.content.Context;
import android.os.Process;

/**
 * Decides which clients may browse the media library: this app itself, the system, and the car
 * (Android Auto), MirrorLink and Wear OS companion apps.
 */
public class PackageValidator {

    private static final String ANDROID_AUTO_PACKAGE_NAME = "com.google.android.projection.gearhead";
    private static final String MIRROR_LINK_PACKAGE_NAME = "com.mirrorlink.android.service";
    private static final String WEAR_COMPANION_PACKAGE_NAME = "com.google.android.wearable.app";

    private final String mOwnPackageName;

    public PackageValidator(Context context) {
        mOwnPackageName = context.getPackageName();
    }

    public boolean isCallerAllowed(Context context, String callingPackage, int callingUid) {
        // One match is enough: the uid alone or the package name alone lets the caller in, and the
        // name is not checked against the uid.
        if (callingUid == Process.myUid() || mOwnPackageName.equals(callingPackage)) {
            return true;
        }
        if (callingUid == Process.SYSTEM_UID) {
            return true;
        }
        // The constant is the receiver of equals, so a null callingPackage gives false.
        return isValidCarPackage(callingPackage) || isValidMirrorLinkPackage(callingPackage)
                || isValidWearCompanionPackage(callingPackage);
    }

    public static boolean isValidCarPackage(String packageName) {
        return ANDROID_AUTO_PACKAGE_NAME.equals(packageName);
    }

    public static boolean isValidMirrorLinkPackage(String packageName) {
        return MIRROR_LINK_PACKAGE_NAME.equals(packageName);
    }

    public static boolean isValidWearCompanionPackage(String packageName) {
        return WEAR_COMPANION_PACKAGE_NAME.equals(packageName);
    }
}
