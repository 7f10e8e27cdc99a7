/*
 * Shows another user's profile space, whose user id arrives as the "userId" extra of the launching
 * Intent. On creation it shows a loading dialog and asks UserManager for that user's info. When
 * the info arrives, the callback posts to the main-thread Handler, which then fills the header. It
 * also builds four CheckBox tabs tied to a ViewPager of comic, record, friend and fan pages, and
 * sets up the follow button. The button switches between logged-out, follow and unfollow states,
 * driven by the stored account and the server's friend-check, add and delete calls.
 */
package net.elbenex.bcy.view.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import net.elbenex.bcy.R;
import net.elbenex.bcy.app.AppApplication;
import net.elbenex.bcy.custom.MAlertDialog;
import net.elbenex.bcy.custom.MLoadingDialog;
import net.elbenex.bcy.custom.TextViewW5;
import net.elbenex.bcy.entity.account.Account;
import net.elbenex.bcy.entity.user.UserInfo;
import net.elbenex.bcy.manager.BaseManagerListener;
import net.elbenex.bcy.manager.ManagerListener;
import net.elbenex.bcy.manager.user.UserManager;
import net.elbenex.bcy.tools.BaseTools;
import net.elbenex.bcy.tools.Utils;
import net.elbenex.bcy.view.BaseFragmentActivity;
import net.elbenex.bcy.view.GlideCircleTransform;
import net.elbenex.bcy.view.adapter.MyFragmentPagerAdapter;

/**
 * 用户空间
 */
public class UserActivity extends BaseFragmentActivity {
    private Activity activity;
    private String userId;
    private Account account;
    private UserInfo accountUserInfo;
    private UserInfo userInfo;
    private Button friendBtn;
    private ImageView personalHead;
    /**
     * Created while the Activity is constructed on the main thread, so it is bound to the main
     * Looper; every manager callback posts its view work through it.
     */
    private Handler handler = new Handler();
    private HorizontalScrollView mHorizontalScrollView; // 上方Scroll布局
    private LinearLayout mRadioGroup; // 类别Layout
    private ViewPager mViewPager;  // 滑动界面
    private int mScreenWidth = 0;
    /**
     * Visible width of the tab strip in pixels, used by selectTab to centre the chosen tab: the
     * screen width minus the margin converted from mScrollMarginLeftDpWidth.
     */
    private int mScrollWidth = 0;
    private int mScrollMarginLeftDpWidth = 0;   // 需要减去的上方Scroll布局左右边距宽度
    private int mItemWidth = 0;
    private int mItemDpWidth = 100;
    /**
     * Index of the checked tab; initTabColumn checks this one first and selectTab updates it on
     * every page change.
     */
    private int columnSelectIndex = 0; // 当前被选中位置
    /**
     * Must match both the number of CheckBox children in the tab layout and the number of
     * fragments added in initFragment, because tab i is paired with page i.
     */
    private int mItemCount = 4; // 列表数量

    private ArrayList<Fragment> fragments = new ArrayList<>();

    private MLoadingDialog mLoadingDialog;
    private MAlertDialog alertDialog;

    /**
     * Read by the child fragments in their onCreate; userId is already set then, since the
     * fragments are only created after the user info has loaded.
     */
    public String getSpaceUserId() {
        return userId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init's findViewById calls look up views in
        // it.
        setContentView(R.layout.activity_user);
        activity = this;
        // 获取UserId
        userId = getIntent().getExtras().getString("userId");
        // 提示框
        alertDialog = new MAlertDialog(this);
        // 进度框
        mLoadingDialog = new MLoadingDialog(activity);
        account = AppApplication.getApp().getAccount();

        init();
    }

    /**
     * Looks up the views and computes widths, then starts the load; the loading dialog stays up
     * until a getData callback dismisses it.
     */
    private void init() {
        // 显示加载进度框
        mLoadingDialog.show();
        // 获取View
        personalHead = (ImageView) findViewById(R.id.personal_head);
        friendBtn = (Button) findViewById(R.id.personal_friend);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.personal_horizontalScrollView);
        mRadioGroup = (LinearLayout) findViewById(R.id.personal_radioGroup);
        mViewPager = (ViewPager) findViewById(R.id.personal_viewPager);

        // 计算坐标
        mScreenWidth = BaseTools.getWindowsWidth(this);
        mItemWidth = BaseTools.dip2px(this, mItemDpWidth); // 一个Item宽度
        mScrollWidth = mScreenWidth - BaseTools.dip2px(this, mScrollMarginLeftDpWidth);

