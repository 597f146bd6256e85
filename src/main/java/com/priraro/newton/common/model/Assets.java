/*
 * Holds five image strings for a media item and passes them through an Android Parcel. Every
 * getter turns a null or empty value into "", so callers never receive null. Setters store the
 * given value as is.
 */
package com.priraro.newton.common.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Assets implements Parcelable {
    private String cardImage;
    private String thumbImage;
    private String backgroundImage;
    private String sponsorImage;
    private String bannerImage;

    public Assets() {
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them. Changing the order or the
     * count in one method needs the same change in the other, or the fields shift when
     * unparcelled.
     */
    protected Assets(Parcel in) {
        cardImage = in.readString();
        thumbImage = in.readString();
        backgroundImage = in.readString();
        sponsorImage = in.readString();
        bannerImage = in.readString();
    }

    public String getCardImage() {
        return !TextUtils.isEmpty(cardImage) ? cardImage : "";
    }

    public void setCardImage(String card_image) {
        this.cardImage = card_image;
    }

    public String getThumbImage() {
        return !TextUtils.isEmpty(thumbImage) ? thumbImage : "";
    }

    public void setThumbImage(String thumb_image) {
        this.thumbImage = thumb_image;
    }

    public String getBackgroundImage() {
        return !TextUtils.isEmpty(backgroundImage) ? backgroundImage : "";
    }

    public void setBackgroundImage(String background_image) {
        this.backgroundImage = background_image;
    }

    public String getSponsorImage() {
        return !TextUtils.isEmpty(sponsorImage) ? sponsorImage : "";
    }

    public void setSponsorImage(String sponsor_image) {
        this.sponsorImage = sponsor_image;
    }

    public String getBannerImage() {
        return !TextUtils.isEmpty(bannerImage) ? bannerImage : "";
    }

    public void setBannerImage(String banner_image) {
        this.bannerImage = banner_image;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardImage);
        dest.writeString(thumbImage);
        dest.writeString(backgroundImage);
        dest.writeString(sponsorImage);
        dest.writeString(bannerImage);
    }

    /**
     * Android looks up this static field to rebuild Assets from a Parcel. newArray only allocates
     * an empty array.
     */
    public static final Creator<Assets> CREATOR = new Creator<Assets>() {
        @Override
        public Assets createFromParcel(Parcel in) {
            return new Assets(in);
        }

        @Override
        public Assets[] newArray(int size) {
            return new Assets[size];
        }
    };
}
