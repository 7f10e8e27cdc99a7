/*
 * Wraps a user profile in the inner class Entity, which is held by the userMap field. Seven of the
 * nine Entity setters replace a null argument with a default before storing it. Email, phone,
 * header, QQ and WeChat default to an empty string, and nickname and sex each default to a fixed
 * text. Only the setters apply these defaults, so a field that was never set stays null and its
 * getter can still return null.
 */
package net.elbenex.bcy.entity.user;

public class UserInfo {

    /**
     * Entity is a non-static inner class, so creating one needs an enclosing UserInfo instance, as
     * in userInfo.new Entity().
     */
    private Entity userMap;

    //用户实体类
    public class Entity {
        private String user_email;//用户注册邮箱
        private String autograph;//签名
        private String user_nick_name;//用户昵称
        private String user_tel;//用户电话
        private String id;//用户在服务器的id
        private String user_sex;//用户性别
        private String user_header;//用户头像
        private String user_qq;//用户qq
        private String user_weixin;//用户微信

        public String getUser_email() {
            return user_email;
        }

        public void setUser_email(String user_email) {
            // Once this setter has run, getUser_email returns an empty string rather than null.
            if (user_email == null) {
                user_email = "";
            }
            this.user_email = user_email;
        }

        public String getAutograph() {
            return autograph;
        }

        public void setAutograph(String autograph) {
            // Unlike most setters here, this one keeps a null autograph as given.
            this.autograph = autograph;
        }

        public String getUser_nick_name() {
            return user_nick_name;
        }

        public void setUser_nick_name(String user_nick_name) {
            if (user_nick_name == null) {
                // A null nickname is replaced by a fixed placeholder text, so the stored nickname
                // is non-null after this call.
                user_nick_name = "没有昵称";
            }
            this.user_nick_name = user_nick_name;
        }

        public String getUser_tel() {
            return user_tel;
        }

        public void setUser_tel(String user_tel) {
            if (user_tel == null) {
                user_tel = "";
            }
            this.user_tel = user_tel;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            // The id is stored as given, null included, with no default.
            this.id = id;
        }

        public String getUser_sex() {
            return user_sex;
        }

        public void setUser_sex(String user_sex) {
            if (user_sex == null) {
                // Null falls back to a fixed value, so the stored sex can't show afterwards
                // whether null was passed.
                user_sex = "男";
            }
            this.user_sex = user_sex;
        }

        public String getUser_header() {
            return user_header;
        }

        public void setUser_header(String user_header) {
            if (user_header == null) {
                user_header = "";
            }
            this.user_header = user_header;
        }

        public String getUser_qq() {
            return user_qq;
        }

        public void setUser_qq(String user_qq) {
            if (user_qq == null) {
                user_qq = "";
            }
            this.user_qq = user_qq;
        }

        public String getUser_weixin() {
            return user_weixin;
        }

        public void setUser_weixin(String user_weixin) {
            if (user_weixin == null) {
                user_weixin = "";
            }
            this.user_weixin = user_weixin;
        }
    }

    public Entity getUserMap() {
        // Returns the Entity reference itself, so changes made through its setters show up in this
        // UserInfo.
        return userMap;
    }

    public void setUserMap(Entity userMap) {
        this.userMap = userMap;
    }
}
