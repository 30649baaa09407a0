/*
 * Chooses the locale the app should use: the device's current locale if the running app package
 * supports its language, otherwise English. A single shared instance is created on the first
 * getInstance call, with the package resolved from the context. Each later call replaces the
 * context that getLocale reads. Languages are compared by their English display names, which also
 * drive the static isXxLocale checks.
 */
package com.obvebex.delta.support;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Locale;

public class LocaleHelper {

    /**
     * Volatile, so a context set by getInstance on one thread is seen by getLocale on another.
     */
    private volatile Context mContext;

    private final static Locale sDefaultLocale;

    public final static Locale sEnLocale = Locale.ENGLISH;

    public final static String DE = "German";
    public final static String ES = "Spanish";
    public final static String FR = "French";
    public final static String NL = "Dutch";

    private HashSet<String> mGreenLangs;
    private HashSet<String> mDeltaLangs;

    public static LocaleHelper sInstance = null;
    private final Package mPackage;

    /**
     * Guards only the creation of sInstance; the context update that follows runs without the
     * lock.
     */
    private static Object mLock = new Object();

    static {
        sDefaultLocale = sEnLocale;
    }

    private LocaleHelper(Package pkg) {
        mPackage = pkg;
        // add data
        mDeltaLangs = new HashSet<String>();
        mDeltaLangs.add(NL);

        mGreenLangs = new HashSet<String>();
        mGreenLangs.add(DE);
        mGreenLangs.add(ES);
        mGreenLangs.add(FR);
        mGreenLangs.add(NL);
    }

    /**
     * Double-checked creation resolves the package once. A NameNotFoundException from an unknown
     * package name leaves sInstance null, so the next call tries again.
     */
    public static LocaleHelper getInstance(Context context) throws PackageManager.NameNotFoundException {
        if (sInstance == null) {
            synchronized (mLock) {
                if (sInstance == null)
                    sInstance = new LocaleHelper(Package.getPackage(context));
            }
        }
        sInstance.setContext(context);
        return sInstance;
    }

    /**
     * Example: a French device running GREEN keeps its own locale because "French" is in that set.
     * Under DELTA, which lists only Dutch, the same device gets English. The current locale is
     * returned with its country intact.
     */
    public Locale getLocale() {
        Locale curLocale = mContext.getResources().getConfiguration().locale;
        HashSet<String> appSupportLocales = null;
        // Both enum constants are handled, so the set is never null here.
        switch (mPackage) {
        case GREEN:
            appSupportLocales = mGreenLangs;
            break;
        case DELTA:
            appSupportLocales = mDeltaLangs;
            break;
        }
        if (!appSupportLocales.contains(curLocale.getDisplayLanguage(sEnLocale)))
            curLocale = sDefaultLocale;

        return curLocale;
    }

    /**
     * This method should only be used from {@link #getInstance(Context)}
     *
     * @param context
     */
    private void setContext(Context context) {
        mContext = context;
    }

    public static boolean isDeLocale(Locale locale) {
        return locale.getDisplayLanguage(sEnLocale).equals(DE);
    }

    public static boolean isFrLocale(Locale locale) {
        return locale.getDisplayLanguage(sEnLocale).equals(FR);
    }
    
    public static boolean isEsLocale(Locale locale) {
        return locale.getDisplayLanguage(sEnLocale).equals(ES);
    }
    
    public static boolean isNlLocale(Locale locale) {
        return locale.getDisplayLanguage(sEnLocale).equals(NL);
    }
    
}
