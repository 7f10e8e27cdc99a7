/*
 * Wraps a list of UserEntity records in one field; the setter stores the list reference as given
 * and the getter returns it unchanged.
 */
package net.elbenex.bcy.entity.search;

import java.util.List;

import net.elbenex.bcy.entity.user.UserEntity;

public class SearchUserList {
    List<UserEntity> user_info_list;

    public List<UserEntity> getUser_info_list() {
        return user_info_list;
    }

    public void setUser_info_list(List<UserEntity> user_info_list) {
        this.user_info_list = user_info_list;
    }
}
