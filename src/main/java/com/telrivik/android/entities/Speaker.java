/*
 * Holds a speaker's numeric id, name and surname, as given to the constructor.
 */
package com.telrivik.android.entities;

public class Speaker {

	private long mIdSpeaker;
	private String mName;
	private String mSurname;

	public Speaker(long idSpeaker, String name, String surname) {
		this.mIdSpeaker = idSpeaker;
		this.mName = name;
		this.mSurname = surname;

	}
}
