/*
 * Extends BaseResponse with a data payload of type UserEntityList, which carries both user lists
 * in one response.
 */
package net.elbenex.bcy.entity.user;

import net.elbenex.bcy.entity.BaseResponse;

/**
 * 我的好赞，推荐好赞列表返回
 */
public class UserEntityListResponse extends BaseResponse {
    private UserEntityList data;

    public UserEntityList getData() {
        return data;
    }

    public void setData(UserEntityList data) {
        this.data = data;
    }
}
