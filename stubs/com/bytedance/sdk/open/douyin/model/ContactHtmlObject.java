// Stand-in for the Douyin Open SDK (talks to the Douyin app, a sign-in service): a link sent to a Douyin contact.
package com.bytedance.sdk.open.douyin.model;

public class ContactHtmlObject {

    private String html;
    private String discription;
    private String title;
    private String thumbUrl;

    public void setHtml(String html) {
        this.html = html;
    }

    public void setDiscription(String discription) {
        this.discription = discription;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }
}
