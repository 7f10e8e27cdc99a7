/*
 * Wraps a list of SearchKey terms; the setter stores the list reference as given and the getter
 * returns that same reference, which is null until set.
 */
package net.elbenex.bcy.entity.search;

import java.util.List;

public class SearchKeyList {
    List<SearchKey> hot_search_list;

    public List<SearchKey> getHot_search_list() {
        return hot_search_list;
    }

    public void setHot_search_list(List<SearchKey> hot_search_list) {
        this.hot_search_list = hot_search_list;
    }
}
