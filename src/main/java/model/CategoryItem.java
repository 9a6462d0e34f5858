/*
 * Plain data holder for one category entry, with id, name and value strings.
 */
package model;

/**
 * One hot-deal category (or store group) from the lists reply.
 */
public class CategoryItem {
    public String id, name, value;
}
