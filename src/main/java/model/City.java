/*
 * Plain data holder for a city: id, name and English name, all strings.
 */
package model;

/**
 * One city of the toolbar's spinner; name is the Arabic name.
 */
public class City {
    public String id, name, englishName;
}
