/*
 * Shows images with rounded or oval corners, a border and shader tiling by wrapping each image,
 * and optionally the background, in a RoundedDrawable. The constructor reads the styled attributes
 * into fields (scale type, eight-value corner radii, border, oval, tile modes). updateDrawable
 * copies those fields onto the wrapped drawable, descending into LayerDrawable layers. Setters
 * that change a field re-run updateDrawable and updateBackground, then invalidate. The requested
 * scale type is kept here for the drawable, while ImageView itself gets FIT_XY for every type
 * except MATRIX.
 */
package com.sybelio.library.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.sybelio.library.R;

/**
 * 圆角图片
 * */
public class RoundedImageView extends ImageView {

	public static final Shader.TileMode defaultTileMode = Shader.TileMode.CLAMP;

	/**
	 * Indexed by the integer value of android:scaleType, so the order matters: a value of 6
	 * selects CENTER_CROP, and an absent attribute (-1) falls back to FIT_CENTER below.
	 */
	private static final ScaleType[] scaleTypes = { ScaleType.MATRIX, ScaleType.FIT_XY, ScaleType.FIT_START,
			ScaleType.FIT_CENTER, ScaleType.FIT_END, ScaleType.CENTER, ScaleType.CENTER_CROP, ScaleType.CENTER_INSIDE };

	/**
	 * Resource id of the current image, or 0 after a bitmap, a drawable or a failed lookup;
	 * setImageResource compares against it to skip reloading the same id.
	 */
	private int imageResourceId;
	private Drawable drawable;
	private Drawable backgroundDrawable;

	/**
	 * Scale type as the caller requested it, returned by getScaleType and passed to
	 * RoundedDrawable; it can differ from the FIT_XY given to ImageView.
	 */
	private ScaleType scaleType;
	// 左上圆角半径
	private float cornerRadiusLeftTop = 0.0f;
	// 右上圆角半径
	private float cornerRadiusRightTop = 0.0f;
	// 右下圆角半径
	private float cornerRadiusRightBottom = 0.0f;
	// 左下圆角半径
	private float cornerRadiusLeftBottom = 0.0f;
	// 统一圆角半径
	private float cornerRadius = 0.0f;
	// 边框宽度
	private float borderWidth = 0.0f;

	// 边框颜色
	private ColorStateList borderColor = ColorStateList.valueOf(Color.BLACK);

	private boolean oval = false;
	private boolean mutateBackground = false;

	private Shader.TileMode tileModeX = defaultTileMode;
	private Shader.TileMode tileModeY = defaultTileMode;

