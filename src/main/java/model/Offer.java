/*
 * Plain data holder for an offer; ids, dates and prices stay as strings and only pageCount is
 * numeric.
 */
package model;

import java.io.Serializable;

/**
 * One offer (a store's catalog). It travels in Intent extras, so it must stay Serializable.
 * pageCount is field 3 of every offers reply.
 */
public class Offer implements Serializable {
    public String offerId, storeId, title, description, price, discount, code;
    public String startDate, endDate, category, imageUrl, thumbName, buttonUrl, buttonText;
    public int pageCount;
}
