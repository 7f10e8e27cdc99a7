/*
 * Wraps a private list of Theme items; Theme resolves from this same package, since no import
 * names it.
 */
package net.elbenex.bcy.entity.theme;

import java.util.List;

public class ThemeList {
    private List<Theme> theme_info_list;

    public List<Theme> getTheme_info_list() {
        return theme_info_list;
    }

    public void setTheme_info_list(List<Theme> theme_info_list) {
        this.theme_info_list = theme_info_list;
    }
}
