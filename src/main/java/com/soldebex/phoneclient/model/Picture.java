/*
 * Describes one carousel or recommendation image: its type code, image and share URLs, subject,
 * target id, user id and favourite flag. Per the field comments, the type decides whether a caller
 * should follow url_id, url or newsurl.
 */
package com.soldebex.phoneclient.model;

import java.io.Serializable;

/**
 * 动态优化——官方推荐，首页轮播公告，广告图片
 */
public class Picture implements Serializable {
    /**
     * 是否收藏了,0代表否，1代表是
     */
    private int isfavorite;
    /**
     * 图片类型
     * 3:订阅图集：图集页面，id对应subjectid
     * 6:帖子详情：id对应tid
     * 9:藏宝阁：id对应tid
     * 10:链接地址：id对应url
     * 11:导购：跳转官方淘宝店
     */
    private String type;
    /**
     * 图片的路径
     */
    private String imageurl;
    /**
     * 优化后的分享路径
     */
    private String shareurl;
    /**
     * 外链的地址
     */
    private String newsurl;
    /**
     * 标题
     */
    private String subject;
    /**
     * 轮播链接Id，分享的帖子之类的
     */
    private int url_id;
    /**
     * 用户的id
     */
    private String url_uid;

    public int getIsfavorite() {
        return isfavorite;
    }

    public void setIsfavorite(int isfavorite) {
        this.isfavorite = isfavorite;
    }

    /**
     * url_uid is text, while url_id is a primitive int.
     */
    public String getUrl_uid() {
        return url_uid;
    }

    public void setUrl_uid(String url_uid) {
        this.url_uid = url_uid;
    }

    public String getShareurl() {
        return shareurl;
    }

    /**
     * 图集页中的帖子请求地址
     */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }


    public String getNewsurl() {
        return newsurl;
    }


    public void setNewsurl(String newsurl) {
        this.newsurl = newsurl;
    }


    /**
     * Returns the type code as text, so the codes listed on the field must be compared as strings
     * such as "6", not as ints.
     */
    public String getType() {
        return type;
    }


    public void setType(String type) {
        this.type = type;
    }


    /**
     * Returns 0 when the field was never set, because it is a primitive int.
     */
    public int getUrl_id() {
        return url_id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setUrl_id(int url_id) {
        this.url_id = url_id;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }


}
