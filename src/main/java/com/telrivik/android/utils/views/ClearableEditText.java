/*
 * Adds a clear icon to the right end of an EditText that is shown only while the field has focus
 * and holds text; tapping it empties the field and notifies the Listener. The field registers
 * itself as its own touch, focus and text listener. The overridden setters store outside listeners
 * instead of registering them, and the internal handlers forward to them, so the internal
 * listeners stay in place.
 */
package com.telrivik.android.utils.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class ClearableEditText extends EditText implements View.OnFocusChangeListener, View.OnTouchListener,TextWatcher {

    private Listener mListener;
    Drawable mClearDrawable;
    private View.OnFocusChangeListener mOnFocusChangeListener;
    private View.OnTouchListener mOnTouchChangeListener;


    public ClearableEditText(Context context) {
        super(context);
        initialize();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both text callbacks update the icon only while the field is focused, so text set on an
        // unfocused field leaves the icon hidden.
        if (isFocused()) {
            setClearIconVisibility(getText().length() > 0);
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isFocused()) {
            setClearIconVisibility(getText().length() > 0);
        }
    }


    private void initialize() {
        // Index 2 is the right compound drawable. One set in XML becomes the clear icon; otherwise
        // a framework icon is looked up.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(getDefaultIconId());
        }

        // The icon is drawn at 70% of its intrinsic size; e.g. a 48 by 48 icon gets 33 by 33
        // bounds after the int cast.
        mClearDrawable.setBounds(0, 0, (int)(mClearDrawable.getIntrinsicWidth() * .7f), (int)(mClearDrawable.getIntrinsicHeight() * .7f));

        // Hiding the icon at the start also removes any right drawable from XML until text appears
        // in a focused field.
        setClearIconVisibility(false);

        super.setOnTouchListener(this);

        super.setOnFocusChangeListener(this);

        addTextChangedListener(this);
    }

    private void setClearIconVisibility(boolean visible) {
        Drawable icon = visible ? mClearDrawable : null;
        setCompoundDrawables(
                getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                icon,
                getCompoundDrawables()[3]
        );
    }

    private int getDefaultIconId() {
        // getIdentifier returns 0 when the framework has no drawable by that name, and the
        // fallback icon is used then.
        int id = getResources().getIdentifier("ic_clear", "drawable", "android");
        if (id == 0) {
            id = android.R.drawable.presence_offline;
        }
        return id;
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisibility(getText().length() > 0);
        } else {
            setClearIconVisibility(false);
        }

        if (mOnFocusChangeListener != null) {
            mOnFocusChangeListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public void setOnFocusChangeListener(View.OnFocusChangeListener listener) {
        mOnFocusChangeListener = listener;
    }


    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        mOnTouchChangeListener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean did_consume = false;
        // The hit area counts only while the icon is shown and spans the icon's full intrinsic
        // width in from the right padding, wider than its 70% drawn bounds.
        if (getCompoundDrawables()[2] != null &&
                event.getX() > (getWidth() - getPaddingRight() - mClearDrawable.getIntrinsicWidth())) {
            // Every event in the area is consumed so the whole gesture stays with the icon, but
            // the text is cleared only on ACTION_UP.
            did_consume = true;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // setText fires the text watcher, which hides the icon because the text is now
                // empty.
                setText("");
                if(mListener!=null) mListener.didClearText();
            }
        } else {
            if (mOnTouchChangeListener != null) {
                did_consume = mOnTouchChangeListener.onTouch(v, event);
            }
        }
        return did_consume;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }


    public interface Listener {
        void didClearText();
    }


}
