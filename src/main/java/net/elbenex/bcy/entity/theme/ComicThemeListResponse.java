/*
 * Extends BaseResponse with a data payload of type ComicThemeList, null until setData assigns it.
 */
package net.elbenex.bcy.entity.theme;

import net.elbenex.bcy.entity.BaseResponse;

public class ComicThemeListResponse extends BaseResponse {
    private ComicThemeList data;

    public ComicThemeList getData() {
        return data;
    }

    public void setData(ComicThemeList data) {
        this.data = data;
    }
}
