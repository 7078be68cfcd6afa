/*
 * Gives list adapters a two-step row pipeline on top of ArrayAdapter. getView creates a row
 * through newView only when no recycled view is passed in, then hands that row and its item to
 * bindView on every call. The default newView inflates the single layout given to the constructor
 * and the default bindView does nothing, so subclasses fill rows by overriding bindView and may
 * override newView to use the view type chosen by getItemViewType.
 */
package com.telrivik.android.utils.adpaters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class BaseArrayAdapter<T> extends ArrayAdapter<T> {

    /**
     * The same list is handed to ArrayAdapter, so getItem, getAllItems and the superclass all see
     * one set of items.
     */
    private ArrayList<T> mItems;
    private LayoutInflater mInflater;

    private int mDefaultLayout;


    public BaseArrayAdapter(Context context, ArrayList<T> items) {
        // Layout 0 means there is no default layout, so rows then need an overridden newView,
        // because the default one throws.
        this(context, items, 0);
    }

    public BaseArrayAdapter(Context context, ArrayList<T> items, int defaultLayout) {
        super(context, defaultLayout, items);
        mItems = items;
        mDefaultLayout = defaultLayout;
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(parent, getItemViewType(position));
        }
        bindView(convertView, getItem(position));
        return convertView;
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    protected View newView(ViewGroup parent, int viewType) {
        if (getDefaultLayout() == 0) {
            throw new IllegalStateException("Brak domyślnego layoutu dla wiersza listy");
        }
        return getInflater().inflate(getDefaultLayout(), parent, false);
    }

    protected void bindView(View view, T object) {
    }


    public LayoutInflater getInflater() {
        return mInflater;
    }

    public int getDefaultLayout() {
        return mDefaultLayout;
    }

    public ArrayList<T> getAllItems() {
        return mItems;
    }

}
