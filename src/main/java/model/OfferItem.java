/*
 * Plain data holder for a product; every field, prices and rating included, is a string.
 */
package model;

/**
 * One hot-deal product from ads.php.
 */
public class OfferItem {
    public String id, title, image, description, link, price, oldPrice, reviewCount, store, expiry;
    public String couponId, rating, similarLink;
}
