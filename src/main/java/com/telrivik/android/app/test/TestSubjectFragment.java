/*
 * Shows 100 placeholder speakers, using the schedule item layout, below a header placeholder. Any
 * tap opens TestDetailsActivity.
 */
package com.telrivik.android.app.test;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrivik.android.R;
import com.telrivik.android.entities.Speaker;
import com.telrivik.android.utils.adpaters.BaseArrayAdapter;

import java.util.ArrayList;

public class TestSubjectFragment extends Fragment {

    private ListView mList;
    private View mHeader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_event_list, container, false);
        mList = (ListView) root.findViewById(R.id.eventsList);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The header is added before setAdapter, the order older ListView implementations require.
        // It takes position 0, shifting every row's position by one.
        mHeader = getActivity().getLayoutInflater().inflate(R.layout.listview_default_header_placeholder, mList, false);
        mList.addHeaderView(mHeader);
        mList.setAdapter(new TmpAdapter(getActivity(), getSpeakers(), R.layout.listitem_schedule));
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position and id are ignored, so every row, including the header, opens the same
                // screen.
                startActivity(new Intent(getActivity(), TestDetailsActivity.class));
            }
        });

    }

    /**
     * 100 identical entries built in an anonymous subclass initializer.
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
