/*
 * Plain data holder for a store, holding an id and a name.
 */
package model;

/**
 * One store from companies.php.
 */
public class StoreItem {
    public String id, name;
}
