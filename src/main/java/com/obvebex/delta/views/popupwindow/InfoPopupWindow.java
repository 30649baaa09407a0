package com.obvebex.delta.views.popupwindow;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obvebex.delta.R;

/**
 * Popup class for show for the info icon.
 */
public class InfoPopupWindow {
    private Context mContext;
    private View mContainer;
    private PopupWindow mPopup;
    private View mLayout;

    private View mParent;
    private boolean mIsShowing = false;

    /**
     * Constructor.
     *
     * @param context          Context.
     * @param container        View.
     * @param parent           Parent View.
     * @param clickDetector    View.OnClickListener.
     */
    public InfoPopupWindow(Context context, View container, View parent,
                           View.OnClickListener clickDetector) {
        mContext = context;
        mParent = parent;
        mContainer = container;

        LayoutInflater inflater = LayoutInflater.from(context);
        mLayout = inflater.inflate(R.layout.info_popup, null);
        // The layout is measured once with no size limits, so the measured width and height used
        // to place and size the popup are fixed from here on.
        mLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        mLayout.findViewById(R.id.left).setOnClickListener(clickDetector);
        mLayout.findViewById(R.id.right).setOnClickListener(clickDetector);
    }

    /**
     * Shows the info popup window.
     * @param topRightPnt Point indicating at what height the info window should appear.
     */
    public void show(Point topRightPnt) {
        // Calling show while visible acts as a toggle and hides the popup.
        if (isShowing()) {
            dismiss();
        } else {
            mPopup = new PopupWindow(mContext);
            mPopup.setContentView(mLayout);
            mPopup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // A non-null background is what lets the popup receive outside touches and be
            // dismissed by them; without one, ACTION_OUTSIDE events are not delivered.
            mPopup.setBackgroundDrawable(new BitmapDrawable());
            mPopup.setOutsideTouchable(true);
            mPopup.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    boolean result;
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();
                        int[] parent = new int[2];
                        mParent.getLocationOnScreen(parent);
                        // Outside touches that land within the parent's bounds on screen leave the
                        // popup open, so a tap on the info icon reaches its own handler instead of
                        // being dismissed here first. The edges count as outside.
                        if (x >= parent[0] + mParent.getWidth() || x <= parent[0]
                                || y >= parent[1] + mParent.getHeight() || y <= parent[1]) {
                            dismiss();
                        }
                        // Returning false lets the outside touch carry on to the views beneath.
                        result = false;
                    } else {
                        result = mLayout.onTouchEvent(event);
                    }
                    return result;
                }
            });

            mPopup.setAnimationStyle(R.style.Animations_PopUpMenu_Info);
            mPopup.showAtLocation(mContainer, Gravity.NO_GRAVITY,
                    mParent.getRight() - mLayout.getMeasuredWidth(), topRightPnt.y);
            mPopup.update(mLayout.getMeasuredWidth(), mLayout.getMeasuredHeight());

            mIsShowing = true;
        }
    }

    /**
     * Dismiss the info popup window.
     */
    public void dismiss() {
        // The flag is cleared even when there is no popup or it has already closed, so isShowing
        // reports false after any dismiss.
        mIsShowing = false;
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    /**
     * Check for the visibility of the info popup window, which the back key or an outside touch
     * may also have closed.
     * @return True if visible else false.
     */
    public boolean isShowing() {
        return mIsShowing && mPopup.isShowing();
    }

}
