/*
 * Event handed to the callbacks registered through getAPIManager, named by one of the string
 * constants below. Its public fields carry the outcome: data holds the parsed result of type T,
 * and rawString holds the response text, which ResetPasswordActivity parses again with Gson into a
 * narrower type. exception, errorMsg and errorCode hold failure details. A caller picks a constant
 * when registering, and its callback then receives an event of that name.
 */
package com.soldebex.phoneclient.api;

import org.obvazo.event.Event;

public class APIManagerEvent<T> extends Event {

	/**
	 * In the callbacks shown, this is an APIResult whose getData() yields the string or map the
	 * server returned.
	 */
	public T data;
	/**
	 * Kept so a handler can deserialize again with a different TypeToken, as the login handlers do
	 * to get a LoginData.
	 */
	public String rawString;
	/**
	 * This class never assigns these fields. An event built only by the constructor has exception,
	 * errorMsg, data and rawString null and errorCode 0.
	 */
	public Exception exception;
	public String errorMsg;
	public int errorCode;

	/**
	 * Regist complete
	 */
	public static final String REG_COMPLETE = "reg_complete";

	/**
	 * request complete
	 */
	public static final String REQUEST_COMPLETE = "request_complete";
	
	/**
	 * login complete
	 */
	public static final String LOGIN_COMPLETE = "login_complete";
		
	/**
	 * get selfinfo complete
	 */
	public static final String GET_SELFINFO_COMPLETE = "get_selfinfo_complete";
	
	/**
	 * send person info complete
	 */
	public static final String SEND_PERSON_INFO_COMPLETE = "send_person_info_complete";
	
	/**
	 * Get person info complete
	 */
	public static final String GET_PERSON_INFO_COMPLETE = "get_person_info_complete";
	
	/**
	 * send homebg image complete
	 */
	public static final String SEND_HOME_BIG_IMAGE_COMPLETE = "send_home_big_image_complete";
	
	/**
	 * 个人信息发布图片complete
	 */
	public static final String SEND_PERSON_PIC_COMPLETE = "send_person_pic_complete";
	
	/**
	 * 个人信息删除图片complete
	 */
	public static final String DELETE_PIC_COMPLETE = "delete_pic_complete";
	
	/**
	 * 删除图片complete
	 */
	public static final String DELETE_IMAGE_COMPLETE = "delete_image_complete";

	/**
	 * 个人信息发布头像complete
	 */
	public static final String SEND_AVATAR_COMPLETE = "send_avatar_complete";

	/**
	 * Like most entries, the value is the constant's name in lowercase. A callback registered
	 * under CHECK_VERSION_COMPLETE receives events carrying exactly this string.
	 */
	public static final String CHECK_VERSION_COMPLETE = "check_version_complete";

	/**
	 * 关注消息complete
	 */
	public static final String FOLLOW_COMPLETE = "follow_complete";

	/**
	 * 粉丝消息complete
	 */
	public static final String FOLLOWER_COMPLETE = "follower_complete";

	/**
	 * 关注与粉丝之间 切换 complete
	 */
	public static final String FOLLOW_ACTION_COMPLETE = "follow_action_complete";

	/**
	 * 拉回关注列表complete
	 */
	public static final String PULL_BACK_ACTION_COMPLETE = "pull_back_action_complete";

	/**
	 * 推荐列表complete
	 */
	public static final String GET_RECOMMEND_LIST_COMPLETE = "get_recommend_list_complete";

	/**
	 * The value must stay distinct from every other constant's value. Two constants with the same
	 * string could not be told apart by event name.
	 */
	public static final String GET_NOTIFICATION_COMPLETE = "get_notification_complete";
	
	/**
	 * Differs from GET_NOTIFICATION_COMPLETE only by the single_ part, so the two names still lead
	 * to different callbacks.
	 */
	public static final String GET_SINGLE_NOTIFICATION_COMPLETE = "get_single_notification_complete";
	
	/**
	 * Pairs in form with PULL_BACK_ACTION_COMPLETE above; the values differ only in push versus
	 * pull.
	 */
	public static final String PUSH_BACK_ACTION_COMPLETE = "push_back_action_complete";

	/**
	 * GET_MY_SUBSCRIBE_COMPLETE and GET_FRIEND_SUBSCRIBE_COMPLETE are separate names, so my-list
	 * and friend-list results reach different callbacks.
	 */
	public static final String GET_MY_SUBSCRIBE_COMPLETE = "get_my_subscribe_complete";

	public static final String GET_FRIEND_SUBSCRIBE_COMPLETE = "get_friend_subscribe_complete";

	/**
	 * The values of these three begin with request_, not with the constant names' spelling. Code
	 * refers to the constants, so the value string alone identifies the event.
	 */
	public static final String REQUEWT_CANCLE_ENROLL_ACTIVITY = "request_cancle_enroll_activity";
	public static final String REQUEWT_COMPLETE_ENROLL_ACTIVITY = "request_complete_enroll_activity";
	public static final String REQUEWT_ENROLL_ACTIVITY = "request_enroll_activity";

