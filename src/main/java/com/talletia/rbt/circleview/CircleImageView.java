package com.talletia.rbt.circleview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talletia.rbt.ui.R;

/**
 * An item of a CircleLayout: its name comes from app:name, its position is its index in the
 * circle, set by the CircleLayout when the item is added.
 */
public class CircleImageView extends ImageView {

	private String name;
	private int position;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.CircleImageView);
			name = a.getString(R.styleable.CircleImageView_name);
			a.recycle();
		}
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPosition() {
		return position;
	}

	void setPosition(int position) {
		this.position = position;
	}
}
