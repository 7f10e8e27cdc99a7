/*
 * Extends BaseResponse with a data payload of type UserThemeList, null until setData assigns it.
 */
package net.elbenex.bcy.entity.theme;

import net.elbenex.bcy.entity.BaseResponse;

public class UserThemeListResponse extends BaseResponse {
    private UserThemeList data;

    public UserThemeList getData() {
        return data;
    }

    public void setData(UserThemeList data) {
        this.data = data;
    }
}
