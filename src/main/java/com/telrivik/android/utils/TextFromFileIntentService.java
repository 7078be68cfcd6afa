/*
 * Reads a text asset named by the EXTRA_TEXT extra on the IntentService worker thread. It
 * broadcasts the contents back under PrivacyPolicyActivity.TEXT_INTENT_FILTER in
 * EXTRA_TEXT_RESULT, with lines rejoined by single newline characters.
 */
package com.telrivik.android.utils;

import android.app.IntentService;
import android.content.Intent;

import com.telrivik.android.app.policy.PrivacyPolicyActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class TextFromFileIntentService extends IntentService {

    public static final String EXTRA_TEXT = TextFromFileIntentService.class.getName() + ".EXTRA_TEXT";
    public static final String EXTRA_TEXT_RESULT = TextFromFileIntentService.class.getName() + ".EXTRA_TEXT_RESULT";


    public TextFromFileIntentService() {
        super("TextFromFile");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        BufferedReader reader = null;

        StringBuilder buf = new StringBuilder();
        try {
            InputStream is = getAssets().open(intent.getStringExtra(EXTRA_TEXT));
            reader = new BufferedReader(new InputStreamReader(is));
            String str;
            boolean isFirst = true;
            // readLine drops each line ending, so a newline goes before every line but the first.
            // Lines "a" and "b" become "a\nb" with no trailing newline, and CRLF endings come out
            // as plain newlines.
            while ((str = reader.readLine()) != null) {
                if (isFirst)
                    isFirst = false;
                else
                    buf.append('\n');
                buf.append(str);
            }

            Intent result_intent = new Intent(PrivacyPolicyActivity.TEXT_INTENT_FILTER);
            result_intent.putExtra(EXTRA_TEXT_RESULT, buf.toString());
            sendBroadcast(result_intent);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedReader also closes the wrapped asset stream.
            if (reader != null) try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
