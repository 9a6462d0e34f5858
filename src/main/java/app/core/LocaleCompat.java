/*
 * Has only a private constructor and an empty static prepare, so no instance can be made and
 * calling prepare has no effect.
 */
package app.core;

/**
 * Called by LocaleContextWrapper before it replaces the process locales on API 24 and later.
 */
public final class LocaleCompat {

    private LocaleCompat() {
    }

    /**
     * On API 24 and later LocaleList.setDefault and Configuration.setLocales need nothing set up
     * first, so there is nothing to prepare.
     */
    public static void prepare() {
    }
}
