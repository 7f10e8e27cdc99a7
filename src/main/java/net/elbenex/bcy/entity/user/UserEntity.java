/*
 * Carries three user strings: the header image path, the nickname and the server id. Unlike the
 * setters of UserInfo.Entity, these setters store null as given and substitute no default.
 */
package net.elbenex.bcy.entity.user;

/**
 * 这个类又叫做归集类，归集了用户的属性
 */
public class UserEntity {

    //用户头像的根路径
    private String user_header;
    //用户昵称
    private String user_nick_name;

    private String id;

    public String getUser_header() {
        return user_header;
    }


    public void setUser_header(String user_header) {
        this.user_header = user_header;
    }

    public String getUser_nick_name() {
        return user_nick_name;
    }

    public void setUser_nick_name(String user_nick_name) {
        this.user_nick_name = user_nick_name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
