/*
 * Holds a list of UserEntity records named theme_production_list; ComicThemeList uses the same
 * name with ComicEntity elements, so code must pick the matching type.
 */
package net.elbenex.bcy.entity.theme;

import java.util.List;

import net.elbenex.bcy.entity.user.UserEntity;

public class UserThemeList {
    List<UserEntity> theme_production_list;

    public List<UserEntity> getTheme_production_list() {
        return theme_production_list;
    }

    public void setTheme_production_list(List<UserEntity> theme_production_list) {
        this.theme_production_list = theme_production_list;
    }
}
