// The replacement for the app's backend server, used by the tests and the start: the app's API calls
// (<group>/<name>.jhtml, one method each), the WeChat sign-in stand-in and the chapter share page, every answer
// computed from the server's in-memory store. Callers hold the server's lock.
package net.elbenex.bcy.server;

import net.elbenex.bcy.server.BcyServer.Ad;
import net.elbenex.bcy.server.BcyServer.Chapter;
import net.elbenex.bcy.server.BcyServer.Comic;
import net.elbenex.bcy.server.BcyServer.Comment;
import net.elbenex.bcy.server.BcyServer.Danmaku;
import net.elbenex.bcy.server.BcyServer.Event;
import net.elbenex.bcy.server.BcyServer.Message;
import net.elbenex.bcy.server.BcyServer.Notice;
import net.elbenex.bcy.server.BcyServer.Page;
import net.elbenex.bcy.server.BcyServer.Part;
import net.elbenex.bcy.server.BcyServer.Post;
import net.elbenex.bcy.server.BcyServer.Prize;
import net.elbenex.bcy.server.BcyServer.Rank;
import net.elbenex.bcy.server.BcyServer.Sms;
import net.elbenex.bcy.server.BcyServer.Theme;
import net.elbenex.bcy.server.BcyServer.User;
import net.elbenex.bcy.server.BcyServer.Voice;

import java.io.File;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static net.elbenex.bcy.server.BcyServer.map;

class Api {
	private static final String SEP = "|$|";
	private static final long SMS_LIFE = 10 * 60 * 1000;
	private final BcyServer s;
	private final Random random = new SecureRandom();

	Api(BcyServer s) {
		this.s = s;
	}

