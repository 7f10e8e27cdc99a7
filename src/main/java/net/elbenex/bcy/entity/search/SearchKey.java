/*
 * Holds one search term string, exposed through a plain getter and setter.
 */
package net.elbenex.bcy.entity.search;

public class SearchKey {
    String search_key;

    public String getSearch_key() {
        return search_key;
    }

    public void setSearch_key(String search_key) {
        this.search_key = search_key;
    }
}
