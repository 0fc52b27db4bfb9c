/*
 * Button that swaps between a selected and an unselected background, both read from its custom
 * attributes or set later. setSelect and revert only apply the stored drawables, so the setters
 * must run first when the button is built in code.
 */
package com.galterio.cloudy.app.ui.component;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.galterio.cloudy.app.R;

/**
 * 自定义按钮
 * 可获取设置的背景图片
 */
public class MyButton extends Button {

	//按钮选中时的背景图片
	private Drawable drawable = null;
	//按钮没有选中时的背景图片
	private Drawable drawableXML = null;
	
	/**
	 * Built without attributes, both drawables stay null until set.
	 */
	public MyButton(Context context) {
		super(context);
	}
	
	public MyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		//取自定义按钮 自定义的属性值public static final int[] MyButton
		TypedArray a = context.obtainStyledAttributes(attrs , R.styleable.MyButton);
		// The unselected drawable becomes the background right after reading, so the button starts
		// unselected.
		if(a != null){
			//从上面取到的值抽取我们需要的
			this.drawable = a.getDrawable(R.styleable.MyButton_select_bg);
			this.drawableXML = a.getDrawable(R.styleable.MyButton_select_bg_xml);
			a.recycle();
		}
		//给按钮的背景加上自定义的背景值
		setBackgroundDrawable(drawableXML);
	}
	
	/**
	 * 设置按钮被选中时的背景
	 */
	public void setSelect(){
		setBackgroundDrawable(this.drawable);
	}
	
	/**
	 * 设置按钮没有被选中时的背景
	 */
	public void revert(){
		setBackgroundDrawable(this.drawableXML);
	}
	
	/**
	 * 设置按钮被选中时的背景
	 */
	public void setSelectBg(Drawable bg){
		// Only stored; it shows on the next setSelect call.
		this.drawable = bg;
	}
	
	/**
	 * 设置按钮没有被选中时的背景
	 */
	public void setSelectBgXml(Drawable bgxml){
		// Unlike the selected drawable, this one is applied at once.
		this.drawableXML = bgxml;
		setBackgroundDrawable(this.drawableXML);
	}
	
	/**
	 * 设置按钮被选中时的背景
	 */
	public void setSelectBg(int id){
		Context context = this.getContext();
		Resources res = context.getResources();
		setSelectBg(res.getDrawable(id));
	}
	
	/**
	 * 设置按钮没有被选中时的背景
	 */
	public void setSelectBgXml(int id){
		Context context = this.getContext();
		Resources res = context.getResources();
		setSelectBgXml(res.getDrawable(id));
	}
}
