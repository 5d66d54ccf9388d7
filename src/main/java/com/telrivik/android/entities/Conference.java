/*
 * Value holder for one conference, filled once through its constructor and read only through
 * getters. ConferenceParser builds it from the entry-code reply, passing the seventeen values in
 * constructor order. A new field therefore needs matching changes in both places, and the order
 * must stay aligned.
 */
package com.telrivik.android.entities;

/**
 * Read-only details of one conference, as the API gives them for an event code. Text fields are
 * never null; a missing value is "".
 */
public class Conference {
    /**
     * The value of "id_conference" in the reply.
     */
    private long mId;
    private String mName;
    private String mImageUrl;
    private String mDescription;
    private String mDuration;
    private String mPlayStoreUrl;
    /**
     * Dates and duration are kept as the reply's text; nothing here parses or checks them.
     */
    private String mStartDate;
    private String mEndDate;
    private String mFacebook;
    private String mTwitter;
    private String mFoursquare;
    private String mYouTube;
    private String mWebsite;
    private String mEmail;
    private String mPhone;
    private String mEntryCode;
    /**
     * Taken from "is_open", and false when the reply leaves it out.
     */
    private boolean mIsOpen;

    /**
     * Arguments are stored as given, with no null checks. The no-null rule for text holds only
     * because ConferenceParser passes "" for missing values.
     */
    public Conference(long id, String name, String imageUrl, String description, String duration,
                      String playStoreUrl, String startDate, String endDate, String facebook,
                      String twitter, String foursquare, String youTube, String website,
                      String email, String phone, String entryCode, boolean isOpen) {
        this.mId = id;
        this.mName = name;
        this.mImageUrl = imageUrl;
        this.mDescription = description;
        this.mDuration = duration;
        this.mPlayStoreUrl = playStoreUrl;
        this.mStartDate = startDate;
        this.mEndDate = endDate;
        this.mFacebook = facebook;
        this.mTwitter = twitter;
        this.mFoursquare = foursquare;
        this.mYouTube = youTube;
        this.mWebsite = website;
        this.mEmail = email;
        this.mPhone = phone;
        this.mEntryCode = entryCode;
        this.mIsOpen = isOpen;
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getDuration() {
        return mDuration;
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

    public String getEntryCode() {
        return mEntryCode;
    }

    public boolean isOpen() {
        return mIsOpen;
    }
}