	/**
	 * get nearby complete
	 */
	public static final String GET_NEARBY_DATA_COMPLETE = "get_nearby_data_complete";

	/**
	 * Distinct from GET_NEARBY_DATA_COMPLETE, so a callback for one is not chosen for the other.
	 */
	public static final String GET_NEARBY_ACTIVITY_COMPLETE = "get_nearby_activity_complete";

	/**
	 * get new activity complete
	 */
	public static final String GET_NEW_ACTIVITY_COMPLETE = "get_new_activity_complete";

	/**
	 * add favorite recode complete
	 */
	public static final String ADD_FAVORITE_RECODE_COMPLETE = "add_favorite_recode_complete";

	/**
	 * delete favorite recode complete
	 */
	public static final String DElETE_FAVORITE_RECODE_COMPLETE = "delete_favorite_recode_complete";

	/**
	 * get favorite recode complete
	 */
	public static final String GET_MY_FAVORITE_COMPLETE = "get_my_favorite_complete";

	/**
	 * get recommend type complete
	 */
	public static final String GET_RECOMMEND_TYPE_COMPLETE = "get_recommend_type_complete";

	/**
	 * get recommend search complete
	 */
	public static final String GET_RECOMMEND_SEARCH_COMPLETE = "get_recommend_search_complete";

	/**
	 * error
	 */
	public static final String ERROR = "error";

	/**
	 * get board index complete
	 */
	public static final String GET_BOARD_INDEX_COMPLETE = "get_board_index_complete";

	/**
	 * get my index complete
	 */
	public static final String GET_MY_INDEX_COMPLETE = "get_my_index_complete";

	/**
	 * A whole string of its own, unrelated to GET_BOARD_INDEX_COMPLETE and GET_MY_INDEX_COMPLETE
	 * despite the shared index wording.
	 */
	public static final String INDEX_COMPLETE = "index_complete";

	/**
	 * sign in complete
	 */
	public static final String SIGNIN_COMPLETE = "signin_complete";
	
	/**
	 * change password
	 */
	public static final String CHANGE_PASSWORD_COMPLETE = "change_password_complete";

	/**
	 * search recode complete
	 */
	public static final String SEARCH_COMPLETE = "search_complete";

	/**
	 * upload image complete
	 */
	public static final String UPLOAD_RECODE_IMAGE_COMPLETE = "upload_recode_image_complete";

	/**
	 * upload video complete
	 */
	public static final String UPLOAD_RECODE_VIDEO_COMPLETE = "upload_recode_video_complete";

	/**
	 * upload voice complete
	 */
	public static final String UPLOAD_RECODE_VOICE_COMPLETE = "upload_recode_voice_complete";

	/**
	 * created recode complete
	 */
	public static final String CREATE_RECORDE_COMPLETE = "create_recode_complete";

	/**
	 * read recode complete
	 */
	public static final String READ_RECODE_COMPLETE = "read_recode_complete";
	
	/**
	 * delete recode complete
	 */
	public static final String DELETE_RECODE_COMPLETE = "delete_recode_complete";
	/**
	 * edit recode complete
	 */
	public static final String EDIT_RECORDE_COMPLETE = "edit_recode_complete";

	/**
	 * Unlike the delete_recode, delete_note and delete_thread names, this one carries no subject
	 * in its value.
	 */
	public static final String DELETE_ACTION_COMPLETE = "delete_action_complete";

	/**
	 * Unlike most entries in this group, these carry no Javadoc; their values are simply their
	 * names in lowercase.
	 */
	public static final String GET_SAMECITY_FRIEND_COMPLETE = "get_samecity_friend_complete";

	public static final String GET_PUBLIC_RECODE_COMPLETE = "get_public_recode_complete";

	/**
	 * This value spells record, while neighbouring values spell recode; each value matches its own
	 * constant name.
	 */
	public static final String GET_MONTH_RECORD_COMPLETE = "get_month_record_complete";
	/**
	 * get recode
	 */
	public static final String GET_PRIVATE_RECODE_COMPLETE = "get_private_recode_complete";

	/**
	 * add subscribe list
	 */
	public static final String ADD_SUBSCRIBE_COMPLETE = "add_subscribe_complete";

	/**
	 * delete subscribe list
	 */
	public static final String DELETE_SUBSCRIBE_COMPLETE = "delete_subscribe_complete";

	/**
	 * get all subscribe
	 */
	public static final String GET_ALL_SUBSCRIBE_COMPLETE = "get_all_subscribe_complete";
	
	/**
	 * get note view complete
	 */
	public static final String GET_NOTE_VIEW_COMPLETE = "get_note_view_complete";

	/**
	 * write note complete
	 */
	public static final String WRITE_NOTE_COMPLETE = "write_note_complete";

	/**
	 * delete note complete
	 */
	public static final String DELETE_NOTE_COMPLETE = "delete_note_complete";
	
	/**
	 * get note list
	 */
	public static final String GET_NOTE_LIST_COMPLETE = "get_note_list_complete";
	
