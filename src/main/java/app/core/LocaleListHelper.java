/*
 * Turns an array of locales, in priority order, into an Android LocaleList.
 */
package app.core;

import android.os.LocaleList;

import java.util.Locale;

public abstract class LocaleListHelper {

    public static LocaleList toLocaleList(Locale[] locales) {
        return new LocaleList(locales);
    }

}
