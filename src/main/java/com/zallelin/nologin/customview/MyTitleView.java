/*
 * Inflates the view_title layout into a title bar and wires its left image and right text as
 * buttons. The title and the right text come from XML attributes, with the title falling back to
 * the hosting Activity's title. With no left listener, the left button finishes that Activity, and
 * the right button does nothing until a listener is set. The other methods change the parts'
 * drawables, visibility and text after inflation.
 */
package com.zallelin.nologin.customview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallelin.nologin.R;

// Title bar: left button (back by default), title (android:text, else the activity's), head picture, right button.
public class MyTitleView extends RelativeLayout {

	public interface TitleLeftOnclikListener {
		void leftOnclick();
	}

	public interface TitleRightOnclikListener {
		void rightOnclick();
	}

	private final ImageView left, head;
	private final TextView right;
	private TitleLeftOnclikListener leftListener;
	private TitleRightOnclikListener rightListener;

	public MyTitleView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_title, this);
		left = (ImageView) findViewById(R.id.mtv_left);
		head = (ImageView) findViewById(R.id.mtv_head);
		right = (TextView) findViewById(R.id.mtv_right);
		// The primary colour is only a default, so a background set in XML is kept.
		if (getBackground() == null) {
			setBackgroundResource(R.color.colorPrimary);
		}
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyTitleView);
		CharSequence title = a.getText(R.styleable.MyTitleView_android_text);
		right.setText(a.getText(R.styleable.MyTitleView_titleRightText));
		a.recycle();
		// The fallback applies only when the host is an Activity; any other context leaves the
		// title null.
		if (title == null && context instanceof Activity) {
			title = ((Activity) context).getTitle();
		}
		((TextView) findViewById(R.id.mtv_title)).setText(title);
		// The right button is made visible only if titleRightText was given; otherwise it keeps
		// the visibility set in the layout.
		if (right.length() > 0) {
			right.setVisibility(VISIBLE);
		}
		left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A left listener replaces the default finish rather than running before it.
				if (leftListener != null) {
					leftListener.leftOnclick();
				} else if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		});
		right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rightListener != null) {
					rightListener.rightOnclick();
				}
			}
		});
	}

	public void setLeftListener(TitleLeftOnclikListener listener) {
		leftListener = listener;
	}

	// shows the right button; without text or drawable it reads "OK"
	public void setRightListener(TitleRightOnclikListener listener) {
		rightListener = listener;
		// Index 2 is the right drawable, as set by setTitleRightDrawable, so an icon-only button
		// gets no OK text.
		if (TextUtils.isEmpty(right.getText()) && right.getCompoundDrawables()[2] == null) {
			right.setText(R.string.ok);
		}
		right.setVisibility(VISIBLE);
	}

	// the left button of a main-page menu entry opens/closes the SlidingMenu
	public void setMenuButton() {
		left.setImageResource(R.drawable.title_left);
		// The SlidingMenu is looked up by id from the root view at click time, so it must be in
		// the same window with the id slidingmenu.
		setLeftListener(() -> ((SlidingMenu) getRootView().findViewById(R.id.slidingmenu)).toggle());
	}

	public void setTitleLeftDrawable(Drawable drawable) {
		left.setImageDrawable(drawable);
	}

	public void setTitleRightDrawable(Drawable drawable) {
		// The text is cleared so only the icon shows; a later setRightListener then sees the icon
		// and adds no text.
		right.setText(null);
		right.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
		right.setVisibility(VISIBLE);
	}

	public void setLeftVisible(int visibility) {
		left.setVisibility(visibility);
	}

	public void setRightVisible(int visibility) {
		right.setVisibility(visibility);
	}

	// shows the right button, emphasised when high
	public void highRight(boolean high) {
		right.setVisibility(VISIBLE);
		// Accent colour and bold when high, white and normal weight otherwise.
		right.setTextColor(getResources().getColor(high ? R.color.colorAccent : R.color.white));
		right.setTypeface(null, high ? Typeface.BOLD : Typeface.NORMAL);
	}

	public void setbackground(int resId) {
		setBackgroundResource(resId);
	}

	public void setHeadViewVisable() {
		head.setVisibility(VISIBLE);
	}

	public void setHeadView(Drawable drawable) {
		head.setImageDrawable(drawable);
	}

	// login_type 0 or 20 (unset) means logged out
	public void showLoginStatus(int loginType) {
		right.setText(loginType == 0 || loginType == 20 ? R.string.views_login : R.string.views_logout);
		right.setVisibility(VISIBLE);
	}
}
