/*
 * An empty-state row that inflates a layout holding a message and a retry button. Its setters
 * change the message, the button label and the button's click listener; the int overloads resolve
 * a string resource and forward to the String versions.
 */
package com.quavafen.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardetor.xiongxionghua.R;
import com.gardetor.xiongxionghua.widget.ThemeButton;

public class CarNoDataView extends LinearLayout{
	private TextView	noDataText;
	private ThemeButton retryButton;
	public CarNoDataView(Context context) {
		super(context);
		init();
	}
	
	public CarNoDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * Both constructors run this, so the child views exist before any setter is called.
	 */
	private void init(){
		inflate(getContext(), R.layout.a8, this);
		noDataText = (TextView) findViewById(R.id.carlife_nodata_text);
		retryButton = (ThemeButton) findViewById(R.id.carlife_nodata_bt);
	}
	
	public void setRefrshBtClickListner(OnClickListener onClickListener){
		retryButton.setOnClickListener(onClickListener);
	}
	
	public void setNoDataText(int redId){
		setNoDataText(getContext().getString(redId));
	}
	
	public void setNoDataText(String text){
		noDataText.setText(text);
	}
	public void setBtName(int redId){
		setBtName(getContext().getString(redId));
	}
	
	public void setBtName(String text){
		retryButton.setText(text);
	}
}
