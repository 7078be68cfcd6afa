/*
 * Pairs a track's integer id with its name; both have setters, so one Track shared by several
 * events changes for all of them.
 */
package com.telrivik.android.entities;

public class Track {

	private int mIdTrack;
	private String mTrackName;

	public Track(int idTrack, String trackName) {
		this.mIdTrack = idTrack;
		this.mTrackName = trackName;
	}

	public int getIdTrack() {
		return mIdTrack;
	}

	public void setIdTrack(int idTrack) {
		this.mIdTrack = idTrack;
	}

	public String getTrackName() {
		return mTrackName;
	}

	public void setTrackName(String trackName) {
		this.mTrackName = trackName;
	}
}