        getData();
    }

    // 获取UerInfo
    private void getData() {
        // The callbacks may run off the main thread, so the result is stored and all view work is
        // posted to handler. The order fills the header first, then tabs and pages, then the
        // follow button.
        UserManager manager = UserManager.getManager(this);
        manager.getUserInfoById(userId, new BaseManagerListener() {
            @Override
            public void OnSuccess(String code, String message, Object data) {
                userInfo = (UserInfo) data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                        initInfo();
                        initColumn();
                        initFriendBtn();
                    }
                });
            }

            // On failure only the dialog is dismissed and a toast shown; tabs, pages and the
            // follow button are not set up.
            @Override
            public void OnFailure(String code, String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                        Utils.showToast(activity, "获取数据出错!");
                    }
                });
            }
        });
    }

    /**
     * The sex icon is changed only when the value equals the male label, otherwise the layout's
     * image stays; a null signature falls back to the default string resource.
     */
    private void initInfo() {
        if (userInfo.getUserMap().getUser_sex().equals("男")) {
            ImageView imageView = (ImageView) findViewById(R.id.personal_sex);
            imageView.setImageResource(R.drawable.icon_male);
        }
        TextViewW5 textView = (TextViewW5) findViewById(R.id.personal_name);
        textView.setText(userInfo.getUserMap().getUser_nick_name());
        if (userInfo.getUserMap().getAutograph() != null) {
            textView = (TextViewW5) findViewById(R.id.personal_sign);
            textView.setText(userInfo.getUserMap().getAutograph());
        } else {
            textView = (TextViewW5) findViewById(R.id.personal_sign);
            textView.setText(R.string.user_sign_default);
        }
        // 头像
        Glide.with(this).load(userInfo.getUserMap().getUser_header())
                .transform(new GlideCircleTransform(this))
                .placeholder(R.drawable.personal_head_default)
                .into(personalHead);
        // 设置Title
        setTitle();
    }

    // 设置Title
    private void setTitle() {
        TextView pageTitle = (TextView) findViewById(R.id.page_head_title);
        // The page title is the nickname followed by a fixed suffix.
        pageTitle.setText(userInfo.getUserMap().getUser_nick_name() + "的空间");
    }

    // 设置ViewPage和TabLayout
    private void initColumn() {
        initTabColumn();
        initFragment();
    }

    /**
     * Wires the first mItemCount children of mRadioGroup, which must all be CheckBoxes, and checks
     * the one at columnSelectIndex (0 at start).
     */
    private void initTabColumn() {
        for (int i = 0; i < mItemCount; i++) {
            // 获取点击对象
            final CheckBox mCheckBox = (CheckBox) mRadioGroup.getChildAt(i);
            // 当前位置选中
            if (columnSelectIndex == i) {
                mCheckBox.setChecked(true);
            }
            // 点击事件
            mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks only the tapped box and moves the pager to its index. This direct
                    // update matters when the tapped tab is already the current page, where the
                    // pager sends no page-selected event and selectTab does not run.
                    for (int i = 0; i < mItemCount; i++) {
                        // 绑定ViewPager联动
                        CheckBox mCheckBox = (CheckBox) mRadioGroup.getChildAt(i);
                        if (mCheckBox == v) {
                            mViewPager.setCurrentItem(i);
                            mCheckBox.setChecked(true);
                        } else {
                            mCheckBox.setChecked(false);
                        }
                    }
                }
            });
        }
    }

    // 选中点击
    private void selectTab(int i) {
        // Reached from onPageSelected, so both swipes and tab clicks that change the page end
        // here.
        columnSelectIndex = i;
        View view = mRadioGroup.getChildAt(i);
        int checkWidth = view.getMeasuredWidth();
        int checkLeft = view.getLeft();
        // Puts the tab's centre in the middle of the visible strip: a tab at left 800 px, 200 px
        // wide, with a 1080 px strip gives scrollX = 800 + 100 - 540 = 360.
        int scrollX = checkLeft + checkWidth / 2 - mScrollWidth / 2;
        mHorizontalScrollView.smoothScrollTo(scrollX, 0);
        for (int j = 0; j < mItemCount; j++) {
            CheckBox mCheckBox = (CheckBox) mRadioGroup.getChildAt(j);
            mCheckBox.setChecked(j == i);
        }
    }

    // 设置ViewPage
    private void initFragment() {
        // Clearing first keeps exactly four pages if this runs again; the order comic, record,
        // friends, fans must follow the tab order in the layout.
        fragments.clear();
        fragments.add(new UserComicFragment());
        fragments.add(new UserRecordFragment());
        fragments.add(new UserFriendsFragment());
        fragments.add(new UserFansFragment());
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        // Page changes call selectTab so the tabs follow swipes; the other two callbacks do
        // nothing.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Written on the friend-check callback and read in the posted Runnable; null until a check
     * succeeds.
     */
    Boolean isFriend;

    // 按钮状态
    private void initFriendBtn() {
        // Account and user info are read fresh from the application; both must be present for the
        // server check, otherwise the logged-out state is shown.
        account = AppApplication.getApp().getAccount();
        accountUserInfo = AppApplication.getApp().getUserInfo();
        if (account != null && accountUserInfo != null) {
            checkIsFriend();
        } else {
            setFriendBtnLogout();
        }
    }

    // 未登入，提示关注的话需要登入
    private void setFriendBtnLogout() {
        // Same text as the follow state, but a click only shows a prompt to log in.
        friendBtn.setText("关 注");
        friendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog("登入后才能关注好友！");
            }
        });
    }

    // 查看当前用户是否是自己好友
    private void checkIsFriend() {
        UserManager manager = UserManager.getManager(this);
        // A failed check leaves the button in the follow state.
        ManagerListener listener = new BaseManagerListener() {
            @Override
            public void OnFailure(String code, String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setFriendBtnAdd(); // 出现错误就默认为未关注
                    }
                });
            }

            @Override
            public void OnSuccess(String code, String message, Object data) {
                isFriend = (Boolean) data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFriend) {
                            setFriendBtnDel();
                        } else {
                            setFriendBtnAdd();
                        }
                    }
                });
            }
        };
        // Sends the logged-in user's own id and the shown user's id; a successful reply's data is
        // cast to Boolean.
        manager.isFriend(accountUserInfo.getUserMap().getId(), userId, listener);
    }

    // 已登入但未关注
    private void setFriendBtnAdd() {
        // setOnClickListener replaces the previous listener, so the button always runs the action
        // of its latest state.
        friendBtn.setText("关 注");
        friendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriend();
            }
        });
    }

    // 已关注
    private void setFriendBtnDel() {
        friendBtn.setText("取 关");
        friendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delFriend();
            }
        });
    }

    // 添加好友
    private String addFriendMsg;

    /**
     * Sends the follow request with the current account token and the shown user's id. On success
     * the button switches to unfollow; on failure the server's message is shown and the button
     * stays as it was.
     */
    private void addFriend() {
        mLoadingDialog.show();
        UserManager manager = UserManager.getManager(this);
        ManagerListener listener = new BaseManagerListener() {
            @Override
            public void OnFailure(String code, String message) {
                // Kept in a field so the posted Runnable can show the server's message.
                addFriendMsg = message;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                        showAlertDialog(addFriendMsg);
                    }
                });
            }

            @Override
            public void OnSuccess(String code, String message, Object data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                        showAlertDialog("关注成功！");
                        setFriendBtnDel();
                    }
                });
            }
        };
        // The account is read again here; initFriendBtn only leads here after finding a non-null
        // account.
        manager.addFriend(AppApplication.getApp().getAccount().getToken(), userId, listener);

    }

    // 删除好友
    private void delFriend() {
        // Mirrors addFriend: success confirms and switches back to follow, while failure shows a
        // fixed message and leaves the button unchanged.
        mLoadingDialog.show();
        UserManager manager = UserManager.getManager(this);
        ManagerListener listener = new BaseManagerListener() {
            @Override
            public void OnFailure(String code, String message) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                        showAlertDialog("取关失败，请稍后再试!");
                    }
                });
            }

            @Override
            public void OnSuccess(String code, String message, Object data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                        showAlertDialog("取关成功！");
                        setFriendBtnAdd();
                    }
                });
            }
        };
        manager.delFriend(AppApplication.getApp().getAccount().getToken(), userId, listener);
    }

    /**
     * The one MAlertDialog built in onCreate is reused; each call replaces its text before showing
     * it.
     */
    private void showAlertDialog(String s) {
        alertDialog.setAlertText(s);
        alertDialog.show();
    }
}
