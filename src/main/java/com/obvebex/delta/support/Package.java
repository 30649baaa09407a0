/*
 * Maps the running app's package name to one of two known builds. getPackage matches the name
 * exactly against each constant and throws NameNotFoundException when none matches.
 */
package com.obvebex.delta.support;

import android.content.Context;
import android.content.pm.PackageManager;

public enum Package {
    GREEN("com.obvebex"),
    DELTA("com.obvebex.delta");

    private final String mName;

    private Package(String name) {
        mName = name;
    }

    public static Package getPackage(Context context) throws PackageManager.NameNotFoundException {
        String appPackage = context.getPackageName();
        for (Package p : Package.values()) {
            if (p.mName.equals(appPackage))
                return p;
        }
        throw new PackageManager.NameNotFoundException("package name not found");
    }
}