	Map<String, Object> call(String name, Map<String, String> p, Part file) {
		try {
			switch (name) {
				case "login/userLogin": return userLogin(p);
				case "login/thirdPartyUserLogin": return thirdPartyUserLogin(p);
				case "login/getSmsCode": return getSmsCode(p);
				case "login/register": return register(p);
				case "login/resetPassword": return resetPassword(p);
				case "personal/getUserInfo": return getUserInfo(p);
				case "personal/updateUserInfo": return updateUserInfo(p);
				case "personal/updateLoginPassword": return updateLoginPassword(p);
				case "personal/bindUserTel": return bindUserTel(p);
				case "personal/saveFeedback": return saveFeedback(p);
				case "personal/getMyFriends": return getMyFriends(p);
				case "personal/addMyFriends": return addMyFriends(p);
				case "personal/delMyFriends": return delMyFriends(p);
				case "personal/getMyCollectList": return getMyCollectList(p);
				case "otherPersonal/getOtherUserInfo": return getOtherUserInfo(p);
				case "otherPersonal/getOtherFriends": return getOtherFriends(p);
				case "index/getIndexData": return getIndexData(p);
				case "index/getIndexComicData": return getIndexComicData(p);
				case "index/getIndexBbsData": return getIndexBbsData(p);
				case "index/getIndexRankData": return getIndexRankData(p);
				case "index/getIndexThemeData": return getIndexThemeData(p);
				case "comic/getComicInfoById": return getComicInfoById(p);
				case "comic/getComicSectionCvListById": return getComicSectionCvListById(p);
				case "comic/getComicSectionDetailsData": return getComicSectionDetailsData(p);
				case "comic/getComicSectionDetailsMessageData": return getComicSectionDetailsMessageData(p);
				case "comic/saveComicSectionDetailsMessage": return saveComicSectionDetailsMessage(p);
				case "comic/saveComicOrCvLike": return saveComicOrCvLike(p);
				case "comic/saveComicOrBbsCollect": return saveComicOrBbsCollect(p);
				case "comic/isComicOrBbsCollect": return isComicOrBbsCollect(p);
				case "comic/getComicTagData": return getComicTagData(p);
				case "comic/saveComicInfo": return saveComicInfo(p);
				case "comic/updateComicInfo": return updateComicInfo(p);
				case "comic/updateComicInfoPassStatus": return updateComicInfoPassStatus(p);
				case "comic/saveComicSection": return saveComicSection(p);
				case "comic/saveComicSectionCv": return saveComicSectionCv(p);
				case "comic/getMyComic": return getMyComic(p);
				case "comic/getOtherComic": return getOtherComic(p);
				case "comic/getMyCv": return getMyCv(p);
				case "comic/getOtherCv": return getOtherCv(p);
				case "discuss/getDiscussList": return getDiscussList(p);
				case "discuss/saveUserDiscuss": return saveUserDiscuss(p);
				case "bbs/saveBbsInfo": return saveBbsInfo(p);
				case "bbs/getMyBbs": return getMyBbs(p);
				case "bbs/getOtherBbs": return getOtherBbs(p);
				case "bbs/delMyBbs": return delMyBbs(p);
				case "message/getMyMessageList": return getMyMessageList(p);
				case "message/getMyBbsMessageList": return getMyBbsMessageList(p);
				case "message/delMyMessage": return delMyMessage(p);
				case "rank/getRankListById": return getRankListById(p);
				case "theme/getThemeListById": return getThemeListById(p);
				case "search/getHotSearch": return getHotSearch(p);
				case "search/getComicListOnSearch": return getComicListOnSearch(p);
				case "search/getBbsListOnSearch": return getBbsListOnSearch(p);
				case "search/getUserInfoListOnSearch": return getUserInfoListOnSearch(p);
				case "active/getActiveInfoList": return getActiveInfoList(p);
				case "active/getMyPrizeList": return getMyPrizeList(p);
				case "upload/uploadImg": return upload(p, file, ".png");
				case "upload/uploadVoice": return upload(p, file, ".wav");
				default: return fail("接口不存在：" + name);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			return fail("请求有误：" + e.getMessage());
		}
	}

	// ---- replies ----

	static Map<String, Object> ok(String desc, Object data) {
		return map("status", "0", "desc", desc, "data", data == null ? map() : data);
	}

	static Map<String, Object> fail(String desc) {
		return map("status", "-1", "desc", desc);
	}

	private static final Map<String, Object> LOGIN = fail("请先登录");

	private static String v(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null ? "" : v.trim();
	}

	private static int num(String v, int def) {
		try {
			return Integer.parseInt(v.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static List<String> split(String v) {
		List<String> list = new ArrayList<>();
		for (String item : v.split(java.util.regex.Pattern.quote(SEP))) {
			if (!item.trim().isEmpty()) {
				list.add(item.trim());
			}
		}
		return list;
	}

	/** One page of the list: pageNum 1-based, limitNum the page size (all when absent); [] past the end. */
	private static <T> List<T> page(List<T> list, Map<String, String> p) {
		int size = num(v(p, "limitNum"), 0);
		if (size <= 0) {
			return list;
		}
		int from = (Math.max(num(v(p, "pageNum"), 1), 1) - 1) * size;
		if (from >= list.size()) {
			return new ArrayList<>();
		}
		return new ArrayList<>(list.subList(from, Math.min(from + size, list.size())));
	}

	private User me(Map<String, String> p) {
		String id = s.tokens.get(v(p, "token"));
		return id == null ? null : s.user(id);
	}

	private String token(User u) {
		byte[] b = new byte[16];
		random.nextBytes(b);
		String t = u.id + "T" + hex(b);
		s.tokens.put(t, u.id);
		return t;
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	private User newUser(String nick) {
		User u = new User();
		u.id = s.nextId();
		u.user_nick_name = nick;
		u.user_sex = "男";
		u.user_header = s.media("files/head_" + u.id + ".png");
		s.users.add(u);
		return u;
	}

	private User userByTel(String tel) {
		for (User u : s.users) {
			if (tel.equals(u.login_id) || tel.equals(u.user_tel)) return u;
		}
		return null;
	}

	/** Checks the last code issued for (tel, type) and uses it up; returns the reason it fails, or null. */
	private String useSms(String tel, String type, String code) {
		Sms sms = s.sms.get(tel + "|" + type);
		if (sms == null) return "请先获取验证码";
		if (!sms.code.equals(code)) return "验证码错误";
		if (sms.used || System.currentTimeMillis() - sms.time > SMS_LIFE) return "验证码已失效，请重新获取";
		sms.used = true;
		return null;
	}

	// ---- entities as the app reads them ----

	private Map<String, Object> userMap(User u, boolean mine) {
		Map<String, Object> m = map("id", u.id, "user_nick_name", u.user_nick_name, "user_header", s.abs(u.user_header),
				"user_sex", u.user_sex, "autograph", u.autograph);
		if (mine) {
			m.put("user_tel", u.user_tel);
			m.put("user_qq", u.user_qq);
			m.put("user_weixin", u.user_weixin);
			m.put("user_email", u.user_email);
		}
		return m;
	}

	private Map<String, Object> userEntity(User u) {
		return map("id", u.id, "user_nick_name", u.user_nick_name, "user_header", s.abs(u.user_header));
	}

	private static int sectionNum(Chapter ch) {
		return num(ch.section_num, 0);
	}

	private List<Chapter> chapters(Comic c, boolean all) {
		List<Chapter> list = new ArrayList<>();
		for (Chapter ch : c.chapters) {
			if (all || "putOn".equals(ch.pass_status)) list.add(ch);
		}
		Collections.sort(list, new Comparator<Chapter>() {
			@Override
			public int compare(Chapter a, Chapter b) {
				return sectionNum(a) - sectionNum(b);
			}
		});
		return list;
	}

	private int cvNum(Comic c) {
		int n = 0;
		for (Chapter ch : c.chapters) n += ch.voices.size();
		return n;
	}

	private Map<String, Object> comicEntity(Comic c, boolean mine) {
		List<Chapter> chs = chapters(c, mine);
		String reject = "n";
		for (Chapter ch : c.chapters) {
			if ("reject".equals(ch.pass_status)) reject = "y";
		}
		User owner = s.user(c.owner);
		return map("id", c.id, "comic_name", c.comic_name, "comic_header", s.abs(c.comic_header),
				"comic_intro", c.comic_intro, "like_num", String.valueOf(c.like_num),
				"user_nick_name", owner == null ? c.author_name : owner.user_nick_name,
				"comic_section_new_num", chs.isEmpty() ? "0" : chs.get(chs.size() - 1).section_num,
				"is_section_reject", reject);
	}

	private List<Object> comicEntities(List<Comic> list, boolean mine) {
		List<Object> out = new ArrayList<>();
		for (Comic c : list) out.add(comicEntity(c, mine));
		return out;
	}

	private Map<String, Object> details(Comic c, boolean mine) {
		List<Object> chs = new ArrayList<>();
		for (Chapter ch : chapters(c, mine)) {
			chs.add(map("id", ch.id, "section_num", ch.section_num, "pass_status", ch.pass_status,
					"is_has_cv", ch.voices.isEmpty() ? "n" : "y"));
		}
		return map("id", c.id, "comic_type", c.comic_type, "comic_name", c.comic_name,
				"comic_header", s.abs(c.comic_header), "comic_intro", c.comic_intro, "comic_tags", c.comic_tags,
				"author_name", c.author_name, "pass_status", c.pass_status, "status", c.status,
				"like_num", String.valueOf(c.like_num), "collect_num", String.valueOf(c.collect_num),
				"cv_num", String.valueOf(cvNum(c)), "download_num", String.valueOf(c.download_num),
				"last_update_time", c.last_update_time, "comic_section_list", chs, "audit_message_list", new ArrayList<>());
	}

	/** Published comics of that type, the last updated first. */
	private List<Comic> published(String type) {
		List<Comic> list = new ArrayList<>();
		for (Comic c : s.comics) {
			if ("putOn".equals(c.pass_status) && c.comic_type.equals(type)) list.add(c);
		}
		Collections.sort(list, new Comparator<Comic>() {
			@Override
			public int compare(Comic a, Comic b) {
				int t = b.last_update_time.compareTo(a.last_update_time);
				return t != 0 ? t : num(b.id, 0) - num(a.id, 0);
			}
		});
		return list;
	}

	private Map<String, Object> post(Post post) {
		User u = s.user(post.user);
		List<String> urls = new ArrayList<>();
		for (String img : split(post.imgs)) urls.add(s.abs(img));
		int discuss = 0;
		for (Comment c : s.comments) {
			if (c.article_type.equals("bbs") && c.article_id.equals(post.id)) discuss++;
		}
		StringBuilder imgs = new StringBuilder();
		for (String url : urls) imgs.append(imgs.length() == 0 ? "" : SEP).append(url);
		return map("id", post.id, "title", post.title, "content", post.content, "user_id", u.id,
				"user_nick_name", u.user_nick_name, "user_header", s.abs(u.user_header), "user_sex", u.user_sex,
				"discuss_num", String.valueOf(discuss), "imgs", imgs.toString(), "imgUrls", urls,
				"create_time", post.create_time);
	}

	private List<Object> posts(List<Post> list) {
		List<Object> out = new ArrayList<>();
		for (Post p : list) out.add(post(p));
		return out;
	}

	/** Posts, the newest first. */
	private List<Post> postsNewestFirst() {
		List<Post> list = new ArrayList<>(s.posts);
		Collections.reverse(list);
		return list;
	}

	// ---- login/ ----

	private Map<String, Object> userLogin(Map<String, String> p) {
		User u = userByTel(v(p, "login_id"));
		if (u == null || u.password == null || !u.password.equals(p.get("login_password"))) {
			return fail("账号或密码错误");
		}
		return ok("登录成功", map("token", token(u)));
	}

	private Map<String, Object> thirdPartyUserLogin(Map<String, String> p) {
		String type = v(p, "type"), id = v(p, "third_party_login_id");
		if (id.isEmpty()) return fail("第三方账号无效");
		User u = null;
		for (User x : s.users) {
			if (type.equals(x.third_type) && id.equals(x.third_id)) u = x;
		}
		if (u == null) {
			u = newUser(v(p, "user_nick_name"));
			if (u.user_nick_name.isEmpty()) u.user_nick_name = "用户" + u.id;
			u.third_type = type;
			u.third_id = id;
			if (!v(p, "user_header").isEmpty()) u.user_header = s.rel(v(p, "user_header"));
		}
		return ok("登录成功", map("token", token(u)));
	}

	private Map<String, Object> getSmsCode(Map<String, String> p) {
		String tel = v(p, "tel"), type = v(p, "type");
		if (tel.isEmpty()) return fail("请输入手机号");
		if (!type.equals("1") && !type.equals("2")) return fail("验证码类型错误");
		Sms sms = new Sms();
		sms.code = String.format("%06d", random.nextInt(1000000));
		sms.time = System.currentTimeMillis();
		s.sms.put(tel + "|" + type, sms);
		s.lastSms.put(tel, sms.code);
		System.out.println("[BcyServer] 短信验证码 " + tel + "（类型" + type + "）：" + sms.code);
		return ok("验证码已发送", null);
	}

	private Map<String, Object> register(Map<String, String> p) {
		String tel = v(p, "login_id"), pwd = v(p, "login_password");
		if (tel.isEmpty()) return fail("请输入手机号");
		if (pwd.length() < 6) return fail("密码至少6位");
		if (userByTel(tel) != null) return fail("该手机号已注册");
		String bad = useSms(tel, "1", v(p, "sms_code"));
		if (bad != null) return fail(bad);
		User u = newUser("用户" + tel.substring(Math.max(0, tel.length() - 4)));
		u.login_id = tel;
		u.user_tel = tel;
		u.password = pwd;
		return ok("注册成功", null);
	}

	private Map<String, Object> resetPassword(Map<String, String> p) {
		String tel = v(p, "user_tel"), pwd = v(p, "reset_login_password");
		if (pwd.length() < 6) return fail("密码至少6位");
		User u = userByTel(tel);
		if (u == null) return fail("该手机号尚未注册");
		String bad = useSms(tel, "2", v(p, "sms_code"));
		if (bad != null) return fail(bad);
		u.password = pwd;
		return ok("密码已重置", null);
	}

	// ---- personal/ ----

	private Map<String, Object> getUserInfo(Map<String, String> p) {
		User u = me(p);
		if (u == null) return fail("登录已失效，请重新登录");
		return ok("成功", map("userMap", userMap(u, true)));
	}

	private Map<String, Object> updateUserInfo(Map<String, String> p) {
		User u = me(p);
		if (u == null) return LOGIN;
		String value = v(p, "field_name_value");
		switch (v(p, "field_name")) {
			case "user_header": u.user_header = s.rel(value); break;
			case "user_nick_name":
				if (value.isEmpty()) return fail("昵称不能为空");
				u.user_nick_name = value;
				break;
			case "user_sex":
				if (!value.equals("男") && !value.equals("女")) return fail("性别只能是男或女");
				u.user_sex = value;
				break;
			case "autograph": u.autograph = value; break;
			case "user_qq": u.user_qq = value; break;
			case "user_weixin": u.user_weixin = value; break;
			case "user_email": u.user_email = value; break;
			default: return fail("不能修改该项资料");
		}
		return ok("修改成功", null);
	}

	private Map<String, Object> updateLoginPassword(Map<String, String> p) {
		User u = me(p);
		if (u == null) return LOGIN;
		if (u.password == null || !u.password.equals(p.get("old_login_password"))) return fail("原密码错误");
		if (v(p, "new_login_password").length() < 6) return fail("新密码至少6位");
		u.password = v(p, "new_login_password");
		return ok("密码修改成功", null);
	}

	private Map<String, Object> bindUserTel(Map<String, String> p) {
		User u = me(p);
		if (u == null) return LOGIN;
		String tel = v(p, "user_tel"), pwd = v(p, "login_password");
		if (tel.isEmpty()) return fail("请输入手机号");
		if (pwd.length() < 6) return fail("密码至少6位");
		User other = userByTel(tel);
		if (other != null && other != u) return fail("该手机号已被其他账号使用");
		String bad = useSms(tel, "2", v(p, "sms_code"));
		if (bad != null) return fail(bad);
		u.user_tel = tel;
		u.login_id = tel;
		u.password = pwd;
		return ok("绑定成功", null);
	}

	private Map<String, Object> saveFeedback(Map<String, String> p) {
		if (v(p, "content").isEmpty()) return fail("反馈内容不能为空");
		User u = me(p);
		s.feedback.add(map("user", u == null ? "" : u.id, "type", v(p, "type"), "content", v(p, "content"),
				"create_time", BcyServer.now()));
		return ok("感谢您的反馈", null);
	}

	private Map<String, Object> friends(String uid, Map<String, String> p) {
		boolean fans = "fan".equals(v(p, "type"));
		List<Object> list = new ArrayList<>();
		List<String> followed = new ArrayList<>();
		for (int i = s.follows.size() - 1; i >= 0; i--) {
			String[] f = s.follows.get(i);
			if (f[0].equals(uid)) followed.add(f[1]);
			if (f[fans ? 1 : 0].equals(uid)) list.add(userEntity(s.user(f[fans ? 0 : 1])));
		}
		List<Object> recommend = new ArrayList<>();
		for (User u : s.users) {
			if (!u.id.equals(uid) && !followed.contains(u.id) && recommend.size() < 5) recommend.add(userEntity(u));
		}
		return ok("成功", map("my_friend_list", page(list, p), "recommend_user_info_list", recommend));
	}

	private Map<String, Object> getMyFriends(Map<String, String> p) {
		User u = me(p);
		return u == null ? LOGIN : friends(u.id, p);
	}

	private int follow(String a, String b) {
		for (int i = 0; i < s.follows.size(); i++) {
			if (s.follows.get(i)[0].equals(a) && s.follows.get(i)[1].equals(b)) return i;
		}
		return -1;
	}

	private Map<String, Object> addMyFriends(Map<String, String> p) {
		User u = me(p);
		if (u == null) return LOGIN;
		User friend = s.user(v(p, "friend_user_id"));
		if (friend == null) return fail("该用户不存在");
		if (friend == u) return fail("不能关注自己");
		if (follow(u.id, friend.id) >= 0) return fail("已经关注过了");
		s.follows.add(new String[]{u.id, friend.id});
		return ok("关注成功", null);
	}

	private Map<String, Object> delMyFriends(Map<String, String> p) {
		User u = me(p);
		if (u == null) return LOGIN;
		int i = follow(u.id, v(p, "friend_user_id"));
		if (i < 0) return fail("尚未关注该用户");
		s.follows.remove(i);
		return ok("已取消关注", null);
	}

	private Map<String, Object> getMyCollectList(Map<String, String> p) {
		User u = me(p);
		if (u == null) return LOGIN;
		String type = v(p, "type");
		List<Object> list = new ArrayList<>();
		for (int i = s.collects.size() - 1; i >= 0; i--) {
			String[] c = s.collects.get(i);
			if (!c[0].equals(u.id) || !c[1].equals(type)) continue;
			if (type.equals("bbs")) {
				if (s.post(c[2]) != null) list.add(post(s.post(c[2])));
			} else if (s.comic(c[2]) != null) {
				list.add(comicEntity(s.comic(c[2]), false));
			}
		}
		return ok("成功", map("user_collect_list", page(list, p)));
	}

	// ---- otherPersonal/ ----

	private Map<String, Object> getOtherUserInfo(Map<String, String> p) {
		User u = s.user(v(p, "user_id"));
		if (u == null) return fail("该用户不存在");
		return ok("成功", map("userMap", userMap(u, false)));
	}

	private Map<String, Object> getOtherFriends(Map<String, String> p) {
		User u = s.user(v(p, "user_id"));
		return u == null ? fail("该用户不存在") : friends(u.id, p);
	}

	// ---- index/ ----

	private Map<String, Object> getIndexData(Map<String, String> p) {
		List<Object> ads = new ArrayList<>();
		for (Ad a : s.seed.ads) {
			ads.add(map("title", a.title, "header", s.abs(a.header), "link_type", a.link_type,
					"link_value", "url".equals(a.link_type) ? s.abs(a.link_value) : a.link_value));
		}
		return ok("成功", map("top_advertisement_list", ads));
	}

	private Map<String, Object> getIndexComicData(Map<String, String> p) {
		return ok("成功", map("comic_info_list", page(comicEntities(published(v(p, "comic_type")), false), p)));
	}

	private Map<String, Object> getIndexBbsData(Map<String, String> p) {
		return ok("成功", map("bbs_info_list", page(posts(postsNewestFirst()), p)));
	}

	private Map<String, Object> getIndexRankData(Map<String, String> p) {
		List<Object> list = new ArrayList<>();
		for (Rank r : s.seed.ranks) {
			list.add(map("id", r.id, "production_type", r.production_type, "rank_name", r.rank_name,
					"rank_header", s.abs(r.rank_header)));
		}
		return ok("成功", map("rank_info_list", page(list, p)));
	}

	private Map<String, Object> getIndexThemeData(Map<String, String> p) {
		List<Object> list = new ArrayList<>();
		for (Theme t : s.seed.themes) {
			list.add(map("id", t.id, "theme_name", t.theme_name, "theme_header", s.abs(t.theme_header)));
		}
		return ok("成功", map("theme_info_list", page(list, p)));
	}

	// ---- comic/: reading ----

	private Map<String, Object> getComicInfoById(Map<String, String> p) {
		Comic c = s.comic(v(p, "id"));
		if (c == null) return fail("作品不存在");
		return ok("成功", details(c, "y".equals(v(p, "is_mine"))));
	}

	private Map<String, Object> getComicSectionCvListById(Map<String, String> p) {
		Chapter ch = s.chapter(v(p, "id"));
		if (ch == null) return fail("章节不存在");
		List<Object> list = new ArrayList<>();
		for (Voice cv : ch.voices) {
			User u = s.user(cv.user);
			list.add(map("id", cv.id, "user_id", u.id, "user_nick_name", u.user_nick_name,
					"user_header", s.abs(u.user_header), "like_num", String.valueOf(cv.like_num)));
		}
		return ok("成功", map("comic_section_cv_list", page(list, p)));
	}

	private Map<String, Object> getComicSectionDetailsData(Map<String, String> p) {
		Chapter ch = s.chapter(v(p, "id"));
		if (ch == null) return fail("章节不存在");
		Voice cv = null;
		if (!v(p, "comic_section_cv_id").isEmpty()) {
			Voice asked = voice(v(p, "comic_section_cv_id"));
			for (Chapter other : s.comic(ch.comic).chapters) {
				if (other.voices.contains(asked)) cv = asked;
			}
			// a voice of another chapter of the work stands for its voice user: that user's track on this chapter
			if (cv != null && !ch.voices.contains(cv)) {
				cv = null;
				for (Voice x : ch.voices) {
					if (cv == null && x.user.equals(asked.user)) cv = x;
				}
			}
			if (cv == null) return fail("该配音不存在");
		}
		List<Page> pages = new ArrayList<>(ch.page_list);
		Collections.sort(pages, new Comparator<Page>() {
			@Override
			public int compare(Page a, Page b) {
				return num(a.page_num, 0) - num(b.page_num, 0);
			}
		});
		List<Object> list = new ArrayList<>();
		for (Page pg : pages) {
			list.add(map("id", pg.id, "page_num", pg.page_num, "comic_imgs", s.abs(pg.img),
					"audio_href", cv == null ? null : s.abs(cv.audio.get(pg.page_num))));
		}
		return ok("成功", map("comic_section_details_list", list));
	}

	private Page page(String id) {
		for (Comic c : s.comics) {
			for (Chapter ch : c.chapters) {
				for (Page pg : ch.page_list) {
					if (pg.id.equals(id)) return pg;
				}
			}
		}
		return null;
	}

	private Map<String, Object> getComicSectionDetailsMessageData(Map<String, String> p) {
		List<Object> list = new ArrayList<>();
		for (Danmaku d : s.danmakus) {
			if (d.page.equals(v(p, "id"))) list.add(map("color", d.color, "content", d.content));
		}
		return ok("成功", map("comic_section_details_message_list", list));
	}

	private Map<String, Object> saveComicSectionDetailsMessage(Map<String, String> p) {
		User u = me(p);
		if (u == null) return LOGIN;
		if (page(v(p, "id")) == null) return fail("该页不存在");
		if (v(p, "content").isEmpty()) return fail("弹幕内容不能为空");
		Danmaku d = new Danmaku();
		d.page = v(p, "id");
		d.user = u.id;
		d.color = v(p, "color").isEmpty() ? "WHITE" : v(p, "color");
		d.content = v(p, "content");
		s.danmakus.add(d);
		return ok("发送成功", null);
	}

	private Voice voice(String id) {
		for (Comic c : s.comics) {
			for (Chapter ch : c.chapters) {
				for (Voice cv : ch.voices) {
					if (cv.id.equals(id)) return cv;
				}
			}
		}
		return null;
	}

	private Map<String, Object> saveComicOrCvLike(Map<String, String> p) {
		User u = me(p);
		if (u == null) return LOGIN;
		String type = v(p, "type"), id = v(p, "id");
		String key = u.id + "|" + type + "|" + id;
		if (type.equals("cv")) {
			Voice cv = voice(id);
			if (cv == null) return fail("该配音不存在");
			if (s.likes.contains(key)) return fail("您已经赞过了");
			cv.like_num++;
		} else {
			Comic c = s.comic(id);
			if (c == null) return fail("作品不存在");
			if (s.likes.contains(key)) return fail("您已经赞过了");
			c.like_num++;
		}
		s.likes.add(key);
		return ok("点赞成功", null);
	}

	private Map<String, Object> saveComicOrBbsCollect(Map<String, String> p) {
		User u = me(p);
		if (u == null) return LOGIN;
		String type = v(p, "type"), id = v(p, "id");
		Comic c = type.equals("bbs") ? null : s.comic(id);
		if (type.equals("bbs") ? s.post(id) == null : c == null) return fail("收藏的内容不存在");
		int i = collected(u.id, type, id);
		if (i >= 0) {
			s.collects.remove(i);
			if (c != null) c.collect_num--;
			return map("status", "1", "desc", "取消收藏成功", "data", map());
		}
		s.collects.add(new String[]{u.id, type, id});
		if (c != null) c.collect_num++;
		return ok("收藏成功", null);
	}

	private int collected(String uid, String type, String id) {
		for (int i = 0; i < s.collects.size(); i++) {
			String[] c = s.collects.get(i);
			if (c[0].equals(uid) && c[1].equals(type) && c[2].equals(id)) return i;
		}
		return -1;
	}

	private Map<String, Object> isComicOrBbsCollect(Map<String, String> p) {
		User u = me(p);
		if (u == null) return LOGIN;
		boolean yes = collected(u.id, v(p, "type"), v(p, "id")) >= 0;
		return ok(yes ? "已收藏" : "未收藏", map("is_collect", yes ? "y" : "n"));
	}

	private Map<String, Object> getComicTagData(Map<String, String> p) {
		List<Object> list = new ArrayList<>();
		for (String tag : "daily".equals(v(p, "type")) ? s.seed.daily_tags : s.seed.comic_tags) {
			list.add(map("tag_name", tag));
		}
		return ok("成功", map("comic_tag_list", list));
	}

	// ---- comic/: publishing ----

	private Map<String, Object> saveComicInfo(Map<String, String> p) {
		User u = me(p);
		if (u == null) return LOGIN;
		String type = v(p, "comic_type");
		if (!type.equals("comic") && !type.equals("daily")) return fail("作品类型错误");
		if (v(p, "comic_name").isEmpty()) return fail("请填写作品名称");
		if (v(p, "comic_intro").length() < 2) return fail("作品简介至少2个字");
		Comic c = new Comic();
		c.id = s.nextId();
		c.comic_type = type;
		c.comic_name = v(p, "comic_name");
		c.comic_header = s.rel(v(p, "comic_header"));
		c.comic_tags = v(p, "comic_tags");
		c.comic_intro = v(p, "comic_intro");
		c.author_name = v(p, "author_name").isEmpty() ? u.user_nick_name : v(p, "author_name");
		c.owner = u.id;
		c.pass_status = "audit";
		c.status = v(p, "status").isEmpty() ? "连载" : v(p, "status");
		c.last_update_time = BcyServer.now();
		for (String key : new String[]{"real_name", "real_tel", "real_email", "real_qq", "real_weixin",
				"is_first_publish_platform", "is_auth_app"}) {
			c.contact.put(key, v(p, key));
		}
		s.comics.add(c);
		return ok("提交成功，请等待审核", map("comic_info_map", details(c, true)));
	}

	private Comic own(User u, String id) {
		Comic c = s.comic(id);
		return c != null && c.owner.equals(u.id) ? c : null;
	}

	private Map<String, Object> updateComicInfo(Map<String, String> p) {
		User u = me(p);
		if (u == null) return LOGIN;
		Comic c = own(u, v(p, "id"));
		if (c == null) return fail("作品不存在或不属于您");
		if (v(p, "comic_intro").length() == 1) return fail("作品简介至少2个字");
		if (!v(p, "status").isEmpty()) c.status = v(p, "status");
		if (!v(p, "comic_header").isEmpty()) c.comic_header = s.rel(v(p, "comic_header"));
		if (!v(p, "comic_intro").isEmpty()) c.comic_intro = v(p, "comic_intro");
		return ok("修改成功", map("comic_info_map", details(c, true)));
	}

	private Map<String, Object> updateComicInfoPassStatus(Map<String, String> p) {
		User u = me(p);
		if (u == null) return LOGIN;
		Comic c = own(u, v(p, "id"));
		if (c == null) return fail("作品不存在或不属于您");
		String status = v(p, "pass_status");
		if (!status.equals("audit") && !status.equals("putOff")) return fail("不能设置为该状态");
		c.pass_status = status;
		return ok(status.equals("audit") ? "已提交审核" : "已下架", null);
	}

	private Map<String, Object> saveComicSection(Map<String, String> p) {
		User u = me(p);
		if (u == null) return LOGIN;
		Comic c = own(u, v(p, "id"));
		if (c == null) return fail("作品不存在或不属于您");
		List<String> imgs = split(v(p, "comic_imgs")), nums = split(v(p, "page_num"));
		if (imgs.isEmpty()) return fail("请上传漫画图片");
		String section = v(p, "section_num");
		for (Chapter ch : c.chapters) {
			if (ch.section_num.equals(section)) return fail("第" + section + "话已存在");
		}
		Chapter ch = new Chapter();
		ch.id = s.nextId();
		ch.comic = c.id;
		ch.section_num = section;
		ch.pass_status = "audit";
		for (int i = 0; i < imgs.size(); i++) {
			Page pg = new Page();
			pg.id = s.nextId();
			pg.page_num = i < nums.size() ? nums.get(i) : String.valueOf(i + 1);
			pg.img = s.rel(imgs.get(i));
			ch.page_list.add(pg);
		}
		c.chapters.add(ch);
		c.last_update_time = BcyServer.now();
		return ok("上传成功，请等待审核", null);
	}

	private Map<String, Object> saveComicSectionCv(Map<String, String> p) {
		User u = me(p);
		if (u == null) return LOGIN;
		Chapter ch = s.chapter(v(p, "comic_section_id"));
		if (ch == null) return fail("章节不存在");
		List<String> audio = split(v(p, "audio_hrefs")), nums = split(v(p, "page_num"));
		if (audio.size() != ch.page_list.size()) return fail("配音数量与页数不符");
		Voice cv = new Voice();
		cv.id = s.nextId();
		cv.user = u.id;
		for (int i = 0; i < audio.size(); i++) {
			cv.audio.put(i < nums.size() ? nums.get(i) : String.valueOf(i + 1), s.rel(audio.get(i)));
		}
		ch.voices.add(cv);
		return ok("配音上传成功", null);
	}

	private Map<String, Object> getMyComic(Map<String, String> p) {
		User u = me(p);
		if (u == null) return LOGIN;
		String type = v(p, "comic_type"), status = v(p, "pass_status");
		List<Comic> list = new ArrayList<>();
		for (int i = s.comics.size() - 1; i >= 0; i--) {
			Comic c = s.comics.get(i);
			if (c.owner.equals(u.id) && c.comic_type.equals(type) && (status.isEmpty() || status.equals(c.pass_status))) {
				list.add(c);
			}
		}
		return ok("成功", map("comic_info_list", page(comicEntities(list, true), p)));
	}

	private Map<String, Object> getOtherComic(Map<String, String> p) {
		String uid = v(p, "user_id");
		List<Comic> list = new ArrayList<>();
		for (Comic c : published(v(p, "comic_type"))) {
			if (c.owner.equals(uid)) list.add(c);
		}
		return ok("成功", map("comic_info_list", page(comicEntities(list, false), p)));
	}

	/** The comics the user recorded voices for, each with the id of the user's latest voice in it. */
	private Map<String, Object> voicedComics(String uid, Map<String, String> p) {
		List<Object> list = new ArrayList<>();
		for (Comic c : s.comics) {
			String last = null;
			for (Chapter ch : c.chapters) {
				for (Voice cv : ch.voices) {
					if (cv.user.equals(uid) && (last == null || num(cv.id, 0) > num(last, 0))) last = cv.id;
				}
			}
			if (last != null) {
				Map<String, Object> e = comicEntity(c, false);
				e.put("comic_section_cv_id", last);
				list.add(e);
			}
		}
		return ok("成功", map("comic_info_list", page(list, p)));
	}

	private Map<String, Object> getMyCv(Map<String, String> p) {
		User u = me(p);
		return u == null ? LOGIN : voicedComics(u.id, p);
	}

	private Map<String, Object> getOtherCv(Map<String, String> p) {
		return voicedComics(v(p, "user_id"), p);
	}

	// ---- discuss/ ----

	private Map<String, Object> getDiscussList(Map<String, String> p) {
		String type = v(p, "type"), id = v(p, "id"), target = v(p, "target_id").isEmpty() ? "0" : v(p, "target_id");
		List<Object> list = new ArrayList<>();
		for (int i = s.comments.size() - 1; i >= 0; i--) {
			Comment c = s.comments.get(i);
			if (!c.article_type.equals(type) || !c.article_id.equals(id) || !c.target_id.equals(target)) continue;
			int replies = 0;
			for (Comment r : s.comments) {
				if (r.target_id.equals(c.id)) replies++;
			}
			User u = s.user(c.user);
			list.add(map("id", c.id, "user_id", u.id, "user_nick_name", u.user_nick_name,
					"user_header", s.abs(u.user_header), "discuss_num", String.valueOf(replies), "content", c.content,
					"create_time", c.create_time));
		}
		return ok("成功", map("discuss_list", page(list, p)));
	}

	private Map<String, Object> saveUserDiscuss(Map<String, String> p) {
		User u = me(p);
		if (u == null) return LOGIN;
		String type = v(p, "article_type"), id = v(p, "article_id");
		String target = v(p, "target_id").isEmpty() ? "0" : v(p, "target_id");
		if (v(p, "content").isEmpty()) return fail("评论内容不能为空");
		Post post = type.equals("bbs") ? s.post(id) : null;
		if (type.equals("bbs") ? post == null : s.comic(id) == null) return fail("评论的内容不存在");
		Comment parent = target.equals("0") ? null : s.comment(target);
		if (!target.equals("0") && (parent == null || !parent.article_id.equals(id))) return fail("回复的评论不存在");
		Comment c = new Comment();
		c.id = s.nextId();
		c.article_type = type;
		c.article_id = id;
		c.target_id = target;
		c.user = u.id;
		c.content = v(p, "content");
		c.imgs = v(p, "imgs");
		c.create_time = BcyServer.now();
		s.comments.add(c);
		if (post != null) {
			notify(post.user, u, post.id);
			if (parent != null && !parent.user.equals(post.user)) notify(parent.user, u, post.id);
		}
		return ok("评论成功", null);
	}

	private void notify(String to, User from, String postId) {
		if (to.equals(from.id)) return;
		Message m = new Message();
		m.id = s.nextId();
		m.user = to;
		m.target_id = postId;
		m.from_user = from.id;
		m.create_time = BcyServer.now();
		s.messages.add(m);
	}

	// ---- bbs/ ----

	private Map<String, Object> saveBbsInfo(Map<String, String> p) {
		User u = me(p);
		if (u == null) return LOGIN;
		if (v(p, "title").isEmpty()) return fail("请填写标题");
		Post post = new Post();
		post.id = s.nextId();
		post.user = u.id;
		post.title = v(p, "title");
		post.content = v(p, "content");
		List<String> imgs = new ArrayList<>();
		for (String img : split(v(p, "imgs"))) imgs.add(s.rel(img));
		post.imgs = String.join(SEP, imgs);
		post.create_time = BcyServer.now();
		s.posts.add(post);
		return ok("发布成功", null);
	}

	private Map<String, Object> getMyBbs(Map<String, String> p) {
		User u = me(p);
		if (u == null) return LOGIN;
		p.put("user_id", u.id);
		return getOtherBbs(p);
	}

	private Map<String, Object> getOtherBbs(Map<String, String> p) {
		String uid = v(p, "user_id");
		List<Post> list = new ArrayList<>();
		for (Post post : postsNewestFirst()) {
			if (post.user.equals(uid)) list.add(post);
		}
		return ok("成功", map("bbs_info_list", page(posts(list), p)));
	}

	private static List<String> ids(String v) {
		List<String> list = new ArrayList<>();
		for (String id : v.split("[,;|$]+")) {
			if (!id.trim().isEmpty()) list.add(id.trim());
		}
		return list;
	}

	private Map<String, Object> delMyBbs(Map<String, String> p) {
		User u = me(p);
		if (u == null) return LOGIN;
		int n = 0;
		for (String id : ids(v(p, "bbs_info_ids"))) {
			Post post = s.post(id);
			if (post != null && post.user.equals(u.id)) {
				s.posts.remove(post);
				n++;
			}
		}
		return n == 0 ? fail("帖子不存在或不属于您") : ok("删除成功", null);
	}

	// ---- message/ ----

	private Map<String, Object> getMyMessageList(Map<String, String> p) {
		User u = me(p);
		if (u == null) return LOGIN;
		List<Object> list = new ArrayList<>();
		for (Notice n : s.seed.system_messages) {
			if (!s.hiddenNotices.contains(u.id + "|" + n.id)) {
				list.add(map("id", n.id, "content", n.content, "create_time", n.create_time));
			}
		}
		return ok("成功", map("message_list", page(list, p)));
	}

	private Map<String, Object> getMyBbsMessageList(Map<String, String> p) {
		User u = me(p);
		if (u == null) return LOGIN;
		List<Object> list = new ArrayList<>();
		for (int i = s.messages.size() - 1; i >= 0; i--) {
			Message m = s.messages.get(i);
			if (!m.user.equals(u.id)) continue;
			User from = s.user(m.from_user);
			list.add(map("id", m.id, "target_id", m.target_id, "from_user_id", from.id,
					"from_user_nick_name", from.user_nick_name, "from_user_hreader", s.abs(from.user_header),
					"create_time", m.create_time));
		}
		return ok("成功", map("message_list", page(list, p)));
	}

	private Map<String, Object> delMyMessage(Map<String, String> p) {
		User u = me(p);
		if (u == null) return LOGIN;
		int n = 0;
		for (String id : ids(v(p, "message_ids"))) {
			for (int i = s.messages.size() - 1; i >= 0; i--) {
				if (s.messages.get(i).id.equals(id) && s.messages.get(i).user.equals(u.id)) {
					s.messages.remove(i);
					n++;
				}
			}
			for (Notice notice : s.seed.system_messages) {
				if (notice.id.equals(id) && s.hiddenNotices.add(u.id + "|" + id)) n++;
			}
		}
		return n == 0 ? fail("消息不存在") : ok("删除成功", null);
	}

	// ---- rank/, theme/ ----

	private Map<String, Object> getRankListById(Map<String, String> p) {
		Rank rank = null;
		for (Rank r : s.seed.ranks) {
			if (r.id.equals(v(p, "id"))) rank = r;
		}
		if (rank == null) return fail("榜单不存在");
		List<Object> list = new ArrayList<>();
		for (String id : rank.members) {
			if ("user".equals(rank.production_type)) {
				if (s.user(id) != null) list.add(userEntity(s.user(id)));
			} else if (s.comic(id) != null && "putOn".equals(s.comic(id).pass_status)) {
				list.add(comicEntity(s.comic(id), false));
			}
		}
		return ok("成功", map("rank_production_list", list));
	}

	private Map<String, Object> getThemeListById(Map<String, String> p) {
		Theme theme = null;
		for (Theme t : s.seed.themes) {
			if (t.id.equals(v(p, "id"))) theme = t;
		}
		if (theme == null) return fail("专题不存在");
		List<Object> list = new ArrayList<>();
		for (String id : theme.comics) {
			if (s.comic(id) != null && "putOn".equals(s.comic(id).pass_status)) list.add(comicEntity(s.comic(id), false));
		}
		return ok("成功", map("theme_production_list", list));
	}

	// ---- search/ ----

	private Map<String, Object> getHotSearch(Map<String, String> p) {
		List<Object> list = new ArrayList<>();
		for (String key : s.seed.hot_search) list.add(map("search_key", key));
		return ok("成功", map("hot_search_list", list));
	}

	private Map<String, Object> getComicListOnSearch(Map<String, String> p) {
		List<Comic> list = new ArrayList<>();
		for (Comic c : published(v(p, "comic_type"))) {
			if (c.comic_name.contains(v(p, "search_key"))) list.add(c);
		}
		return ok("成功", map("comic_info_list", page(comicEntities(list, false), p)));
	}

	private Map<String, Object> getBbsListOnSearch(Map<String, String> p) {
		List<Post> list = new ArrayList<>();
		for (Post post : postsNewestFirst()) {
			if (post.title.contains(v(p, "search_key"))) list.add(post);
		}
		return ok("成功", map("bbs_info_list", page(posts(list), p)));
	}

	private Map<String, Object> getUserInfoListOnSearch(Map<String, String> p) {
		List<Object> list = new ArrayList<>();
		for (User u : s.users) {
			if (u.user_nick_name.contains(v(p, "search_key"))) list.add(userEntity(u));
		}
		return ok("成功", map("user_info_list", page(list, p)));
	}

	// ---- active/ ----

	private Map<String, Object> getActiveInfoList(Map<String, String> p) {
		List<Object> list = new ArrayList<>();
		for (Event e : s.seed.events) {
			list.add(map("active_title", e.active_title, "active_intro", e.active_intro,
					"active_header", s.abs(e.active_header), "link_type", e.link_type, "link_value", s.abs(e.link_value)));
		}
		return ok("成功", map("active_info_list", page(list, p)));
	}

	private Map<String, Object> getMyPrizeList(Map<String, String> p) {
		User u = me(p);
		if (u == null) return LOGIN;
		List<Object> list = new ArrayList<>();
		for (Prize prize : s.seed.prizes) {
			if (prize.user.equals(u.id)) {
				list.add(map("active_title", prize.active_title, "create_time", prize.create_time, "prize", prize.prize));
			}
		}
		return ok("成功", map("user_prize_list", page(list, p)));
	}

	// ---- upload/ ----

	private Map<String, Object> upload(Map<String, String> p, Part file, String defaultExt) {
		if (me(p) == null) return LOGIN;
		if (file == null || file.data.length == 0) return fail("没有收到文件");
		String ext = defaultExt;
		if (file.filename != null && file.filename.matches(".*\\.[A-Za-z0-9]{1,5}")) {
			ext = file.filename.substring(file.filename.lastIndexOf('.')).toLowerCase();
		}
		String name = "up" + s.nextId() + ext;
		BcyServer.save(new File(s.dir, name), file.data);
		return ok("上传成功", map("fullPath", s.abs("files/" + name)));
	}

	// ---- the WeChat sign-in stand-in: /sns/oauth2/access_token and /sns/userinfo ----

	Map<String, Object> wechat(String path, Map<String, String> q) {
		if (path.equals("/sns/oauth2/access_token")) {
			// Any non-empty code is accepted, and appid, secret and grant_type are never read in
			// this stub; WeChat's endpoint requires a valid appid and secret and rejects a code it
			// did not issue.
			String code = v(q, "code");
			if (code.isEmpty()) return map("errcode", 40029, "errmsg", "invalid code");
			// The openid is derived from the code's SHA-1, so sending the same code again yields
			// the same openid and a fresh token each time; WeChat accepts a code only once.
			String openid = "o" + sha1(code).substring(0, 27);
			byte[] b = new byte[24];
			random.nextBytes(b);
			String token = hex(b);
			s.wxTokens.put(token, openid);
			// expires_in reports 7200 seconds, but this class never removes a token from wxTokens,
			// whereas WeChat's access token stops working after that time; the refresh_token built
			// here is not stored, so nothing in this class can accept it back.
			return map("access_token", token, "expires_in", 7200, "refresh_token", hex(b) + "r", "openid", openid,
					"scope", "snsapi_userinfo");
		}
		if (path.equals("/sns/userinfo")) {
			String openid = s.wxTokens.get(v(q, "access_token"));
			if (openid == null || (!v(q, "openid").isEmpty() && !openid.equals(v(q, "openid")))) {
				return map("errcode", 40001, "errmsg", "invalid credential, access_token is invalid or not latest");
			}
			// The profile is derived from the openid alone, with sex fixed at 1, empty province
			// and city and country CN, and the avatar path is made from the openid as well; WeChat
			// instead returns the profile of the account that signed in.
			return map("openid", openid, "nickname", "微信用户" + openid.substring(openid.length() - 4), "sex", 1,
					"province", "", "city", "", "country", "CN",
					"headimgurl", s.abs(s.media("files/wx_" + openid + ".png")), "privilege", new ArrayList<>());
		}
		return map("errcode", 40066, "errmsg", "invalid url");
	}

	private static String sha1(String v) {
		try {
			return hex(MessageDigest.getInstance("SHA-1").digest(v.getBytes(BcyServer.UTF8)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ---- html5/shareComic.jhtml: the page a shared chapter link opens ----

	String sharePage(Map<String, String> q) {
		Chapter ch = s.chapter(v(q, "id"));
		if (ch == null) return "<html><meta charset=\"utf-8\"><body><p>内容不存在</p></body></html>";
		Comic c = s.comic(ch.comic);
		Voice cv = v(q, "comic_section_cv_id").isEmpty() ? null : voice(v(q, "comic_section_cv_id"));
		String title = esc(c.comic_name) + " 第" + esc(ch.section_num) + "话";
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3>");
		for (Page pg : ch.page_list) {
			html.append("<p><img src=\"").append(s.abs(pg.img)).append("\"><br>");
			if (cv != null && cv.audio.get(pg.page_num) != null) {
				html.append("<audio controls src=\"").append(s.abs(cv.audio.get(pg.page_num))).append("\"></audio>");
			}
			html.append("</p>");
		}
		return html.append("</body></html>").toString();
	}

	private static String esc(String v) {
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
