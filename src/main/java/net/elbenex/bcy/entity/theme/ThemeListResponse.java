/*
 * Extends BaseResponse with a data payload of type ThemeList, null until setData assigns it.
 */
package net.elbenex.bcy.entity.theme;

import net.elbenex.bcy.entity.BaseResponse;

public class ThemeListResponse extends BaseResponse {
    private ThemeList data;

    public ThemeList getData() {
        return data;
    }

    public void setData(ThemeList data) {
        this.data = data;
    }
}
