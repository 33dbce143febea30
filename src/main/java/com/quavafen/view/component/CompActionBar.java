/*
 * A title bar that inflates its own layout with an up button, a title, a menu icon and a
 * right-hand text, then styles them from XML attributes. Construction runs initViews before
 * applyAttributes because the attributes are written into the child views found there. By default
 * the up button finishes the host activity when the context is one. The setters replace listeners,
 * text and icons afterwards.
 */
package com.quavafen.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardetor.xiongxionghua.AppStyleables;
import com.gardetor.xiongxionghua.R;

public class CompActionBar extends DoubleClickView {
	private ImageView upButton;
	private TextView titleView;
	private ImageView menuItem;
	private TextView rightText;
	private OnClickListener backListener;

	public CompActionBar(Context context) {
		this(context, null);
	}

	public CompActionBar(Context context, AttributeSet attrs) {
		// Uses the R.attr.a theme attribute as the default style; applyAttributes falls back to
		// R.style.eq when that attribute gives no style.
		this(context, attrs, R.attr.a);
	}

	public CompActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
		applyAttributes(context, attrs, defStyle);
	}

	private void applyAttributes(Context context, AttributeSet attrs,
			int defStyle) {
		TypedArray typedArray = context
				.obtainStyledAttributes(attrs,
						AppStyleables.CompActionBar,
						defStyle, R.style.eq);
		// The indices follow their use here: 0 title, 1 up icon, 2 menu icon, 3 background, 4
		// right text.
		setBackgroundDrawable(typedArray
				.getDrawable(3));
		String title = typedArray.getString(0);
		titleView.setText(title);

		Drawable upDrawable = typedArray
				.getDrawable(1);
		if (upDrawable != null) {
			upButton.setImageDrawable(upDrawable);
		}

		Drawable rightDrawable = typedArray
				.getDrawable(2);
		if (rightDrawable != null) {
			menuItem.setImageDrawable(rightDrawable);
		}

		String rightTextString = typedArray.getString(4);
		// A non-empty right text takes the place of the menu icon, which is hidden.
		if (rightTextString != null && !rightTextString.isEmpty()) {
			rightText.setText(rightTextString);
			rightText.setVisibility(View.VISIBLE);
			menuItem.setVisibility(View.GONE);
		}

		typedArray.recycle();
	}

	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(R.layout.ac, this);
		upButton = (ImageView) findViewById(R.id.actionbar_up_to_home);
		upButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Context context = getContext();
				// Does nothing when the view was inflated with a context that is not an Activity.
				if (context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		});
		titleView = (TextView) findViewById(R.id.actionbar_title);
		menuItem = (ImageView) findViewById(R.id.actionbar_menu_item);
		rightText = (TextView) findViewById(R.id.actionbar_right_text);
	}

	/**
	 * Sets the click listener onf up to home button
	 * 
	 * @param listener
	 */
	public void setUpToHomeClickOnListener(OnClickListener listener) {
		upButton.setOnClickListener(listener);
	}

	/**
	 * Set the up to back listener
	 * 
	 * @param activity
	 */
	public void setUpDefaultToBack(final Activity activity) {
		// The listener is built on the first call only, so later calls reuse it and finish the
		// activity given first.
		if (null == backListener) {
			backListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			};
		}
		upButton.setOnClickListener(backListener);
	}

	/**
	 * Sets the title string
	 * 
	 * @param title
	 *            String text
	 */
	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * Sets the menu item drawable
	 * 
	 * @param resId
	 */
	public void setMenuItemDrawable(int resId) {
		menuItem.setImageResource(resId);
		menuItem.setVisibility(View.VISIBLE);
		// A resId of 0 hides the item instead of showing an empty icon.
		if (resId == 0) {
			menuItem.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the menu item click listener
	 * 
	 * @param listener
	 */
	public void setMenuItemClickListener(OnClickListener listener) {
		menuItem.setOnClickListener(listener);
	}

	public void setRigthTextClickListner(OnClickListener listener) {
		rightText.setOnClickListener(listener);
	}

	public void setRightText(String text) {
		rightText.setText(text);
	}

	public void setRightTextVisibility(int visibility) {
		if (rightText != null)
			rightText.setVisibility(visibility);
	}
}
