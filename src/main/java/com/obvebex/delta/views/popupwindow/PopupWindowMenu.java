/*
 * Wraps a PopupWindow whose whole content is one LinearLayout. Each addActionItem call appends a
 * TextView whose click handler captures that item's index and action. The listener field is read
 * at click time, so it can be set before or after items are added. show opens the window as a
 * drop-down below the anchor.
 */
package com.obvebex.delta.views.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvebex.delta.R;

/**
 * Popup that lists its action items under an anchor view. A tap on an item reports its position
 * and action id to the listener and closes the popup.
 */
public class PopupWindowMenu {

    public interface OnActionItemClickListener {
        void onItemClick(PopupWindowMenu source, int pos, int actionId);
    }

    private Context mContext;
    private LinearLayout mTrack;
    private PopupWindow mWindow;
    private OnActionItemClickListener mListener;

    /**
     * @param orientation LinearLayout.HORIZONTAL (0) or LinearLayout.VERTICAL (1) item order
     */
    public PopupWindowMenu(Context context, int orientation) {
        mContext = context;
        mTrack = new LinearLayout(context);
        mTrack.setOrientation(orientation);
        // The final true makes the window focusable, so it takes key input such as back while
        // open.
        mWindow = new PopupWindow(mTrack, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // With a background set and outside touch enabled, a touch outside the window dismisses
        // it.
        mWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.dark_gray)));
        mWindow.setOutsideTouchable(true);
    }

    public void addActionItem(final ActionItem action) {
        // The index is the child count before adding, so items get 0, 1, 2 in add order. It is
        // fixed at add time.
        final int pos = mTrack.getChildCount();
        TextView item = new TextView(mContext);
        item.setText(action.getTitle());
        item.setTextColor(mContext.getResources().getColor(android.R.color.white));
        // Padding values are raw pixels, not density-scaled.
        item.setPadding(24, 16, 24, 16);
        item.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener the tap only closes the popup.
                if (mListener != null) {
                    mListener.onItemClick(PopupWindowMenu.this, pos, action.getActionId());
                }
                // Dismisses after the listener runs, whether or not a listener is set.
                mWindow.dismiss();
            }
        });
        mTrack.addView(item);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        mListener = listener;
    }

    public void show(View anchor) {
        mWindow.showAsDropDown(anchor);
    }
}
