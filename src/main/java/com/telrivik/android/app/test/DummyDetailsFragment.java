/*
 * Builds a parallax details screen over a list of 100 placeholder speakers. A header placeholder
 * sits above the rows. On each scroll event, the photo moves up at a quarter of the scroll
 * distance and the details container moves at full speed, each clamped. The details background
 * darkens in steps as the list scrolls. The scroll distance is estimated by getScrollY from the
 * first visible child, assuming rows of equal height.
 */
package com.telrivik.android.app.test;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.telrivik.android.R;
import com.telrivik.android.entities.Speaker;
import com.telrivik.android.utils.adpaters.BaseArrayAdapter;

import java.util.ArrayList;

public class DummyDetailsFragment extends Fragment {

    private LinearLayout mHeader;
    private float mMinHeaderTranslation;
    private ListView mListView;
    private ImageView mImage;
    private RelativeLayout mEventDetails;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_dummydetails, container, false);
        mListView = (ListView) root.findViewById(R.id.eventSpeakersLV);
        mImage = (ImageView) root.findViewById(R.id.speakerPhoto);
        mEventDetails = (RelativeLayout) root.findViewById(R.id.eventDetailsContainer);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        /** Prepare ListView **/
        mHeader = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.details_header_placeholder, mListView, false);
        mListView.addHeaderView(mHeader);

        mMinHeaderTranslation = -mHeader.getHeight() + 144;
        mListView.setAdapter(new TmpAdapter(getActivity(), getSpeakers(), R.layout.listitem_speaker));
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With a scroll of 400 the photo moves up 100 px. The header-height clamp applies
                // once the scroll exceeds four times that height.
                mImage.setTranslationY(Math.max(-(getScrollY() / 4), -mHeader.getHeight()));
                // The container follows the scroll one to one but stops at -(header height - 420).
                // For a 600 px header it stops at -180.
                mEventDetails.setTranslationY(Math.max(-getScrollY(), -mHeader.getHeight() + 420));

                // The scroll is cut into steps of 15 px, and each step's hex digit is doubled as
                // the alpha of black. A scroll of 150 gives 10, "#aa000000". At 240 and beyond the
                // step reaches 16 and the last tint is kept.
                if (getScrollY() > 0 && getScrollY() / 15 < 16) {
                    mEventDetails.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#" + Integer.toHexString((getScrollY() / 15)) + Integer.toHexString((getScrollY() / 15)) + "000000")));
                }
            }

            public int adjustAlpha(int color, float factor) {
                int alpha = Math.round(Color.alpha(color) * factor);
                int red = Color.red(color);
                int green = Color.green(color);
                int blue = Color.blue(color);
                return Color.argb(alpha, red, green, blue);
            }

            // Scroll offset = hidden part of the first child + rows above it at that child's
            // height + header height once the header is off screen. For example, position 3, top
            // -40, row 100, header 600 gives 40 + 300 + 600 = 940.
            public int getScrollY() {
                View c = mListView.getChildAt(0);
                if (c == null) {
                    return 0;
                }

                int firstVisiblePosition = mListView.getFirstVisiblePosition();
                int top = c.getTop();

                int headerHeight = 0;
                if (firstVisiblePosition >= 1) {
                    headerHeight = mHeader.getHeight();
                }

                return -top + firstVisiblePosition * c.getHeight() + headerHeight;
            }
        });

    }

    /**
     * Fills the list with 100 identical entries through an instance initializer on an anonymous
     * ArrayList subclass.
     */
    private ArrayList<Speaker> getSpeakers() {
        return new ArrayList<Speaker>() {{
            for (int i = 0; i < 100; i++) {
                add(new Speaker(i, "Alex", "Tester"));
            }
        }};
    }

    /**
     * Only forwards its arguments to BaseArrayAdapter.
     */
    class TmpAdapter extends BaseArrayAdapter<Speaker> {

        public TmpAdapter(Context ctx, ArrayList<Speaker> speakers, int itemLayoutID) {
            super(ctx, speakers, itemLayoutID);
        }
    }
}
