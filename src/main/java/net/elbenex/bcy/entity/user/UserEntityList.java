/*
 * Holds two separate lists of UserEntity records, each with its own getter and setter. Neither
 * list is derived from the other, so either may be null while the other holds data, and callers
 * need to check each one.
 */
package net.elbenex.bcy.entity.user;

import java.util.List;

public class UserEntityList {
    //我的“好赞”列表
    private List<UserEntity> my_friend_list;
    //推荐的用户列表
    private List<UserEntity> recommend_user_info_list;

    public List<UserEntity> getMy_friend_list() {
        return my_friend_list;
    }

    public void setMy_friend_list(List<UserEntity> my_friend_list) {
        this.my_friend_list = my_friend_list;
    }

    public List<UserEntity> getRecommend_user_info_list() {
        return recommend_user_info_list;
    }

    public void setRecommend_user_info_list(List<UserEntity> recommend_user_info_list) {
        this.recommend_user_info_list = recommend_user_info_list;
    }
}
