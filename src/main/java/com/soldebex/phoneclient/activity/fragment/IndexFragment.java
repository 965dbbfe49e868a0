/*
 * Shows the app's home screen: a list of posts under a header that holds a picture carousel with
 * page dots, an advice line and four shortcut buttons. The view is built in onCreateView and
 * onViewCreated, and onActivityCreated then wires listeners and starts the first fetch.
 * getIndexRomateData pages through the index API, filling the list adapter and rebuilding the
 * carousel and its dots from the same reply. Taps on pictures, rows, buttons and the advice line
 * open detail screens. The static tid, title, shareurl and uid fields keep the last target, so
 * onActivityResult can reopen it after a login.
 */
package com.soldebex.phoneclient.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldebex.phoneclient.R;
import com.soldebex.phoneclient.YPListView.CtrlListView;
import com.soldebex.phoneclient.YPListView.XListView;
import com.soldebex.phoneclient.activity.adapter.IndexListAdapter;
import com.soldebex.phoneclient.activity.adapter.IndextPagerAdapter;
import com.soldebex.phoneclient.activity.bbs.BBSDetailActivity;
import com.soldebex.phoneclient.activity.mine.MyProfileActivity;
import com.soldebex.phoneclient.activity.recommend.ActivityListActivity;
import com.soldebex.phoneclient.activity.recommend.OtherRecommendActivity;
import com.soldebex.phoneclient.activity.recommend.RecommendDetailActivity;
import com.soldebex.phoneclient.activity.record.WebRecordActivity;
import com.soldebex.phoneclient.activity.setting.SettingActivity;
import com.soldebex.phoneclient.activity.user.LoginActivity;
import com.soldebex.phoneclient.api.APIManager;
import com.soldebex.phoneclient.api.APIManagerEvent;
import com.soldebex.phoneclient.base.BaseActivity;
import com.soldebex.phoneclient.base.BaseFragment;
import com.soldebex.phoneclient.helper.UserHelper;
import com.soldebex.phoneclient.model.APIResult;
import com.soldebex.phoneclient.model.IndexMode;
import com.soldebex.phoneclient.model.IndexTip;
import com.soldebex.phoneclient.model.Picture;
import com.soldebex.phoneclient.model.User;
import com.soldebex.phoneclient.util.EditTextUtils;
import com.soldebex.phoneclient.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.http.message.BasicNameValuePair;
import org.obvazo.event.Event;
import org.obvazo.event.ICallBack;
import org.obvazo.utils.AsyncImageLoader;
import org.obvazo.utils.BitmapUtils;

