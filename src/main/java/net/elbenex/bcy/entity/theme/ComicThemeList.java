/*
 * Holds a list of ComicEntity items named theme_production_list; UserThemeList uses the same field
 * name with UserEntity elements, so the two types are not interchangeable.
 */
package net.elbenex.bcy.entity.theme;

import java.util.List;

import net.elbenex.bcy.entity.comic.ComicEntity;

public class ComicThemeList {
    List<ComicEntity> theme_production_list;

    public List<ComicEntity> getTheme_production_list() {
        return theme_production_list;
    }

    public void setTheme_production_list(List<ComicEntity> theme_production_list) {
        this.theme_production_list = theme_production_list;
    }
}
