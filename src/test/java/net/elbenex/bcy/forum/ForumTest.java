package net.elbenex.bcy.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import cn.finalteam.galleryfinal.PhotoPickActivity;

import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import net.elbenex.bcy.AppTestCase;
import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.entity.comment.Comment;
import net.elbenex.bcy.entity.comment.CommentList;
import net.elbenex.bcy.entity.forum.Post;
import net.elbenex.bcy.entity.forum.PostList;
import net.elbenex.bcy.manager.account.AccountManager;
import net.elbenex.bcy.manager.collect.CollectManager;
import net.elbenex.bcy.manager.comment.CommentManager;
import net.elbenex.bcy.manager.publish.PublishManager;
import net.elbenex.bcy.manager.user.UserManager;
import net.elbenex.bcy.view.Forum.PostActivity;
import net.elbenex.bcy.view.Forum.PostFloorActivity;
import net.elbenex.bcy.view.Forum.PostReplyActivity;
import net.elbenex.bcy.view.account.LoginActivity;
import net.elbenex.bcy.view.favorite.FavoritePostFragment;
import net.elbenex.bcy.view.image.ImageSelectActivity;
import net.elbenex.bcy.view.main.MainForumFragment;
import net.elbenex.bcy.view.message.MessagePostFragment;
import net.elbenex.bcy.view.personal.PersonalPostFragment;
import net.elbenex.bcy.view.publish.PublishPostActivity;
import net.elbenex.bcy.view.search.SearchPostFragment;
import net.elbenex.bcy.view.search.SearchResultActivity;
import net.elbenex.bcy.view.user.UserActivity;
import net.elbenex.bcy.view.user.UserPostFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The forum screens and my posts, which nothing in the app opens, each started directly. */
public class ForumTest extends AppTestCase {

	private static final Random RANDOM = new Random();

	/** The feed shows 5 posts, the newest first; load-more appends the next page; a pull reloads page 1; a tap opens the post. */
	@Test
	public void feedPagesRefreshesAndOpens() throws Exception {
		newLoggedInUser();
		String tag = "feed" + RANDOM.nextInt(100000) + "-";
		for (int i = 1; i <= 6; i++) {
			publish(tag + i, "c", null);
		}
		MainForumFragment feed = host(new MainForumFragment());
		RecyclerView list = recycler(feed.getView());
		RecyclerArrayAdapter<Post> adapter = adapter(list);
		waitFor(() -> adapter.getAllData().size() == 5);
		assertEquals(tag + 6, adapter.getAllData().get(0).getTitle());
		assertEquals(tag + 2, adapter.getAllData().get(4).getTitle());

		list.scrollToPosition(adapter.getItemCount() - 1);
		waitFor(() -> adapter.getAllData().size() > 5);
		assertEquals(tag + 1, adapter.getAllData().get(5).getTitle());

		publish(tag + 7, "c", null);
		list.scrollToPosition(0);
		waitFor(() -> !list.canScrollVertically(-1));
		pull(feed.getView());
		waitFor(() -> adapter.getAllData().size() == 5 && adapter.getAllData().get(0).getTitle().equals(tag + 7));

		row(list, tag + 7).performClick();
		Intent open = nextStarted(feed.getActivity());
		assertEquals(PostActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(tag + 7, ((Post) open.getSerializableExtra("postData")).getTitle());
	}

	/** A post shows author, title, content, three of the four images, and the floors 10 at a time; a floor opens PostFloorActivity. */
	@Test
	public void postShowsImagesAndPagedFloors() throws Exception {
		String title = "图" + RANDOM.nextInt(100000);
		newLoggedInUser();
		List<File> images = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			images.add(picture(300, 300));
		}
		publish(title, "四张图", images);
		for (int i = 1; i <= 11; i++) {
			reply(myPost(title).getId(), "0", "楼" + i);
		}
		Post post = myPost(title);
		assertEquals(4, post.getImgUrls().size());

		PostActivity page = start(PostActivity.class, new Intent().putExtra("postData", post));
		assertEquals(title, text(page, R.id.page_head_title));
		assertEquals(title, text(page, R.id.item_post_title));
		assertEquals("四张图", text(page, R.id.item_post_content));
		assertEquals(AppApplication.getApp().getUserInfo().getUserMap().getUser_nick_name(), text(page, R.id.item_user_name));
		assertEquals("11", text(page, R.id.item_comment_num));
		int[] imgs = {R.id.item_post_img_1, R.id.item_post_img_2, R.id.item_post_img_3};
		for (int id : imgs) {
			assertEquals(View.VISIBLE, page.findViewById(id).getVisibility());
		}

		RecyclerView list = recycler(page.findViewById(R.id.recyclerView));
		RecyclerArrayAdapter<Comment> adapter = adapter(list);
		waitFor(() -> adapter.getAllData().size() == 10);
		assertEquals("楼11", adapter.getAllData().get(0).getContent());
		list.scrollToPosition(adapter.getItemCount() - 1);
		waitFor(() -> adapter.getAllData().size() == 11);
		assertEquals("楼1", adapter.getAllData().get(10).getContent());

		list.scrollToPosition(0);
		row(list, "楼11").performClick();
		Intent floor = nextStarted(page);
		assertEquals(PostFloorActivity.class.getName(), floor.getComponent().getClassName());
		assertEquals("楼11", ((Comment) floor.getSerializableExtra("commentData")).getContent());
		assertEquals(post.getId(), ((Post) floor.getSerializableExtra("postData")).getId());
	}

