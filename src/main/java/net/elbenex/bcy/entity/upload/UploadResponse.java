/*
 * Extends BaseResponse with a data payload of type Upload, resolved from this package and null
 * until set.
 */
package net.elbenex.bcy.entity.upload;

import net.elbenex.bcy.entity.BaseResponse;

/**
 * 描述：返回的数据
 */
public class UploadResponse extends BaseResponse {
    private Upload data;

    public Upload getData() {
        return data;
    }

    public void setData(Upload data) {
        this.data = data;
    }
}
