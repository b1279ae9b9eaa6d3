/*
 * Holds the data for one share request, set through the constructor and read through getters.
 * ShareModule dispatches on the type, and the QQ and Weibo modules branch on the share type before
 * reading the link, title, image address and summary.
 */
package com.jaltetro.tps.share;

public class ShareInfo {

    String type;
    String shareType;
    String URL;
    String title;
    String imageURL;
    String summary;

    public ShareInfo(String type, String shareType, String URL, String title, String imageURL, String summary) {
        this.type = type;
        this.shareType = shareType;
        this.URL = URL;
        this.title = title;
        this.imageURL = imageURL;
        this.summary = summary;
    }

    public String getType() {
        return type;
    }

    public String getShareType() {
        return shareType;
    }

    public String getURL() {
        return URL;
    }

    public String getTitle() {
        return title;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getSummary() {
        return summary;
    }
}