	/**
	 * Eight values in x,y pairs for left-top, right-top, right-bottom and left-bottom, built once
	 * in the constructor.
	 */
	private float[] cornerRadii;

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.base_RoundedImageView, defStyleAttr, 0);
		int index = a.getInt(R.styleable.base_RoundedImageView_android_scaleType, -1);
		if (index >= 0) {
			setScaleType(scaleTypes[index]);
		} else {
			// default scaletype to FIT_CENTER
			setScaleType(ScaleType.FIT_CENTER);
		}

		// -1 marks an absent attribute, which the negative checks below turn into 0.
		cornerRadiusLeftTop = a
				.getDimensionPixelSize(R.styleable.base_RoundedImageView_base_riv_corner_radius_left_top, -1);
		cornerRadiusRightTop = a.getDimensionPixelSize(
				R.styleable.base_RoundedImageView_base_riv_corner_radius_right_top, -1);
		cornerRadiusRightBottom = a.getDimensionPixelSize(
				R.styleable.base_RoundedImageView_base_riv_corner_radius_right_bottom, -1);
		cornerRadiusLeftBottom = a.getDimensionPixelSize(
				R.styleable.base_RoundedImageView_base_riv_corner_radius_left_bottom, -1);
		cornerRadius = a.getDimensionPixelSize(R.styleable.base_RoundedImageView_base_riv_corner_radius, -1);
		borderWidth = a.getDimensionPixelSize(R.styleable.base_RoundedImageView_base_riv_border_width, -1);

		// Desired range: [0, Float.MAX_VALUE]
		if (cornerRadiusLeftTop < 0) {
			cornerRadiusLeftTop = 0.0f;
		}
		if (cornerRadiusRightTop < 0) {
			cornerRadiusRightTop = 0.0f;
		}
		if (cornerRadiusRightBottom < 0) {
			cornerRadiusRightBottom = 0.0f;
		}
		if (cornerRadiusLeftBottom < 0) {
			cornerRadiusLeftBottom = 0.0f;
		}
		if (cornerRadius < 0) {
			cornerRadius = 0.0f;
		}
		// A non-zero uniform radius overrides every per-corner value: corner_radius 8px gives
		// eight 8s, while corner_radius 0 with left_top 4px gives {4,4,0,0,0,0,0,0}.
		if (cornerRadius != 0.0f) {
			cornerRadii = new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius,
					cornerRadius, cornerRadius, cornerRadius, };
		} else {
			cornerRadii = new float[] { cornerRadiusLeftTop, cornerRadiusLeftTop, cornerRadiusRightTop,
					cornerRadiusRightTop, cornerRadiusRightBottom, cornerRadiusRightBottom, cornerRadiusLeftBottom,
					cornerRadiusLeftBottom, };
		}

		// Desired range: [0, Float.MAX_VALUE]
		if (borderWidth < 0) {
			borderWidth = 0.0f;
		}

		borderColor = a.getColorStateList(R.styleable.base_RoundedImageView_base_riv_border_color);
		if (borderColor == null) {
			borderColor = ColorStateList.valueOf(Color.BLACK);
		}

		mutateBackground = a.getBoolean(R.styleable.base_RoundedImageView_base_riv_mutate_background, false);
		oval = a.getBoolean(R.styleable.base_RoundedImageView_base_riv_oval, false);

		// -2 means the attribute is absent. The shared tile_mode is applied first, so tile_mode_x
		// and tile_mode_y, read afterwards, override it per axis.
		index = a.getInt(R.styleable.base_RoundedImageView_base_riv_tile_mode, -2);
		if (index != -2) {
			setTileModeX(parseTileMode(index));
			setTileModeY(parseTileMode(index));
		}

		index = a.getInt(R.styleable.base_RoundedImageView_base_riv_tile_mode_x, -2);
		if (index != -2) {
			setTileModeX(parseTileMode(index));
		}

		index = a.getInt(R.styleable.base_RoundedImageView_base_riv_tile_mode_y, -2);
		if (index != -2) {
			setTileModeY(parseTileMode(index));
		}

		updateDrawable(drawable);

		// With force, the background is wrapped in a RoundedDrawable and set on the view. This only
		// happens when mutate_background is set.
		updateBackground(true);
		super.setBackgroundDrawable(backgroundDrawable);

		a.recycle();
	}

	/**
	 * Maps the attribute's integer to a TileMode: 0 is CLAMP, 1 is REPEAT and 2 is MIRROR; any
	 * other value yields null.
	 */
	private static Shader.TileMode parseTileMode(int tileMode) {
		switch (tileMode) {
		case 0:
			return Shader.TileMode.CLAMP;
		case 1:
			return Shader.TileMode.REPEAT;
		case 2:
			return Shader.TileMode.MIRROR;
		}
		return null;
	}

	/**
	 * A changed mode re-applies every setting to the image and, when mutating, to the background
	 * before redrawing; an unchanged mode returns without work.
	 */
	public void setTileModeX(Shader.TileMode tileModeX) {

		if (this.tileModeX == tileModeX) {
			return;
		}

		this.tileModeX = tileModeX;
		updateDrawable(drawable);
		updateBackground(false);
		invalidate();
	}

	public void setTileModeY(Shader.TileMode tileModeY) {

		if (this.tileModeY == tileModeY) {
			return;
		}

		this.tileModeY = tileModeY;
		updateDrawable(drawable);
		updateBackground(false);
		invalidate();
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// Clearing the id lets a later setImageResource with a previously used id load again
		// instead of being skipped.
		imageResourceId = 0;
		drawable = RoundedDrawable.fromBitmap(bitmap);
		updateDrawable(drawable);
		super.setImageDrawable(drawable);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		imageResourceId = 0;
		this.drawable = RoundedDrawable.fromDrawable(drawable);
		updateDrawable(this.drawable);
		super.setImageDrawable(this.drawable);
	}

	@Override
	public void setImageResource(int resId) {
		// Reloads only for a new id; a failed lookup logs, resets the id to 0 and leaves
		// newDrawable null.
		if (imageResourceId != resId) {
			imageResourceId = resId;
			Resources resources = getResources();
			Drawable newDrawable = null;
			// Without Resources the image becomes null without being wrapped; an id of 0 passes
			// null into fromDrawable.
			if (resources != null) {
				if (imageResourceId != 0) {
					try {
						newDrawable = resources.getDrawable(imageResourceId);
					} catch (Exception e) {
						Log.w("RoundedImageView", "Unable to find resource: " + imageResourceId, e);
						// Don't try again.
						imageResourceId = 0;
					}
				}
				newDrawable = RoundedDrawable.fromDrawable(newDrawable);
			}
			drawable = newDrawable;
			updateDrawable(drawable);
			super.setImageDrawable(drawable);
		}
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		if (this.scaleType != scaleType) {

			this.scaleType = scaleType;

			// ImageView gets FIT_XY for all types but MATRIX, so it stretches the wrapped drawable
			// to the view, while the requested type reaches RoundedDrawable through
			// updateDrawable.
			switch (scaleType) {
			case CENTER:
			case CENTER_CROP:
			case CENTER_INSIDE:
			case FIT_CENTER:
			case FIT_START:
			case FIT_END:
			case FIT_XY:
				scaleType = ScaleType.FIT_XY;
				break;
			default:
				break;
			}

			super.setScaleType(scaleType);
			updateDrawable(drawable);
			updateBackground(false);
			invalidate();
		}
	}

	/**
	 * Copies the view's current settings onto a RoundedDrawable. For a LayerDrawable it recurses
	 * into each layer, so nested rounded layers are updated too; any other drawable type is left
	 * unchanged.
	 */
	private void updateDrawable(Drawable d) {
		if (d == null) {
			return;
		}

		if (d instanceof RoundedDrawable) {
			RoundedDrawable rd = (RoundedDrawable) d;
			rd.setScaleType(scaleType);
			rd.setCornerRadii(cornerRadii);
			rd.setBorderWidth(borderWidth);
			rd.setBorderColor(borderColor);
			rd.setOval(oval);
			rd.setTileModeX(tileModeX);
			rd.setTileModeY(tileModeY);
		} else if (d instanceof LayerDrawable) {
			// loop through layers to and set drawable properties
			LayerDrawable ld = (LayerDrawable) d;
			int n = ld.getNumberOfLayers();
			for (int i = 0; i < n; i++) {
				updateDrawable(ld.getDrawable(i));
			}
		}
	}

	/**
	 * Does nothing unless mutate_background is set. With force, the stored background is wrapped
	 * again, which happens when a new background arrives; without force, only its properties are
	 * refreshed.
	 */
	@SuppressWarnings("deprecation")
	private void updateBackground(boolean force) {
		if (!mutateBackground) {
			return;
		}

		if (force) {
			backgroundDrawable = RoundedDrawable.fromDrawable(backgroundDrawable);
		}
		updateDrawable(backgroundDrawable);
		// The background fills the view's bounds whatever the image's scale type.
		if (backgroundDrawable instanceof RoundedDrawable) {
			((RoundedDrawable) backgroundDrawable).setScaleType(ScaleType.FIT_XY);
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	@Override
	public ScaleType getScaleType() {
		return scaleType;
	}

	@Override
	public void setBackground(Drawable background) {
		setBackgroundDrawable(background);
	}

	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	public void setBackgroundDrawable(Drawable background) {
		backgroundDrawable = background;
		updateBackground(true);
		super.setBackgroundDrawable(backgroundDrawable);
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		setImageDrawable(getDrawable());
	}
}
