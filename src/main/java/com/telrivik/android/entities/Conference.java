/*
 * Holds one conference's details exactly as passed to the constructor and exposes each through a
 * getter, with no validation. Dates, duration and all links are plain strings, so their format is
 * whatever the caller supplied; nothing here parses or checks them.
 */
package com.telrivik.android.entities;

public class Conference {

    private long mId;
    /**
     * Code stored as given; no format or case normalisation happens here.
     */
    private String mEntryCode;
    /**
     * Whether the conference is open, as given by the caller; this class does not derive it from
     * the start or end date.
     */
    private boolean mIsOpen;
    private String mName;
    private String mImageUrl;
    private String mSubtitle;
    private String mDescription;
    private String mPlayStoreUrl;
    /**
     * Kept as raw text, so comparing two conferences by date needs parsing by the caller.
     */
    private String mStartDate;
    private String mEndDate;
    private String mDuration;
    private String mFacebook;
    private String mTwitter;
    private String mFoursquare;
    private String mYouTube;
    private String mWebsite;
    private String mEmail;
    private String mPhone;

    /**
     * Sixteen of the eighteen parameters are Strings in a fixed order, so swapping two of them,
     * such as startDate and endDate, still compiles and silently stores the wrong value.
     */
    public Conference(long id, String entryCode, boolean isOpen, String name, String imageUrl,
                      String subtitle, String description, String playstoreUrl,
                      String startDate, String endDate,
                      String duration, String facebook, String twitter,
                      String foursquare, String youtube, String website, String email, String phone) {
        this.mId = id;
        this.mEntryCode = entryCode;
        this.mIsOpen = isOpen;
        this.mName = name;
        this.mImageUrl = imageUrl;
        this.mSubtitle = subtitle;
        this.mDescription = description;
        this.mPlayStoreUrl = playstoreUrl;
        this.mStartDate = startDate;
        this.mEndDate = endDate;
        this.mDuration = duration;
        this.mFacebook = facebook;
        this.mTwitter = twitter;
        this.mFoursquare = foursquare;
        this.mYouTube = youtube;
        this.mWebsite = website;
        this.mEmail = email;
        this.mPhone = phone;
    }

    public long getId() {
        return mId;
    }

    public String getEntryCode() {
        return mEntryCode;
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    public String getName() {
        return mName;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPlayStoreUrl() {
        return mPlayStoreUrl;
    }

    public String getStartDate() {
        return mStartDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public String getDuration() {
        return mDuration;
    }

    public String getFacebook() {
        return mFacebook;
    }

    public String getTwitter() {
        return mTwitter;
    }

    public String getFoursquare() {
        return mFoursquare;
    }

    public String getYouTube() {
        return mYouTube;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getPhone() {
        return mPhone;
    }
}
