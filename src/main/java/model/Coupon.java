/*
 * Plain data holder for a coupon; description alone starts non-null.
 */
package model;

/**
 * One coupon, from coupons.php or coupon.php.
 */
public class Coupon {
    public String id, title, code, image, url, imageUrl;
    public String description = "";
    public boolean highlighted, isDeepLink;
}
