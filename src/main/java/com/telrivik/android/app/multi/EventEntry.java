/*
 * Holds one conference as it comes from the server list: six strings set once in the constructor
 * and read through getters, with no setters. Dates stay as text and are parsed where they are
 * shown or sorted.
 */
package com.telrivik.android.app.multi;

public class EventEntry {

    private String mConferenceName;
    private String mId;
    private String mStartDatetime;
    private String mEndDatetime;
    /**
     * MultiAdapter reads the literal text "false" here as meaning there is no picture.
     */
    private String mImageUrl;
    private String mImageOriginalSize;

    public EventEntry(String conference_name, String id, String start_datetime,
                      String end_datetime, String image_url, String image_original_size)
    {
        mConferenceName = conference_name;
        mId = id;
        mStartDatetime = start_datetime;
        mEndDatetime = end_datetime;
        mImageUrl = image_url;
        mImageOriginalSize = image_original_size;
    }

    public String getConferenceName() {
        return mConferenceName;
    }

    public String getId() {
        return mId;
    }

    public String getStartDatetime() {
        return mStartDatetime;
    }

    public String getEndDatetime() {
        return mEndDatetime;
    }

    public String getImageUrl() { return mImageUrl; }

    public String getImageOriginalSize() {
        return mImageOriginalSize;
    }
}
