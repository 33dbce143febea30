/*
 * Mutable bean for one float-window message, filled by setters whose names often differ from the
 * getters (setViewType, setImgUrl, setIntent, setHtmlUrl, setBackgroundColor, setHtmlContent,
 * setShareContent, setShareIcon), and made Parcelable so it can travel as an Intent extra.
 * writeToParcel and the private Parcel constructor handle the thirteen fields in one fixed order
 * that both must keep.
 */
package com.quavafen.push.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 悬浮窗消息（responseType 1）的参数，由 MessageMapper.parseFloatWinParams 解析，
 * 经 Intent 交给 MessageFloatActivity。showType 1 为原生卡片，2 为网页。
 */
public class FloatWinParamsInfo implements Parcelable {
    /**
     * Written by setViewType; 1 and 2 are the values the class note describes.
     */
    private int showType;
    private String title;
    private String imageUrl;
    private String content;
    private String buttonIntent;
    private String url;
    private String buttonText;
    private String bgColor;
    private String html;
    private boolean showShare;
    private String shareText;
    private String shareImageUrl;
    private String shareUrl;

    public FloatWinParamsInfo() {
    }

    public int getShowType() {
        return showType;
    }

    /**
     * Sets showType; there is no setShowType.
     */
    public void setViewType(int showType) {
        this.showType = showType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Sets imageUrl, read back by getImageUrl.
     */
    public void setImgUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * An intent URI (Intent.parseUri) started by the card's button.
     */
    public String getButtonIntent() {
        return buttonIntent;
    }

    /**
     * Stores the button's intent URI string.
     */
    public void setIntent(String buttonIntent) {
        this.buttonIntent = buttonIntent;
    }

    /**
     * The page loaded when html is empty.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets url, the page address read back by getUrl.
     */
    public void setHtmlUrl(String url) {
        this.url = url;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    /**
     * A Color.parseColor string such as "#ffffff"; empty means white.
     */
    public String getBgColor() {
        return bgColor;
    }

    public void setBackgroundColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getHtml() {
        return html;
    }

    public void setHtmlContent(String html) {
        this.html = html;
    }

    public boolean isShowShare() {
        return showShare;
    }

    public void setShowShare(boolean showShare) {
        this.showShare = showShare;
    }

    public String getShareText() {
        return shareText;
    }

    public void setShareContent(String shareText) {
        this.shareText = shareText;
    }

    public String getShareImageUrl() {
        return shareImageUrl;
    }

    public void setShareIcon(String shareImageUrl) {
        this.shareImageUrl = shareImageUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    /**
     * The write order must match the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Order: showType, eight strings from title to html, showShare as an int, then the three
        // share strings.
        out.writeInt(showType);
        out.writeString(title);
        out.writeString(imageUrl);
        out.writeString(content);
        out.writeString(buttonIntent);
        out.writeString(url);
        out.writeString(buttonText);
        out.writeString(bgColor);
        out.writeString(html);
        // The boolean travels as 1 or 0; the reader treats only 1 as true.
        out.writeInt(showShare ? 1 : 0);
        out.writeString(shareText);
        out.writeString(shareImageUrl);
        out.writeString(shareUrl);
    }

    /**
     * Reached only through CREATOR; each read must match writeToParcel's type and position, or
     * every later field is read from the wrong slot.
     */
    private FloatWinParamsInfo(Parcel in) {
        showType = in.readInt();
        title = in.readString();
        imageUrl = in.readString();
        content = in.readString();
        buttonIntent = in.readString();
        url = in.readString();
        buttonText = in.readString();
        bgColor = in.readString();
        html = in.readString();
        showShare = in.readInt() == 1;
        shareText = in.readString();
        shareImageUrl = in.readString();
        shareUrl = in.readString();
    }

    /**
     * Parcelable needs this public static CREATOR; the system uses it to rebuild the object from
     * an Intent's extras.
     */
    public static final Creator<FloatWinParamsInfo> CREATOR = new Creator<FloatWinParamsInfo>() {
        public FloatWinParamsInfo createFromParcel(Parcel in) {
            return new FloatWinParamsInfo(in);
        }

        // Returns an array of nulls of the given size, as Parcelable arrays need.
        public FloatWinParamsInfo[] newArray(int size) {
            return new FloatWinParamsInfo[size];
        }
    };
}
