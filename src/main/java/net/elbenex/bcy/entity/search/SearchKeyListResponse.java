/*
 * Extends BaseResponse with a data payload holding the SearchKeyList, null until setData is
 * called.
 */
package net.elbenex.bcy.entity.search;

import net.elbenex.bcy.entity.BaseResponse;

public class SearchKeyListResponse extends BaseResponse {
    private SearchKeyList data;

    public SearchKeyList getData() {
        return data;
    }

    public void setData(SearchKeyList data) {
        this.data = data;
    }
}
