/*
 * Wraps an existing header layout: the constructor looks up its title, back, logo, dropdown and
 * three right-hand views, then attaches click listeners that dispatch type-only Events named by
 * the constants at the bottom. Screens call one of the set...Mode methods to choose which of those
 * views show and which title, icons and labels they carry. Each mode writes only the views it
 * names, so any view a mode leaves alone keeps whatever an earlier mode, or the layout itself,
 * gave it. A listener on one of the HEADER_ types learns only which view was tapped, not which
 * mode was active.
 */
package com.soldebex.phoneclient.ctrl;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldebex.phoneclient.R;

import org.obvazo.event.Event;
import org.obvazo.event.EventDispatcher;

public class CtrlHeader extends EventDispatcher {
	/**
	 * initUI must run before initEvent: the listeners are attached to the views it looks up, and
	 * an id missing from the passed layout leaves a null field that makes initEvent throw a
	 * NullPointerException.
	 */
	public CtrlHeader(RelativeLayout header) {
		this.headerContainer = header;

		initUI();
		initEvent();
	}

	/**
	 * Every child view below is looked up inside this view; setPictureMode and setVisibility also
	 * change it as a whole.
	 */
	protected RelativeLayout headerContainer;
	protected ImageButton ibRight;
	protected TextView tvTitle;
	protected ImageButton ibRightSecondly;

	/**
	 * A text Button rather than an ImageButton, so modes give it a label, text color or background
	 * instead of an image resource.
	 */
	protected Button ibRightThirdly;
	protected ImageView ibBack;
	/**
	 * Shown only by setCreateRecordMode; no mode in this class hides it again.
	 */
	protected ImageView ivHeaderDropdown;
	/**
	 * Its taps dispatch HEADER_BTN_BACK_CLICK. Every mode that shows ibBack also gives it the
	 * button_header_bg background, while modes that hide ibBack never reset that background.
	 */
	protected LinearLayout layout_imgLogo;
	/**
	 * Hidden by setPictureMode and shown again only by setFriendBoardMode.
	 */
	protected ImageView imgLogo;

	/**
	 * Lets callers change the title view directly; whatever they set is replaced by the next mode
	 * or setTitle call that writes the title.
	 */
	public TextView getTvTitle() {
		return tvTitle;
	}

	protected void initUI() {
		// Each lookup is scoped to headerContainer; an id absent from it yields null, and an id
		// bound to a different view type makes the cast throw ClassCastException.
		layout_imgLogo = (LinearLayout) this.headerContainer
				.findViewById(R.id.layout_imgLogo);
		ibBack = (ImageView) this.headerContainer.findViewById(R.id.btnBack);
		tvTitle = (TextView) this.headerContainer
				.findViewById(R.id.headerTitle);
		ivHeaderDropdown = (ImageView) this.headerContainer
				.findViewById(R.id.headerDropdown);
		imgLogo = (ImageView) this.headerContainer.findViewById(R.id.imgLogo);
		ibRightSecondly = (ImageButton) this.headerContainer
				.findViewById(R.id.btnRigthSecondly);
		ibRight = (ImageButton) this.headerContainer
				.findViewById(R.id.btnRight);
		ibRightThirdly = (Button) this.headerContainer
				.findViewById(R.id.btnRightThirdly);
	}

