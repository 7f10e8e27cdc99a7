/*
 * Extends BaseResponse with a data payload of type SearchUserList, which stays null until setData
 * assigns it.
 */
package net.elbenex.bcy.entity.search;

import net.elbenex.bcy.entity.BaseResponse;

public class SearchUserListResponse extends BaseResponse {
    private SearchUserList data;

    public SearchUserList getData() {
        return data;
    }

    public void setData(SearchUserList data) {
        this.data = data;
    }
}
