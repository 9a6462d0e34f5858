/*
 * Returns a context whose resources resolve for the given locale. On API 24 and above, the locale
 * becomes a one-entry LocaleList that is set both as the process default and on the configuration.
 * Older versions set configuration.locale instead. On API 25 and above a new configuration context
 * is created; below that, the existing Resources object is updated in place. In both cases the
 * result is wrapped in this class.
 */
package app.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, Locale newLocale) {

        Resources res = context.getResources();
        // This is the live Configuration of the passed context's resources, and it is changed
        // directly, not copied.
        Configuration configuration = res.getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            LocaleCompat.prepare();

            LocaleList localeList = LocaleListHelper.toLocaleList(new Locale[] { newLocale });

            // Changes the default for the whole process, not only for the returned context.
            LocaleList.setDefault(localeList);

            configuration.setLocales(localeList);

        } else
            configuration.locale = newLocale;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)

            context = context.createConfigurationContext(configuration);

        else
            res.updateConfiguration(configuration, res.getDisplayMetrics());

        return new LocaleContextWrapper(context);
    }

}