	/**
	 * Each listener builds a plain Event holding only its type and dispatches it from this header.
	 * The back event comes from layout_imgLogo, and ibBack itself gets no listener here. A changed
	 * icon never changes the event type, so the screen decides what a tap means.
	 */
	protected void initEvent() {

		/**
		 * 右边按钮点击
		 */
		ibRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Event event = new Event(HEADER_BTN_RIGHT_CLICK);
				DispatchEvent(event);
			}
		});

		/**
		 * logo,返回按钮
		 */
		layout_imgLogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Event event = new Event(HEADER_BTN_BACK_CLICK);
				DispatchEvent(event);
			}
		});

		ibRightSecondly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Event event = new Event(HEADER_BTN_RIGHT_SECONDLY_CLICK);
				DispatchEvent(event);
			}
		});

		ibRightThirdly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Event event = new Event(HEADER_BTN_RIGHT_THIRDLY_CLICK);
				DispatchEvent(event);
			}
		});
		// Title taps are dispatched as well; once setPictureMode sets the title GONE it receives
		// no taps until setFriendBoardMode shows it again.
		tvTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Event event = new Event(HEADER_BTN_TITLE_CLICK);
				DispatchEvent(event);
			}
		});

	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	/**
	 * The int is a string resource id, not a number to print: setTitle(5) looks up resource 5 and
	 * throws Resources.NotFoundException if no string has that id.
	 */
	public void setTitle(int title) {
		tvTitle.setText(title);
	}

	/**
	 * 首页
	 */
	public void setIndexMode() {
		// layout_imgLogo's background and ibRightThirdly are left untouched, so they keep whatever
		// an earlier mode set.
		ibBack.setVisibility(View.GONE);
		ibRightSecondly.setVisibility(View.GONE);
		tvTitle.setText(R.string.Header_Title_Index);
		ibRight.setVisibility(View.VISIBLE);
		ibRight.setImageResource(R.drawable.btn_header_setting);
	}

	/**
	 * 注册
	 */
	public void setRegMode() {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		ibRightSecondly.setVisibility(View.GONE);
		tvTitle.setText(R.string.Header_Title_Reg);
		ibRight.setVisibility(View.VISIBLE);
		ibRight.setImageResource(R.drawable.btn_header_reg);
	}

	/**
	 * 登录
	 */
	public void setLoginMode() {
		// Hides all three right-hand views, leaving back and title as the only controls this mode
		// shows.
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(R.string.Header_Title_Login);
		ibRight.setVisibility(View.GONE);
		ibRightSecondly.setVisibility(View.GONE);
		ibRightThirdly.setVisibility(View.GONE);
	}

	/**
	 * 设置
	 */
	public void setSettingMode() {
		// Unlike setLoginMode, this leaves ibRightThirdly as it was.
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		ibRight.setVisibility(View.GONE);
		ibRightSecondly.setVisibility(View.GONE);
		tvTitle.setText(R.string.Header_Title_Set);
	}

	/**
	 * 问题与反馈
	 */
	public void setSettingFeedBackMode() {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		ibRight.setVisibility(View.VISIBLE);
		ibRight.setImageResource(R.drawable.btn_header_send);
		tvTitle.setText(R.string.Header_Title_SetFeedBack);
	}

	/**
	 * 密码重置
	 */
	public void setResetPwdMode() {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		// The title is a literal passed to setText(CharSequence), not a string resource as in most
		// other modes.
		tvTitle.setText("密码重置");
		ibRightThirdly.setVisibility(View.GONE);
		ibRight.setVisibility(View.GONE);
		ibRightSecondly.setVisibility(View.GONE);
	}

	/**
	 * 我的
	 */
	public void setMineMode() {
		ibBack.setVisibility(View.GONE);
		ibRightSecondly.setVisibility(View.GONE);
		tvTitle.setText(R.string.Header_Title_Mine);
		ibRight.setVisibility(View.VISIBLE);
		ibRight.setImageResource(R.drawable.btn_header_mine);

	}

	/**
	 * 我的档案查看
	 */
	public void setShowMyProfileMode() {
		// Produces exactly the same header as setEditMyProfileMode, so a right-button tap looks
		// identical in both; the screen has to track which one it set.
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(R.string.Header_Title_My_Profile);
		ibRightSecondly.setVisibility(View.GONE);
		ibRight.setVisibility(View.VISIBLE);
		ibRight.setImageResource(R.drawable.btn_header_ok);
	}

	/**
	 * 我的档案编辑
	 */
	public void setEditMyProfileMode() {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(R.string.Header_Title_My_Profile);
		ibRightSecondly.setVisibility(View.GONE);
		ibRight.setVisibility(View.VISIBLE);
		ibRight.setImageResource(R.drawable.btn_header_ok);
	}

	/**
	 * 板块编辑
	 */
	public void setEditBoardMode() {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(R.string.Header_Title_Edit_Board);
		ibRightSecondly.setVisibility(View.GONE);
		ibRight.setVisibility(View.GONE);
	}

	/**
	 * 首页综合板块查看
	 */
	public void setBoardIndexModeAll(String title, boolean is_all) {
		// Although ibRightThirdly ends hidden, its label and background are still chosen by is_all
		// (true gives "全部" with btn_commit, false gives "精华" with btn_commit_statue), so a later
		// mode that only makes it visible shows that choice.
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(title);
		ibRight.setVisibility(View.VISIBLE);
		ibRightSecondly.setVisibility(View.GONE);
		ibRightThirdly.setVisibility(View.GONE);
		ibRight.setImageResource(R.drawable.btn_header_edit2);
		if (is_all) {
			ibRightThirdly.setText("全部");
			ibRightThirdly
					.setBackgroundResource(R.drawable.btn_commit);
		} else {
			ibRightThirdly.setText("精华");
			ibRightThirdly
					.setBackgroundResource(R.drawable.btn_commit_statue);
		}

	}

	public void setCollectionIndexMode() {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(R.string.Header_Title_Collection_Index);
		ibRightSecondly.setVisibility(View.GONE);
		ibRight.setVisibility(View.GONE);

	}

	/**
	 * 综合板块首页
	 */
	public void setBBSTabMode() {
		// Like setIndexMode, this does not touch layout_imgLogo's background or ibRightThirdly.
		ibBack.setVisibility(View.GONE);
		tvTitle.setText(R.string.Header_Title_BBS_Tab);
		ibRightSecondly.setVisibility(View.GONE);
		ibRight.setImageResource(R.drawable.btn_header_edit2);
		ibRight.setVisibility(View.VISIBLE);
	}

	/**
	 * 关注人首页
	 */
	public void setFollowerMode() {
		// Only this mode and setRecordCalendarMode make ibRightSecondly visible, so only they can
		// produce HEADER_BTN_RIGHT_SECONDLY_CLICK.
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(R.string.Header_Title_Relation);
		ibRight.setVisibility(View.VISIBLE);
		ibRight.setImageResource(R.drawable.header_btn_invite_img);
		ibRightSecondly.setVisibility(View.VISIBLE);
		ibRightSecondly.setImageResource(R.drawable.header_btn_search);
	}

	/**
	 * 关注首页
	 */
	public void setFollowMode() {
		// Same as setFollowerMode except that ibRightSecondly is hidden.
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(R.string.Header_Title_Relation);
		ibRight.setVisibility(View.VISIBLE);
		ibRight.setImageResource(R.drawable.header_btn_invite_img);
		ibRightSecondly.setVisibility(View.GONE);
	}

	/**
	 * 成长记录日历
	 */
	public void setRecordCalendarMode(int resourcesId) {
		// resourcesId must be a string resource id, as in setTitle(int). ibBack and layout_imgLogo
		// are not touched here, nor in setRecordHotMode.
		tvTitle.setText(resourcesId);
		ibRight.setVisibility(View.VISIBLE);
		ibRight.setImageResource(R.drawable.record_header_calendar);
		ibRightSecondly.setVisibility(View.VISIBLE);
		ibRightSecondly.setImageResource(R.drawable.record_header_add);
		ibRightThirdly.setVisibility(View.GONE);
	}

	/**
	 * 成长记录热评
	 */
	public void setRecordHotMode() {
		tvTitle.setText(R.string.Header_Title_Hot_Record);
		ibRight.setVisibility(View.VISIBLE);
		ibRight.setImageResource(R.drawable.record_header_add);
		ibRightSecondly.setVisibility(View.GONE);
		ibRightThirdly.setVisibility(View.GONE);
	}

	/**
	 * 成长记录日记
	 */
	public void setDayRecordMode(String title) {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(title);
		ibRight.setVisibility(View.GONE);
		ibRightSecondly.setVisibility(View.GONE);
		ibRightThirdly.setVisibility(View.GONE);
	}

	/**
	 * 故事热评
	 */
	public void setRecommendMode() {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(R.string.Header_Title_Recommend);
		ibRight.setVisibility(View.GONE);
		ibRightSecondly.setVisibility(View.GONE);
		ibRightThirdly.setVisibility(View.GONE);
	}

	/**
	 * 活动空间
	 */
	public void setActivitySpace() {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(R.string.Header_Title_Activity_Space);
		ibRight.setVisibility(View.GONE);
		ibRightSecondly.setVisibility(View.GONE);
		ibRightThirdly.setVisibility(View.GONE);
	}

	/**
	 * 故事热评
	 */
	public void setRecommendMode(String title) {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(title);
		ibRight.setVisibility(View.GONE);
		ibRightSecondly.setVisibility(View.GONE);
		ibRightThirdly.setVisibility(View.GONE);
	}

	/**
	 * 成长记录创建
	 */
	public void setCreateRecordMode(String title) {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(title);
		// The dropdown shown here is never hidden by another mode in this class.
		ivHeaderDropdown.setVisibility(View.VISIBLE);
		ibRight.setVisibility(View.GONE);
		ibRightSecondly.setVisibility(View.GONE);
		// ibRightThirdly is made visible without setting its text or color, so it shows whatever
		// an earlier mode gave it.
		ibRightThirdly.setVisibility(View.VISIBLE);
	}

	/**
	 * 成长记录阅读
	 */
	public void setReadRecordMode(String title) {
		// Of the right-hand views only ibRight is changed; ibRightSecondly and ibRightThirdly keep
		// their previous state.
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(title);
		ibRight.setVisibility(View.GONE);
	}

	/**
	 * 发表成长随记，回评成长随记
	 */
	public void setPostReplyNoteMode() {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(R.string.Header_Title_Action);
		ibRight.setVisibility(View.GONE);
		ibRightSecondly.setVisibility(View.GONE);
		ibRightThirdly.setVisibility(View.GONE);
	}

	/**
	 * 我的收藏
	 */
	public void setMyFavoriteMode() {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(R.string.Header_Title_Favorite);
		ibRight.setVisibility(View.GONE);
		ibRightSecondly.setVisibility(View.GONE);
		ibRightThirdly.setVisibility(View.GONE);
	}

	/**
	 * 帖子查看
	 */
	public void setNoteViewMode(String forum_name) {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(forum_name);
		ibRight.setVisibility(View.VISIBLE);
		ibRight.setImageResource(R.drawable.header_btn_right_bg);
		ibRightSecondly.setVisibility(View.GONE);
		ibRightThirdly.setVisibility(View.GONE);
	}

	/**
	 * 搜索添加朋友
	 */
	public void setSearchMode() {
		// ibRightSecondly is left as it was, so coming from setFollowerMode keeps its search icon
		// visible.
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(R.string.Header_Title_Search_Friend);
		ibRight.setVisibility(View.VISIBLE);
		ibRight.setImageResource(R.drawable.header_btn_invite_img);
	}

	/**
	 * 邀请朋友
	 */
	public void setInviteMode() {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(R.string.Header_Title_Invite_Friend);
		ibRight.setVisibility(View.GONE);
	}

	/**
	 * 我的板块
	 */
	public void setBoardMode() {
		// Like setHotThreadMode, this hides ibBack but leaves layout_imgLogo's background as an
		// earlier mode set it.
		ibBack.setVisibility(View.GONE);
		tvTitle.setText(R.string.Header_Title_My_Board);
		ibRightSecondly.setVisibility(View.GONE);
		ibRight.setVisibility(View.VISIBLE);
		ibRight.setImageResource(R.drawable.board_icon);
		ibRightThirdly.setVisibility(View.GONE);
	}

	/**
	 * 热门帖子
	 */
	public void setHotThreadMode() {
		ibBack.setVisibility(View.GONE);
		tvTitle.setText(R.string.Header_Title_Hot_Thread);
		ibRightSecondly.setVisibility(View.GONE);
		ibRight.setVisibility(View.VISIBLE);
		ibRight.setImageResource(R.drawable.btn_header_edit2);
		ibRightThirdly.setVisibility(View.GONE);
	}

	/**
	 * 发表帖子
	 */
	public void setNewThreadMode() {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(R.string.Header_Title_New_Thread);
		ibRight.setVisibility(View.GONE);
		ibRightSecondly.setVisibility(View.GONE);
		ibRightThirdly.setVisibility(View.VISIBLE);
		// rgb(255, 255, 255) is opaque white (0xFFFFFFFF); no mode resets this color, so later
		// modes that show this button keep it white.
		ibRightThirdly.setTextColor(Color.rgb(255, 255, 255));
	}

	/**
	 * 回复帖子
	 */
	public void setReplyThreadMode() {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(R.string.Header_Title_Reply_Thread);
		ibRight.setVisibility(View.GONE);
		ibRightSecondly.setVisibility(View.GONE);
		ibRightThirdly.setVisibility(View.VISIBLE);
		ibRightThirdly.setTextColor(Color.rgb(255, 255, 255));
	}

	/**
	 * 帖子详情
	 */
	public void setBBSDetailMode(String title, int iscollect) {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(title);
		ibRight.setVisibility(View.GONE);

		// iscollect 0 picks the unfavorite icon; any other value, such as 1 or -1, picks the
		// favorited one, and ibRight ends visible because of the setVisibility call that follows.
		if (iscollect == 0) {
			ibRight.setImageResource(R.drawable.icon_unfavorite);
		} else {
			ibRight.setImageResource(R.drawable.icon_favorited);
		}
		ibRight.setVisibility(View.VISIBLE);
		ibRightSecondly.setVisibility(View.GONE);
		ibRightThirdly.setVisibility(View.GONE);
	}

	public void setNotificationMode() {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(R.string.Header_Title_Notification);
		ibRight.setVisibility(View.GONE);
		ibRightSecondly.setVisibility(View.GONE);
		ibRightThirdly.setVisibility(View.GONE);

	}

	public void setFriendIndexMode() {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		// The title is cleared rather than set, so the header shows no title text in this mode.
		tvTitle.setText("");
		ibRight.setVisibility(View.VISIBLE);
		ibRight.setImageResource(R.drawable.btn_header_send_message);
		ibRightSecondly.setVisibility(View.GONE);
		ibRightThirdly.setVisibility(View.GONE);

	}

	public void setLoginBindMode() {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(R.string.Header_Title_Third_Login);
		ibRight.setVisibility(View.GONE);
		ibRightSecondly.setVisibility(View.GONE);
		ibRightThirdly.setVisibility(View.GONE);

	}

	public void setAuthMode() {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(R.string.Header_Title_Login_Authorization);
		ibRightThirdly.setVisibility(View.GONE);
		ibRight.setVisibility(View.GONE);
		ibRightSecondly.setVisibility(View.GONE);
	}

	public void setMetalMode() {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(R.string.Header_Title_Cross_Wall);
		ibRightThirdly.setVisibility(View.GONE);
		ibRight.setVisibility(View.GONE);
		ibRightSecondly.setVisibility(View.GONE);
	}

	public void setRecommendAppMode() {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(R.string.Header_Title_Recommends_App);
		ibRightThirdly.setVisibility(View.GONE);
		ibRight.setVisibility(View.GONE);
		ibRightSecondly.setVisibility(View.GONE);
	}

	public void setBindAccountMode() {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(R.string.Header_Title_Share_Account_Bound);
		ibRightThirdly.setVisibility(View.GONE);
		ibRight.setVisibility(View.GONE);
		ibRightSecondly.setVisibility(View.GONE);
	}

	public void setRecommendDetailMode(String title) {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(title);
		ibRightThirdly.setVisibility(View.GONE);
		ibRight.setVisibility(View.GONE);
		ibRightSecondly.setVisibility(View.GONE);
	}

	public void setNewActivityMode() {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(R.string.Header_Title_Activity);
		ibRightThirdly.setVisibility(View.GONE);
		ibRight.setVisibility(View.GONE);
		ibRightSecondly.setVisibility(View.GONE);
	}

	public void setRecommendSearchMode(String title) {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(title);
		ibRightThirdly.setVisibility(View.GONE);
		ibRightSecondly.setVisibility(View.GONE);
		ibRight.setVisibility(View.GONE);
	}

	/**
	 * ibRight is not touched here, so it keeps the visibility and icon of the previous mode.
	 */
	public void setProtocolMode() {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(R.string.Header_title_Protocol);
		ibRightSecondly.setVisibility(View.GONE);
		ibRightThirdly.setVisibility(View.GONE);
	}

	public void setNearByMode() {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(R.string.Header_Title_Nearby_Activities);
		ibRightThirdly.setVisibility(View.GONE);
		ibRight.setVisibility(View.GONE);
		ibRightSecondly.setVisibility(View.GONE);
	}

	/**
	 * bg_color is a color int, not a resource id. It replaces the container's background, and no
	 * other mode resets it, so later modes keep this color and also keep the title and logo hidden
	 * until setFriendBoardMode runs.
	 */
	public void setPictureMode(int bg_color) {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setVisibility(View.GONE);
		imgLogo.setVisibility(View.GONE);
		ibRight.setVisibility(View.VISIBLE);
		ibRight.setImageResource(R.drawable.btn_delete);
		this.headerContainer.setBackgroundColor(bg_color);
		ibRightSecondly.setVisibility(View.GONE);
		ibRightThirdly.setVisibility(View.GONE);

	}

	/**
	 * 动态显示和隐藏标题栏
	 * 
	 * @param visibility
	 */
	public void setVisibility(int visibility) {
		// Takes View.VISIBLE, INVISIBLE or GONE and applies it to the whole header, so every
		// button inside disappears or returns together while each keeps its own visibility
		// setting.
		headerContainer.setVisibility(visibility);
	}

	public void setFriendBoardMode(String title) {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		// The only mode that makes the title and logo visible again after setPictureMode hid them.
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(title);
		imgLogo.setVisibility(View.VISIBLE);
		ibRight.setVisibility(View.GONE);
		ibRightSecondly.setVisibility(View.GONE);
		ibRightThirdly.setVisibility(View.GONE);

	}

	public void setOtherRecommandMode(String title) {
		ibBack.setVisibility(View.VISIBLE);
		layout_imgLogo.setBackgroundResource(R.drawable.button_header_bg);
		tvTitle.setText(title);
		ibRightThirdly.setVisibility(View.GONE);
		ibRight.setVisibility(View.GONE);
		ibRightSecondly.setVisibility(View.GONE);
	}

	/**
	 * Event types dispatched by the listeners set up in initEvent, one per tapped view; the five
	 * values are distinct, so a type identifies exactly one view.
	 */
	public static final String HEADER_BTN_RIGHT_CLICK = "header_btn_right_click";
	public static final String HEADER_BTN_RIGHT_SECONDLY_CLICK = "header_btn_right_second_click";
	public static final String HEADER_BTN_RIGHT_THIRDLY_CLICK = "header_btn_right_third_click";
	public static final String HEADER_BTN_BACK_CLICK = "header_btn_back_click";
	public static final String HEADER_BTN_TITLE_CLICK = "header_btn_title_click";
}
