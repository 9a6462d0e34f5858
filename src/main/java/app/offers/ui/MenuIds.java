/*
 * Holds two menu ids as public static, non-final ints.
 */
package app.offers.ui;

public abstract class MenuIds {
    public static int menu_7f0e0001 = 2131623937;
    public static int menu_7f0e0002 = 2131623938;
}