	/**
	 * get hot record complete
	 */
	public static final String GET_HOT_RECODE_COMPLETE= "get_hot_recode_complete";
	
	/**
	 * get hot parent complete
	 */
	public static final String GET_HOT_PARENT_COMPLETE= "get_hot_parent_complete";
	
	/**
	 * get_is_favorite
	 */
	public static final String GET_IS_FAVORITE_COMPLETE= "get_is_favorite_complete";
	
	/**
	 * add favorite_thread
	 */
	public static final String ADD_FAVORITE_THREAD_COMPLETE= "add_favorite_thread_complete";
	
	/**
	 * Like the other unannotated entries, only the string value defines it.
	 */
	public static final String GET_COLLECTION_INDEX_COMPLETE = "get_collection_index_complete";
	
	/**
	 * get lbs switch
	 */
	public static final String GET_LBS_SWITCH_COMPLETE= "get_lbs_complete";
	
	/**
	 * set_lbs_switch
	 */
	public static final String SET_LBS_SWITCH_COMPLETE= "set_lbs_complete";
	
	/**
	 * get sina access token
	 */
	public static final String GET_SINA_ACCESS_TOKEN = "get_sina_access_token";

	
	/**
	 * Used by ResetPasswordActivity.checkAndLoginSina, and QQ_LOGIN below is used the same way by
	 * onQQLogin. Both handlers expect data as an APIResult holding a map keyed by openid, profile
	 * or message.
	 */
	public static final String SINA_LOGIN = "sina_login";
	/**
	 * qq regist complete
	 */
	public static final String QQ_REGIST_NEW = "qq_regist_new";
	
	/**
	 * sina 绑定账号
	 */
	public static final String SINA_BIND_EXIST = "sina_bind_exist";
	
	/**
	 * sina注册账号
	 */
	public static final String SINA_REGIST_NEW = "sina_regist_new";
	
	/**
	 * qq login 
	 */
	public static final String QQ_LOGIN = "qq_login";
	
	/**
	 * Named in parallel with SINA_BIND_EXIST, with the QQ and Sina regist_new names following the
	 * same split.
	 */
	public static final String QQ_BIND_EXIST = "qq_bind_exist";

	/**
	 * 发送意见回馈
	 */
	public static final String SEND_FEEDBACK_COMPLETE = "send_feedback_complete";

	/**
	 * 推送信息注册
	 */
	public static final String REIST_PUSH_INFO = "regist_push_info";
	
	/**
	 * 获取指定帖子评论的锚点位 
	 */
	public static final String GET_MY_REPLY_ANCHOR = "get_my_reply_anchor";
	
	/**
	 * 发送帖子评论
	 */
	public static final String SEND_REPLY_THREAD = "send_reply_thread";
	
	/**
	 * 获取推荐应用
	 */
	public static final String GET_RECOMMEND_APP_COMPLETE = "get_recommend_app_complete";
	
	/**
	 * 获取我的帖子回复
	 */
	public static final String GET_MY_REPLY_COMPLETE = "get_my_reply_complete";
	
	/**
	 * 获取更新帖子的信息 
	 */
	public static final String GET_UPDATE_THREAD_INFO = "get_update_thread_info";
	/**
	 * 发表新帖子
	 */
	public static final String SEND_NEW_THREAD_COMPLETE = "send_new_thread_complete";
	/**
	 * 更新帖子
	 */
	public static final String SEND_UPDATE_THEAD = "send_update_thread";
	
	/**
	 * A matching pair for Sina and QQ. Neither value ends in _complete, like the login and bind
	 * names nearby.
	 */
	public static final String SEND_SINA_BLOG = "send_sina_blog";
	public static final String SEND_QQ_BLOG = "send_qq_blog";
	
	/**
	 * 通过用户邮箱找回密码
	 */
	public static final String SETTINGS_LOST_PASSWORD = "settings_lost_password";
	
	/**
	 * 获取论坛首页列表
	 */
	public static final String GET_BBS_INDEX_LIST_COMPLETE = "get_bbs_index_list_complete";
	
	/**
	 * 获取热帖
	 */
	public static final String GET_HOT_THREAD_LIST_COMPLETE = "get_hot_thread_list_complete";
	
	/**
	 * 获取我的帖子
	 */
	public static final String GET_MY_THREAD_COMPLETE = "get_my_thread_complete";
	
	/**
	 * 删除我的帖子
	 */
	public static final String DELETE_THREAD_COMPLETE = "delete_thread_complete";

	/**
	 * 删除论坛图片
	 */
	public static final String DELETE_THREAD_IMG_COMPLETE = "delete_thread_img_complete";

	/**
	 * 上传论坛新帖图片
	 */
	public static final String UPLOAD_THREAD_IMG_COMPLETE = "upload_thread_img_complete";

	/**
	 * 获取我的留言
	 */
	public static final String GET_MY_HOME_ADVISE = "get_my_home_advise";
	
	/**
	 * Only the event name is passed to Event. data, rawString and the error fields keep their Java
	 * defaults until assigned directly.
	 */
	public APIManagerEvent(String eventName) {
		super(eventName);
	}

}
