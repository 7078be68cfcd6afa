/*
 * Holds one scheduled event within a conference: its time slot, room, track and speakers, all set
 * once through the constructor and read through getters. Datetimes and order stay as
 * caller-supplied strings.
 */
package com.telrivik.android.entities;

import java.util.ArrayList;

public class Event {

	private int mIdEvent;
	private int mIdConference;
	private String mEventName;
	private String mDescription;
	private String mStartDatetime;
	private String mEndDatetime;
	private int mIdRoom;
	private String mRoomName;
	private String mFacilityName;
	private Track mTrack;
	private String mOrder;
	private ArrayList<Speaker> mSpeakersList;

	public Event (int idEvent, int idConference, String eventName,
				  String description, String startDatetime, String endDatetime,
				  int idRoom, String roomName, String facilityName, Track track,
				  String order, ArrayList<Speaker> speakersList) {
		this.mIdEvent = idEvent;
		this.mIdConference = idConference;
		this.mEventName = eventName;
		this.mDescription = description;
		this.mStartDatetime = startDatetime;
		this.mEndDatetime = endDatetime;
		this.mIdRoom = idRoom;
		this.mRoomName = roomName;
		this.mFacilityName = facilityName;
		// Holds the Track object itself, so setter changes on a shared Track show in every event
		// using it.
		this.mTrack = track;
		this.mOrder = order;
		// The speakers list is stored as the same reference that was passed in, and
		// getSpeakersList returns it directly, so changes made by the caller or by readers show up
		// in this event.
		this.mSpeakersList = speakersList;
	}

	public int getIdEvent() {
		return mIdEvent;
	}

	public int getIdConference() {
		return mIdConference;
	}

	public String getEventName() {
		return mEventName;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getStartDatetime() {
		return mStartDatetime;
	}

	public String getEndDatetime() {
		return mEndDatetime;
	}

	public int getIdRoom() {
		return mIdRoom;
	}

	public String getRoomName() {
		return mRoomName;
	}

	public String getFacilityName() {
		return mFacilityName;
	}

	public Track getTrack() {
		return mTrack;
	}

	public String getOrder() {
		return mOrder;
	}

	public ArrayList<Speaker> getSpeakersList() {
		return mSpeakersList;
	}

}
