/*
 * Maps one conference JSON object to a Conference entity for the shared Parser base. Only
 * id_conference and is_open are read as required integers, so a missing one throws JSONException.
 * Every other field turns a missing or null value into an empty string.
 */
package com.telrivik.android.app.login;

import com.telrivik.android.entities.Conference;
import com.telrivik.android.utils.api.Parser;

import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceParser extends Parser<Conference> {
	@Override
	protected Conference parseObject(JSONObject object) throws JSONException {
		// is_open becomes true only for exactly 1, so 0 or 2 both give false. The arguments must
		// follow the Conference constructor's parameter order, because most of them are strings
		// and a swapped pair would still compile.
		return new Conference(object.getInt("id_conference"),
				object.isNull("entry_code") ? "" : object
						.getString("entry_code"), object
						.getInt("is_open") == 1,
				object.isNull("conference_name_en") ? "" : object.getString("conference_name_en"),
				object.isNull("image_url") ? "" : object
						.getString("image_url"),
				object.isNull("conference_subtitle_en") ? "" : object
						.getString("conference_subtitle_en"),
				object.isNull("conference_description_en") ? "" : object
						.getString("conference_description_en"),
				object.isNull("app_market_url_android") ? "" : object
						.getString("app_market_url_android"),
				object.isNull("start_datetime") ? "" : object.getString("start_datetime"),
				object.isNull("end_datetime") ? "" : object.getString("end_datetime"),
				object.isNull("duration") ? "" : object.getString("duration"),
				object.isNull("facebook") ? "" : object.getString("facebook"),
				object.isNull("twitter") ? "" : object.getString("twitter"),
				object.isNull("foursquare") ? "" : object.getString("foursquare"),
				object.isNull("youtube") ? "" : object.getString("youtube"),
				object.isNull("website") ? "" : object.getString("website"),
				object.isNull("email") ? "" : object.getString("email"),
				object.isNull("phone") ? "" : object.getString("phone")
				);
	}
}