public class IndexFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Request code for the login opened from the header's right button; a RESULT_OK reply for it
     * opens the settings screen in onActivityResult.
     */
    public static final int REQUEST_SETTING = 20101;
    /**
     * Placeholder token put at the front of the advice text and paired with the mail bitmap in
     * getAdviceText.
     */
    private final String emailIcon = "email_icon";

    protected LayoutInflater mInflater;
    protected ViewPager mViewPager;
    protected ImageView mShowPoint;
    protected IndexListAdapter mListAdapter;
    protected IndextPagerAdapter mPagerAdapter;
    protected TextView textAdvice;
    protected CtrlListView ctrlListView;
    protected LinearLayout btn_read, btn_write, btn_makefriend,
            btn_recommend;
    /**
     * Last page of users from the index reply; replaced on every successful fetch.
     */
    protected List<User> list;
    protected List<Picture> pictures;
    protected RelativeLayout.LayoutParams mPointShowParams;
    protected RelativeLayout layout_advise;
    protected RelativeLayout layout_index_default;
    protected RelativeLayout pager_points_layout;
    /**
     * Screen to open once a login returns RESULT_OK; onActivityResult clears it after starting it,
     * so it opens once.
     */
    protected Class preClass;
    protected ImageView progressImage;

    private int aid = 0;

    protected List<View> pagerList = null;
    /**
     * Spacing in pixels between carousel dots, and half their bottom margin.
     */
    protected int marginSize = 30;
    /**
     * Advice returned by the server; null means none loaded yet or logged out, and onResume
     * fetches again while it is null and a user is logged in.
     */
    protected IndexTip tempIndexTip = null;


    /**
     * Static, so every instance shares the last target; onActivityResult reuses these to reopen a
     * thread or record after a login.
     */
    protected static String tid;
    protected static String title;
    protected static String shareurl;
    protected static String uid;
    protected int isfavorite;
    public static final String READ_HOT = "read_hot";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for setPagerData, which inflates one page view per picture.
        mInflater = inflater;
        return inflater.inflate(R.layout.fragment_index, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header's index mode is set after initUI, and only when the base class has supplied a
        // header.
        initUI(view);
        if(ctrlHeader != null){
            ctrlHeader.setIndexMode();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order matters: showAdvise needs the views from initUI, and the list adapter must
        // exist before the first fetch, because the reply handler writes into it.
        super.onActivityCreated(savedInstanceState);

        setCtrlHeaderListener();
        showAdvise();
        setListAdapter();
        setListener();
        getIndexRomateData(true);

    }

    private void setCtrlHeaderListener() {
        // A logged-in user goes straight to settings; otherwise login opens for REQUEST_SETTING,
        // and onActivityResult opens settings if the login succeeds.
        ctrlHeader.AddEventListener("header_btn_right_click", new ICallBack() {
            @Override
            public void CallBackFunction(Object o) {
                if(UserHelper.isLogin()) {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivityForResult(intent, REQUEST_SETTING);
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * A start value of true resets to page 1 and replaces the list, while false moves on one page
     * and appends to it. For example, page 3 with a load-more becomes page 4, and if that request
     * fails the error listener puts it back to 3.
     */
    private void getIndexRomateData(final boolean start) {
        this.isStart = start;
        if (start) {
            page = 1;
        } else {
            page++;
        }
        APIManager apiManager = getAPIManager("index_complete",
                new ICallBack<APIManagerEvent<APIResult<IndexMode>>>() {
                    @Override
                    public void CallBackFunction(APIManagerEvent<APIResult<IndexMode>> event) {
                        // Only a non-zero status is handled; a failed request goes to the error
                        // listener below.
                        if (event.data.getStatus() != 0) {
                            // Fields are overwritten, so list holds only this reply's page; the
                            // adapter keeps the running total.
                            list = event.data.getData().getList();
                            pictures = event.data.getData().getPics();
                            if (list != null && !list.isEmpty()) {
                                if (start) {
                                    // A refresh replaces the rows; a load-more keeps them and
                                    // appends.
                                    mListAdapter.clearData();
                                }
                                mListAdapter.addItems(list);
                            }
                            if (pictures != null) {
                                // setPagerData rebuilds pagerList first, so both dot builders
                                // count the new pictures; initHidenPoints clears the dot layout
                                // and initShowPoints then adds the highlighted dot back on top.
                                mPagerAdapter.setData(setPagerData(pictures));
                                initHidenPoints(pager_points_layout, marginSize);
                                initShowPoints(pager_points_layout, marginSize);
                            }
                            ctrlListView.stopRefreshAndLoad();
                            // Hides the spinning overlay that initUI shows until the first reply.
                            layout_index_default.setVisibility(View.GONE);
                        }

                    }
                }, false);
        // A failure ends the refresh or load state and the loading overlay, and gives back the page.
        apiManager.AddEventListener("error", new ICallBack() {
            @Override
            public void CallBackFunction(Object e) {
                if (!start) page--;
                ctrlListView.stopRefreshAndLoad();
                layout_index_default.setVisibility(View.GONE);
            }
        });
        apiManager.Index(getPage());
    }

    private void initUI(View view) {
        // The overlay stays visible with its spinner running linearly until a fetch succeeds or
        // fails.
        layout_index_default = (RelativeLayout) view.findViewById(R.id.layout_index_default);
        layout_index_default.setVisibility(View.VISIBLE);
        progressImage = (ImageView)layout_index_default.findViewById(R.id.imgProgressBar);
        Animation anim = AnimationUtils.loadAnimation(getActivity(),R.anim.rotate);
        LinearInterpolator lir = new LinearInterpolator();
        anim.setInterpolator(lir);
        progressImage.startAnimation(anim);

        // The list wraps an XListView; its refresh and load-more events are wired in setListener.
        ctrlListView = new CtrlListView((XListView) view
                .findViewById(R.id.firstpage_listView));
        ctrlListView.setOnItemClickListener(onItemClickListener);

        // Everything inflated here becomes one header row of the list, added at the end of this
        // method.
        LinearLayout simpleView = (LinearLayout) LayoutInflater.from(
                getActivity()).inflate(R.layout.simple_firstpage_viewpager,
                null);
        pager_points_layout = (RelativeLayout) simpleView
                .findViewById(R.id.pager_points_layout);
        mViewPager = (ViewPager) simpleView.findViewById(R.id.firstpage_viewpager);

        layout_advise = (RelativeLayout) simpleView.findViewById(R.id.layout_advise);
        // Hidden until showAdvise makes it visible.
        layout_advise.setVisibility(View.GONE);
        textAdvice = (TextView) simpleView.findViewById(R.id.text_advise);
        textAdvice.setTextSize(getItemContextSize());

        btn_write = (LinearLayout) simpleView.findViewById(R.id.btn_info);
        btn_read = (LinearLayout) simpleView.findViewById(R.id.hot_thread);
        btn_makefriend = (LinearLayout) simpleView
                .findViewById(R.id.btn_activity_space);
        btn_recommend = (LinearLayout) simpleView.findViewById(R.id.btn_test_shop);

        // setPagerAdatper leaves pagerList as an empty list, so no dots are added yet; the dot
        // builders here only need pagerList to be non-null.
        setPagerAdatper();
        initHidenPoints(pager_points_layout, marginSize);
        initShowPoints(pager_points_layout, marginSize);
        ctrlListView.addHeaderView(simpleView);
    }

    /**
     * Puts the mail token and a space before the message, and passes the token and the index_mail
     * bitmap to EditTextUtils along with sizes of 12 and 9 dip converted to pixels.
     */
    private SpannableString getAdviceText(String msg) {
        Bitmap emailIconBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.index_mail);
        Vector<EditTextUtils.TabImagePairsModel> images = new Vector<EditTextUtils.TabImagePairsModel>();
        images.add(new EditTextUtils.TabImagePairsModel(emailIcon, emailIconBitmap));

        return EditTextUtils.getImageEditSpannable(emailIcon + " " + msg,
                images, BitmapUtils.dip2px(getActivity(), 12.0F),
                BitmapUtils.dip2px(getActivity(), 9.0F));
    }

    /**
     * Makes the advice row visible. For a logged-in user it asks the server for the tip, and for
     * anyone else it shows the login prompt and clears tempIndexTip.
     */
    private void showAdvise() {
        StringBuffer sb = new StringBuffer();
        layout_advise.setVisibility(View.VISIBLE);

        if (UserHelper.isLogin()) {
            APIManager api = getAPIManager("get_my_home_advise",
                    new ICallBack<APIManagerEvent<APIResult<IndexTip>>>() {
                        @Override
                        public void CallBackFunction(APIManagerEvent<APIResult<IndexTip>> event) {

                            // A reply with a non-zero status stores the tip and shows its message;
                            // if the tip is null, the event's error text is shown in its place.
                            if (event.data.getStatus() != 0) {
                                tempIndexTip = event.data.getData();
                                if(tempIndexTip != null) {
                                    sb.append(tempIndexTip.getMessage());
                                }else{
                                    sb.append(event.errorMsg);
                                }
                                textAdvice.setText(getAdviceText(sb.toString()));
                            }

                        }
                    }, false);
            api.UserInfoIntegrity();
        } else {
            tempIndexTip = null;
            textAdvice.setText(getAdviceText(sb.append("你还未登录,赶紧登录吧！")
                    .toString()));
        }

    }

    /**
     * Clears the dot layout, so the highlighted dot goes too, then adds one hidden dot per page,
     * each aligned to the bottom right. With marginSize 30 and three pages, the right margins are
     * 30, 60 and 90 and the bottom margin is 60, which puts page 0's dot furthest left.
     */
    private void initHidenPoints(ViewGroup viewGroup, int marginSize) {
        viewGroup.removeAllViews();
        int size = pagerList.size();
        for (int i = 0; i < size; i++) {
            ImageView imageHidenPoint = new ImageView(getActivity());
            imageHidenPoint.setImageResource(R.drawable.page_point_hide);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            // left, top, right, bottom
            lp.setMargins(0, 0, (i + 1) * marginSize, marginSize * 2);
            int index = pager_points_layout.getChildCount();
            pager_points_layout.setPadding(0, 0, 0, 20);
            pager_points_layout.addView(imageHidenPoint, index, lp);
        }

    }

    /**
     * Adds the highlighted dot over page 0's hidden dot, at a right margin of size times
     * marginSize (90 for three pages at 30). When there are no pages it adds nothing and leaves
     * mShowPoint and mPointShowParams as they were.
     */
    private void initShowPoints(ViewGroup viewGroup, int marginSize) {
        if (pagerList.size() != 0) {
            mShowPoint = new ImageView(getActivity());
            mShowPoint.setImageResource(R.drawable.page_point_show);
            mPointShowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            mPointShowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
                    RelativeLayout.TRUE);
            mPointShowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                    RelativeLayout.TRUE);
            mPointShowParams.setMargins(0, 0, pagerList.size() * marginSize,
                    marginSize * 2);
            pager_points_layout.setPadding(0, 0, 0, 20);
            pager_points_layout.addView(mShowPoint, mPointShowParams);
        }
    }

    private void setListAdapter() {
        mListAdapter = new IndexListAdapter(getActivity());
        ctrlListView.setAdapter(mListAdapter);
    }

    private void setPagerAdatper() {
        // Called for its side effect: it sets pagerList to a new empty list before the adapter is
        // attached.
        setPagerData(null);
        mPagerAdapter = new IndextPagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
    }

    private void setListener() {
        // Pull-to-refresh reloads from page 1; reaching the end asks for the next page.
        ctrlListView.AddEventListener("request_refresh",
                new ICallBack() {
                    @Override
                    public void CallBackFunction(Object event) {
                        getIndexRomateData(true);
                    }
                });
        ctrlListView.AddEventListener("request_loading_more",
                new ICallBack() {
                    @Override
                    public void CallBackFunction(Object event) {
                        getIndexRomateData(false);
                    }
                });
        mViewPager.setOnPageChangeListener(this);
        btn_makefriend.setOnClickListener(this);
        btn_read.setOnClickListener(this);
        btn_recommend.setOnClickListener(this);
        btn_write.setOnClickListener(this);
        textAdvice.setOnClickListener(this);
    }

    /**
     * Builds a new pagerList on every call, and null gives an empty list. Each page's height keeps
     * a 540 by 302 ratio of the screen width, so a 1080 pixel wide screen gives 604, and the pager
     * itself is resized to match.
     */
    private List<View> setPagerData(List<Picture> pictures) {

        pagerList = new ArrayList<View>();

        if (pictures != null) {
            for (int i = 0, size = pictures.size(); i < size; i++) {

                final Picture picture = pictures.get(i);
                final View pagerView = mInflater.inflate(
                        R.layout.simple_pagers, null);
                final ImageView pagerImage = (ImageView) pagerView
                        .findViewById(R.id.simple_pager_image);
                final int width = getResources().getDisplayMetrics().widthPixels;
                final int heigth = (int) (width / 540f * 302f);
                mViewPager.getLayoutParams().height = heigth;
                pagerImage.getLayoutParams().height = heigth;
                pagerImage.setScaleType(ImageView.ScaleType.FIT_XY);
                String imageUrl = picture.getImageurl();
                // An empty image URL shows the pic_replace drawable instead of loading anything.
                if (!TextUtils.isEmpty(imageUrl)) {
                    AsyncImageLoader.getImage(getActivity(), imageUrl, pagerImage);
                } else {
                    pagerImage.setImageResource(R.drawable.pic_replace);
                }

                // The picture travels in the view's tag, so the click handler reads it from the
                // view it is given.
                pagerImage.setTag(picture);
                pagerImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Picture picture = (Picture) v.getTag();
                        // Each recognised type opens its own screen: a record, a forum thread, an
                        // activity page or a plain URL. A type that matches none of these does
                        // nothing.
                        if ("blog".equals(picture.getType())) {
                            GoToRecord(picture.getIsfavorite(), String.valueOf(picture.getUrl_id()), picture.getUrl_uid(), picture.getSubject(), picture.getShareurl());
                        }
                        if ("thread".equals(picture.getType())) {
                            GoToBBS(String.valueOf(picture.getUrl_id()), picture.getSubject());
                        }
                        if ("acticle".equals(picture.getType())) {
                            GotoActicle("" + picture.getUrl_id(), picture.getSubject());
                        }
                        if ("other".equals(picture.getType())) {
                            GotoOtherRecommand(picture.getUrl(), picture.getSubject());
                        }

                    }
                });
                pagerList.add(pagerView);
            }
        }

        return pagerList;

    }

    /**
     * 活动详情
     * @param aid 活动的id
     */
    private void GotoActicle(String aid,String title){
        // Builds an API URL for the activity-detail action with the given id, and shows it through
        // the generic web screen. The aid parameter hides the field of the same name.
        String url = Util.GetAPIUrl(
                new BasicNameValuePair("ac", "activitydetail"),
                new BasicNameValuePair("aid", aid));
        GotoOtherRecommand(url,title);
    }


    /**
     * 跳转到其他的推荐页面
     */

    private void GotoOtherRecommand(String url,String title) {
        Intent intent = new Intent(getActivity(), OtherRecommendActivity.class);
        intent.putExtra("other_url", url);
        intent.putExtra("title", title);
        // Started from the hosting activity, so the result reaches the activity's
        // onActivityResult, not this fragment's.
        getActivity().startActivityForResult(intent,BaseActivity.REQUEST_FOR_LOGIN_STATE);
    }

    /**
     * 跳转到论坛
     */
    protected void GoToBBS(String threadId, String subject) {
        // Stored in static fields first, so a REQUEST_LOGIN_FOR_BBS result can reopen the same
        // thread.
        tid = threadId;
        title = subject;
        Intent intent = new Intent(getActivity(), BBSDetailActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("tid", tid);
        getActivity().startActivityForResult(intent, BaseActivity.REQUEST_THREAD);
    }

    /**
     * 跳转到推荐详情
     */
    protected void GotoRDA() {
        Intent intent = new Intent(getActivity(), RecommendDetailActivity.class);
        intent.putExtra("url",
                "http://events.parenting.example/portal.php?mod=view&aid=500017");
        startActivity(intent);
    }

    /**
     * 跳转到记录
     */
    protected void GoToRecord(int newFavorite, String recordId, String url_uid, String subject, String newShareUrl) {
        // Stored so a REQUEST_LOGIN_FOR_WEBRECORD result can reopen the same record. recordId and
        // url_uid must be decimal integers, because Integer.parseInt throws on anything else.
        isfavorite = newFavorite;
        tid = recordId;
        title = subject;
        shareurl = newShareUrl;
        uid = url_uid;
        Intent intent = new Intent(getActivity(), WebRecordActivity.class);
        intent.putExtra("isfavorite", isfavorite);
        intent.putExtra("subject", title);
        intent.putExtra("blogid", Integer.parseInt(tid));
        intent.putExtra("shareurl", shareurl);
        intent.putExtra("uid", Integer.parseInt(uid));

        getActivity().startActivity(intent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Moves the highlighted dot to the selected page's hidden dot, using the params built by
        // initShowPoints. With three pages and marginSize 30, positions 0, 1 and 2 give right
        // margins of 90, 60 and 30.
        mPointShowParams.setMargins(0, 0, (pagerList.size() - position) * marginSize,
                marginSize * 2);
        mShowPoint.setLayoutParams(mPointShowParams);

    }

    @Override
    public void onPageScrollStateChanged(int state) {


    }

    /**
     * 获得封装的Map对象
     */
    public HashMap<String, String> getData(User u) {
        // Copies the author, description and image URL of a user into string keys.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("author", u.getAuthor());
        map.put("description", u.getDescription());
        map.put("imageurl", u.getImageurl());
        return map;
    }

    protected AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // 判断是否是刷新条目
            if (intreRefreshClick(position)) {
                return;
            }
            // Positions below 2 are never read as rows; from 2 on, the item is cast to User.
            // Thread rows use getTid while activity rows use getUrl_id.
            if (position >= 2) {
                User user = (User) adapterView.getItemAtPosition(position);
                if ("thread".equals(user.getType())) {
                    GoToBBS(String.valueOf(user.getTid()), user.getSubject());
                }
                if ("acticle".equals(user.getType())) {
                    GotoActicle("" + user.getUrl_id(), user.getSubject());
                }

            }

        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_advise:
                if (checkAndLogin(BaseActivity.REQUEST_LOGIN_FOR_CREAT_RECORD)) {
                    // Nothing opens until a tip has loaded. A profile tip is cleared before
                    // opening, so onResume fetches a new one on return. An article tip opens only
                    // when its id is not "0".
                    if (tempIndexTip != null) {
                        if ("profile".equals(tempIndexTip.getType())) {
                            tempIndexTip = null;
                            Intent intent = new Intent(getActivity(), MyProfileActivity.class);
                            getActivity().startActivityForResult(intent, BaseActivity.REQUEST_MY_PROFILE);
                        } else if ("article".equals(tempIndexTip.getType())) {
                            if (!"0".equals(tempIndexTip.getId())) {
                                GotoActicle(tempIndexTip.getId(), tempIndexTip.getTitle());
                            }
                        }

                    }
                }
                break;
            case R.id.btn_info:
                String url = "http://m.parenting.example";
                GotoOtherRecommand(url, "知识屋");
                break;
            case R.id.hot_thread: {
                ((BaseActivity)activity).DispatchEvent(new Event(READ_HOT));
                break;
            }
            case R.id.btn_activity_space:
                // The target class opens at once; preClass is cleared after it opens, so no later
                // login result opens it again.
                preClass = ActivityListActivity.class;
                Intent intent = new Intent(getActivity(), preClass);
                startActivity(intent);
                preClass = null;
                break;
            case R.id.btn_test_shop:
                url = "http://m.try.parenting.example";
                GotoOtherRecommand(url, "试用铺");
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the tip only when it is missing; a logged-in user who already has a tip keeps
        // it, and a logged-out user gets the prompt again on every resume.
        if (UserHelper.isLogin() && tempIndexTip == null) {
            showAdvise();
        } else if (!UserHelper.isLogin()) {
            tempIndexTip = null;
            textAdvice.setText(getAdviceText("你还未登录,赶紧登录吧！"));
        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Returning from the profile, or from a thread, fetches the tip again, since it may
            // have changed.
            case BaseActivity.REQUEST_MY_PROFILE:
                showAdvise();
                break;
            case BaseActivity.REQUEST_LOGIN:
            case BaseActivity.REQUEST_LOGIN_FOR_SEARCH_FRIEND:
            case BaseActivity.REQUEST_LOGIN_FOR_RECOMMEND:
                // Only a successful login opens the pending screen; a cancelled one leaves
                // preClass set.
                if (resultCode == Activity.RESULT_OK) {
                    if (preClass != null) {
                        Intent intent = new Intent(getActivity(), preClass);
                        startActivity(intent);
                        preClass = null;
                    }
                }
                break;
            case BaseActivity.REQUEST_LOGIN_FOR_CREAT_RECORD:
                if (resultCode == Activity.RESULT_OK) {
                    if (preClass != null) {
                        Intent intent = new Intent(getActivity(), preClass);
                        // Opened from the hosting activity with REQUEST_CREATE_RECODE, so that
                        // result goes to the activity.
                        getActivity().startActivityForResult(intent, BaseActivity.REQUEST_CREATE_RECODE);
                        preClass = null;
                    }
                }
                break;
            case BaseActivity.REQUEST_THREAD:
                showAdvise();
                break;
            case BaseActivity.REQUEST_LOGIN_FOR_BBS:
                if (resultCode == Activity.RESULT_OK) {
                    // Reopens the thread stored by the last GoToBBS call.
                    GoToBBS(tid, title);
                }
                break;
            case BaseActivity.REQUEST_LOGIN_FOR_WEBRECORD:
                if (resultCode == Activity.RESULT_OK) {
                    // Reopens the record stored by the last GoToRecord call, with the same
                    // favourite flag and share URL.
                    GoToRecord(isfavorite, tid, uid, title, shareurl);
                }
                break;
            case REQUEST_SETTING:
                if (resultCode == Activity.RESULT_OK) {
                    startActivity(new Intent(getActivity(), SettingActivity.class));
                }
                break;
        }
    }
}
