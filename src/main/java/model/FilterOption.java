/*
 * Plain data holder for a filter: id, name and English name, all strings.
 */
package model;

/**
 * One filter button of the main screen; name is the Arabic name.
 */
public class FilterOption {
    public String id, name, englishName;
}