	/** Logged out the post's reply bar asks to log in; blank text is refused; a reply is saved and shows after a pull. */
	@Test
	public void replyToPost() throws Exception {
		Post post = freshPost();
		AccountManager.getManager(RuntimeEnvironment.getApplication()).logout();
		PostActivity page = start(PostActivity.class, new Intent().putExtra("postData", post));
		EditText edit = page.findViewById(R.id.page_comment_edit);
		edit.setText("先登入");
		page.findViewById(R.id.page_comment_submit).performClick();
		waitDialog("登入后才能吐槽，是否登入？").findViewById(R.id.dialog_yes).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(page).getComponent().getClassName());

		newLoggedInUser();
		edit.setText("   ");
		page.findViewById(R.id.page_comment_submit).performClick();
		closeDialog("请输入吐槽内容！");

		String words = "吐槽" + RANDOM.nextInt(100000);
		edit.setText(" " + words + " ");
		page.findViewById(R.id.page_comment_submit).performClick();
		closeDialog("吐槽成功！");
		assertEquals("", edit.getText().toString());
		assertEquals(words, floors(post.getId(), "0").get(0).getContent());

		RecyclerView list = recycler(page.findViewById(R.id.recyclerView));
		assertFalse(hasText(list, words));
		pull(page.findViewById(R.id.recyclerView));
		waitFor(() -> hasText(list, words));
	}

	/** Logged out collecting a post asks to log in; logged in the server's word is shown, and a second tap takes it back. */
	@Test
	public void collectPost() {
		Post post = freshPost();
		AccountManager.getManager(RuntimeEnvironment.getApplication()).logout();
		PostActivity page = start(PostActivity.class, new Intent().putExtra("postData", post));
		clickText(page, "收藏");
		waitDialog("登入后才能收藏，现在就登入?").findViewById(R.id.dialog_no).performClick();
		assertNull(shadowOf(page).getNextStartedActivity());

		newLoggedInUser();
		clickText(page, "收藏");
		closeDialog("收藏成功");
		clickText(page, "收藏");
		closeDialog("取消收藏成功");
	}

	/** A floor shows its author and text and its replies; a reply there is saved under that floor. */
	@Test
	public void floorAndReplies() throws Exception {
		Post post = freshPost();
		reply(post.getId(), "0", "一楼");
		reply(post.getId(), floors(post.getId(), "0").get(0).getId(), "楼中楼");
		Comment floor = floors(post.getId(), "0").get(0);

		PostFloorActivity page = start(PostFloorActivity.class,
				new Intent().putExtra("postData", post).putExtra("commentData", floor));
		assertEquals("一楼", text(page, R.id.page_head_title));
		assertEquals("一楼", text(page, R.id.item_comment_text));
		assertEquals("1", text(page, R.id.item_comment_num));
		assertEquals(AppApplication.getApp().getUserInfo().getUserMap().getUser_nick_name(), text(page, R.id.item_user_name));
		RecyclerView list = recycler(page.findViewById(R.id.recyclerView));
		waitFor(() -> hasText(list, "楼中楼"));

		EditText edit = page.findViewById(R.id.page_comment_edit);
		page.findViewById(R.id.page_comment_submit).performClick();
		closeDialog("请输入吐槽内容！");
		String words = "回复" + RANDOM.nextInt(100000);
		edit.setText(words);
		page.findViewById(R.id.page_comment_submit).performClick();
		closeDialog("吐槽成功！");
		assertEquals(words, floors(post.getId(), floor.getId()).get(0).getContent());
		assertEquals(1, floors(post.getId(), "0").size());
		pull(page.findViewById(R.id.recyclerView));
		waitFor(() -> hasText(list, words));
	}

	/** Publishing a post (images from the picker): title and content are required; picked images can be viewed and deleted; one is cropped, uploaded, and the post shows in the feed. */
	@Test
	public void publishPostWithPickedImage() throws Exception {
		newLoggedInUser();
		picture(900, 700);
		PublishPostActivity page = start(PublishPostActivity.class, null);
		clickText(page, "发布");
		closeDialog("请输入标题！");
		String title = "标题" + RANDOM.nextInt(100000);
		((EditText) page.findViewById(R.id.et_post_title)).setText(title);
		clickText(page, "发布");
		closeDialog("请输入内容！");
		((EditText) page.findViewById(R.id.et_post_text)).setText("正文");

		File first = pickImage(page);
		pickImage(page);
		ViewGroup row = (ViewGroup) ((ViewGroup) page.findViewById(R.id.image_container)).getChildAt(0);
		assertEquals(3, row.getChildCount());
		((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
		Intent view = nextStarted(page);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(first.getAbsolutePath(), view.getData().getPath());
		((ViewGroup) row.getChildAt(0)).getChildAt(1).performClick();
		assertFalse(first.exists());
		row = (ViewGroup) ((ViewGroup) page.findViewById(R.id.image_container)).getChildAt(0);
		assertEquals(2, row.getChildCount());

		clickText(page, "发布");
		closeDialog("上传成功");
		assertTrue(page.isFinishing());
		Post post = myPost(title);
		assertEquals("正文", post.getContent());
		assertEquals(1, post.getImgUrls().size());
		BufferedImage uploaded = ImageIO.read(new URL(post.getImgUrls().get(0)));
		assertEquals(600, uploaded.getWidth());
		assertEquals(900, uploaded.getHeight());

		MainForumFragment feed = host(new MainForumFragment());
		waitFor(() -> hasText(feed.getView(), title));
	}

	/** Taps the add slot, picks the newest picture through the image picker and hands the result back; returns the picked file. */
	private static File pickImage(PublishPostActivity page) {
		page.findViewById(R.id.add).performClick();
		IntentForResult select = waitFor(() -> shadowOf(page).getNextStartedActivityForResult());
		assertEquals(ImageSelectActivity.class.getName(), select.intent.getComponent().getClassName());
		assertEquals(500, select.requestCode);
		ImageSelectActivity selector = start(ImageSelectActivity.class, select.intent);
		selector.findViewById(R.id.image_from_phone).performClick();
		PhotoPickActivity picker = start(PhotoPickActivity.class, nextStarted(selector));
		GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(400, shadowOf(selector).getResultCode());
		shadowOf(page).receiveResult(select.intent, 400, shadowOf(selector).getResultIntent());
		return (File) shadowOf(selector).getResultIntent().getSerializableExtra("imageFile");
	}

	/** The reply composer shows its layout. */
	@Test
	public void replyComposerOpens() {
		PostReplyActivity page = start(PostReplyActivity.class, null);
		assertTrue(hasText(page.getWindow().getDecorView(), "回复"));
		assertNotNull(find(page.getWindow().getDecorView(), EditText.class));
	}

	/** The post tabs: my posts, a user's posts, collected posts, post messages and matching posts, each opening the post. */
	@Test
	public void postTabsOfOtherPages() {
		String title = "帖子" + RANDOM.nextInt(1000000);
		String authorTel = newLoggedInUser();
		String authorId = AppApplication.getApp().getUserInfo().getUserMap().getId();
		publish(title, "内容", null);
		Post post = myPost(title);
		opensPost(host(new PersonalPostFragment()).getView(), title);

		newLoggedInUser();
		String reader = AppApplication.getApp().getUserInfo().getUserMap().getUser_nick_name();
		reply(post.getId(), "0", "来了");
		Reply collect = new Reply();
		CollectManager.getManager(RuntimeEnvironment.getApplication()).doCollect(token(), "bbs", post.getId(), collect);
		collect.get();
		opensPost(host(new FavoritePostFragment()).getView(), title);

		UserActivity user = start(UserActivity.class, new Intent().putExtra("userId", authorId));
		opensPost(host(user, new UserPostFragment()).getView(), title);
		SearchResultActivity search = start(SearchResultActivity.class, new Intent().putExtra("searchKey", title));
		View found = host(search, new SearchPostFragment()).getView();
		opensPost(found, title);
		assertEquals(1, adapter(recycler(found)).getAllData().size());

		logIn(authorTel, "123456");
		View messages = host(new MessagePostFragment()).getView();
		waitFor(() -> hasText(messages, reader));
	}

	/** On the feed, a post and a floor, a pull answered before a load-more sent ahead of it ends with page 1 then page 2, each once. */
	@Test
	public void pullDuringLoadMoreKeepsPagesInOrder() throws Exception {
		List<View> lists = pagedLists();
		int[] sizes = {10, 1, 1};
		for (int i = 0; i < sizes.length; i++) {
			List<?> items = pullDuringLoadMore(lists.get(i));
			assertEquals(sizes[i], items.size());
			assertEquals(sizes[i], new HashSet<>(items).size());
		}
	}

	/** On the feed, a post and a floor, a pull with the server out of reach stops the spinner and shows the error footer. */
	@Test
	public void failedPullShowsError() throws Exception {
		for (View list : pagedLists()) {
			failedPull(list);
		}
	}

	// ---- helpers ----

	/** The feed (of at least 10 posts), a post with one floor and that floor with one reply, each showing page 1. */
	private static List<View> pagedLists() {
		newLoggedInUser();
		for (int i = 0; i < 10; i++) {
			publish("页" + i, "c", null);
		}
		Post post = freshPost();
		reply(post.getId(), "0", "一楼");
		Comment floor = floors(post.getId(), "0").get(0);
		reply(post.getId(), floor.getId(), "楼中楼");
		List<View> lists = new ArrayList<>();
		lists.add(host(new MainForumFragment()).getView());
		lists.add(start(PostActivity.class, new Intent().putExtra("postData", post)).findViewById(R.id.recyclerView));
		lists.add(start(PostFloorActivity.class, new Intent().putExtra("postData", post).putExtra("commentData", floor))
				.findViewById(R.id.recyclerView));
		for (View list : lists) {
			waitFor(() -> !adapter(recycler(list)).getAllData().isEmpty());
		}
		return lists;
	}

	/** Waits for the post in the list, taps it and checks that PostActivity is opened with it. */
	private static void opensPost(View page, String title) {
		row(recycler(page), title).performClick();
		Intent open = nextStarted((Activity) page.getContext());
		assertEquals(PostActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(title, ((Post) open.getSerializableExtra("postData")).getTitle());
	}

	private static <F extends Fragment> F host(F fragment) {
		return host(Robolectric.buildActivity(FragmentActivity.class).setup().get(), fragment);
	}

	private static <F extends Fragment> F host(FragmentActivity activity, F fragment) {
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	@SuppressWarnings("unchecked")
	private static <T> RecyclerArrayAdapter<T> adapter(RecyclerView list) {
		return (RecyclerArrayAdapter<T>) list.getAdapter();
	}

	/** A picture on external storage, where the picker looks. */
	private static File picture(int width, int height) throws Exception {
		return photo("DCIM", "post_" + RANDOM.nextInt(1000000) + ".png", width, height);
	}

	/** A new user, registered and logged in through the app's managers. Returns the phone. */
	private static String newLoggedInUser() {
		String tel = newUser();
		logIn(tel, "123456");
		return tel;
	}

	/** Saves a post as PublishPostActivity does. */
	private static void publish(String title, String content, List<File> images) {
		Reply r = new Reply();
		PublishManager.getManager(RuntimeEnvironment.getApplication()).uploadPost(token(), title, content, images, r);
		r.get();
	}

	/** My post with this title, as the app lists my posts. */
	private static Post myPost(String title) {
		Reply r = new Reply();
		UserManager.getManager(RuntimeEnvironment.getApplication()).getMyBbs(token(), r);
		for (Post p : ((PostList) r.get()).getBbs_info_list()) {
			if (p.getTitle().equals(title)) {
				return p;
			}
		}
		throw new AssertionError("no post " + title);
	}

	/** A new user's new post, without images. */
	private static Post freshPost() {
		newLoggedInUser();
		String title = "贴" + RANDOM.nextInt(1000000);
		publish(title, "内容", null);
		return myPost(title);
	}

	/** Replies as the comment bars do: on the post (target "0") or on a floor. */
	private static void reply(String postId, String target, String content) {
		Reply r = new Reply();
		CommentManager.getManager(RuntimeEnvironment.getApplication())
				.submitPostFloorComment(token(), postId, target, content, r);
		r.get();
	}

	/** The first page of floors of a post (target "0") or of replies to a floor. */
	private static List<Comment> floors(String postId, String target) {
		Reply r = new Reply();
		CommentManager.getManager(RuntimeEnvironment.getApplication()).getPostFloorCommentList(postId, target, "1", r);
		return ((CommentList) r.get()).getDiscuss_list();
	}
}
