package com.bramerel.collage.musically.grid.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.girlfriend.photo.editor.collage.R;
import com.bramerel.collage.musically.grid.a.StoragePaths;

/**
 * Crop editor: draws the bitmap scaled to fit, dims everything outside a movable rectangle and
 * maps that rectangle back to bitmap pixels.
 */
public class CropView extends View {

	Bitmap bitmap;
	int bitmapWidth, bitmapHeight; // actual (maybe downscaled) bitmap size
	Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Matrix imageMatrix; // the Bitmap transformation
	float imageScale = 1.0f; // bitmap to view scaling factor
	int bitmapMargin = 50; // boundary around the Bitmap inside view
	float scaledWidth, scaledHeight; // Bitmap size inside view, taking
										// scaling factor into account
	Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // Paint with which we'll draw the crop frame
	Paint borderPaint;
	int viewWidth, viewHeight;
	int margin = 25;
	public int sampleSize = 1;

	boolean touchMoved = false;

	// crop rectangle and x/y limits
	int originX = margin;
	int originY = originX;
	int maxX, maxY;
	PointF topLeft, bottomLeft, topRight, bottomRight;
	PointF leftMidHandle, rightMidHandle, topMidHandle, bottomMidHandle;

	// currently chosen crop mode
	int mode = 0;
	// crop rectangle's aspect ratio
	float aspectRatio = 1f;
	PointF initialTopLeft; // initial top-left corner of the crop frame

	// active handle/corner
	PointF activeHandle = null;

	// when the crop rectangle is moved
	boolean dragging = false;
	float lastTouchX, lastTouchY;

	// logical rectangles for handle touch recognition
	RectF topHandleRect, bottomHandleRect, leftHandleRect, rightHandleRect;

	Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	float handleRadius = margin;
	// handle dimensions
	float cornerHalfWidth = 15.0f;
	float cornerRadius = 6.0f;
	float cornerHalfHeight = 10.0f;
	// image decode values
	int decodedHeight = 0;

	float minCropSize = 70.0f;
	Paint overlayPaint;
	final float defaultScale = 2.0f;

	public CropView(Context context, String photoPath, int newWidth,
			int newHeight, Bitmap bmp, int bmpSampleSize) {
		super(context);

		gridPaint.setStrokeWidth(3.0f);
		gridPaint.setColor(Color.WHITE);

		borderPaint = new Paint(gridPaint);
		borderPaint.setStrokeWidth(4.0f);

		handlePaint.setColor(Color.WHITE);

		overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        float minSize = Math.min(newHeight, newWidth);

		// calculate sizes
		bitmapMargin = (int) (minSize / 15.0f);

		// Kept even so margin is exactly half of it; the margin sits on both sides and onMeasure
		// adds bitmapMargin once. Example: minSize 1095 gives 73, trimmed to 72, margin 36.
		if (bitmapMargin % 2 == 1)
			bitmapMargin--;

		margin = bitmapMargin / 2;
		originX = margin;
		originY = margin;
		handleRadius = margin;
		// All handle and minimum sizes scale with the shorter screen side. Example: 1080 gives a
		// minimum crop of 180 and a corner half-width of 36.
		minCropSize = minSize / 6.0f;
		cornerHalfHeight = minSize / 40;
		cornerHalfWidth = minSize / 30;
		cornerRadius = minSize / 50;

		viewWidth = newWidth;
		viewHeight = newHeight;

		// decide on the bitmap
		if (bmp == null) {
			// if bmp is null, then we reload from the given path
			int[] tempSampleSize = new int[1];
			int[] tempDecodedHeight = new int[1];

			bitmap = StoragePaths.decodeBitmap(photoPath,
					StoragePaths.getAppDirectory(context), tempSampleSize,
					tempDecodedHeight);

			sampleSize = tempSampleSize[0];
			decodedHeight = tempDecodedHeight[0];

			Log.e("scaler", "" + tempSampleSize[0]);
		} else {
			bitmap = bmp;
			// A supplied bitmap is assumed already downsampled by bmpSampleSize; the crop getters
			// multiply by this value.
			sampleSize = bmpSampleSize;
		}

		// the bottom bar's height
		float buttonHeight = context.getResources().getDimension(
				R.dimen.crop_button_size) * 1.2f;
		float toolbarHeight = context.getResources().getDimension(R.dimen.toolbar_height);

		// Crop geometry is built only when a bitmap is available.
		if (bitmap != null) {
			// we calculate scaling, margins, initial showing size etc.
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();

			// Fits the whole bitmap into the view minus the margin, the bottom bar and the
			// toolbar. Example: a 1008 px usable width over a 2000 px bitmap gives 0.504, unless
			// the height ratio is smaller.
			imageScale = Math.min(((float) (viewWidth - bitmapMargin))
					/ bitmapWidth, ((float) (viewHeight - bitmapMargin
					- buttonHeight - toolbarHeight))
					/ bitmapHeight);
			imageMatrix = new Matrix();
			imageMatrix.postScale(imageScale, imageScale);
			// Scale first, then translate, so the image's top-left lands at (margin, margin), the
			// same point as originX/originY.
			imageMatrix.postTranslate(margin, margin);

			scaledWidth = Math.round(bitmapWidth * imageScale);
			scaledHeight = Math.round(bitmapHeight * imageScale);

			initialTopLeft = new PointF(originX, originY);

			topLeft = new PointF(originX, originY);
			bottomLeft = new PointF(originX, originY + scaledHeight);
			topRight = new PointF(originX + scaledWidth, originY);
			bottomRight = new PointF(originX + scaledWidth, originY
					+ scaledHeight);

			// maxX/maxY are the right and bottom image edges in view coordinates; originY equals
			// originX here.
			maxX = (int) (scaledWidth + originX);
			maxY = (int) (scaledHeight + originX);

			leftMidHandle = new PointF(originX, originY + scaledHeight / 2);
			rightMidHandle = new PointF(maxX, originY + scaledHeight / 2);
			topMidHandle = new PointF(originX + scaledWidth / 2, originY);
			bottomMidHandle = new PointF(originX + scaledWidth / 2, maxY);

			// Top and bottom bars are wide and flat. The left and right bars swap the half sizes
			// so their long side is vertical.
			topHandleRect = new RectF(
					topMidHandle.x - cornerHalfWidth,
					topMidHandle.y - cornerHalfHeight,
					topMidHandle.x + cornerHalfWidth,
					topMidHandle.y + cornerHalfHeight);

			bottomHandleRect = new RectF(bottomMidHandle.x - cornerHalfWidth,
					bottomMidHandle.y - cornerHalfHeight, bottomMidHandle.x
							+ cornerHalfWidth, bottomMidHandle.y
							+ cornerHalfHeight);

			leftHandleRect = new RectF(leftMidHandle.x - cornerHalfHeight,
					leftMidHandle.y - cornerHalfWidth, leftMidHandle.x
							+ cornerHalfHeight, leftMidHandle.y
							+ cornerHalfWidth);

			rightHandleRect = new RectF(
					rightMidHandle.x - cornerHalfHeight, rightMidHandle.y
							- cornerHalfWidth, rightMidHandle.x
							+ cornerHalfHeight, rightMidHandle.y
							+ cornerHalfWidth);

		}
	}

	// crop rect will be at most as wide/high as the Bitmap
	private void adjustToAspect() {
		topLeft.x = margin;
		topLeft.y = margin;
		bottomLeft.x = margin;
		topRight.y = margin;

		// Centres the largest rectangle of the chosen ratio that fits the image. Example: a
		// 800x600 image at ratio 1 is wider, so the crop becomes 600x600 with its left edge moved
		// in by 100.
		if (scaledWidth / scaledHeight > aspectRatio) {
			topLeft.x = originX
					+ (scaledWidth - Math.round(scaledHeight
							* aspectRatio)) / 2;
			bottomLeft.x = topLeft.x;
			bottomLeft.y = maxY;
			bottomRight.y = maxY;

			topRight.x = topLeft.x + scaledHeight * aspectRatio;
			bottomRight.x = topLeft.x + scaledHeight * aspectRatio;
		} else {
			topLeft.y = originY
					+ (scaledHeight - Math.round(scaledWidth
							/ aspectRatio)) / 2;
			topRight.y = topLeft.y;
			bottomLeft.y = topLeft.y + scaledWidth / aspectRatio;
			bottomRight.y = topLeft.y + scaledWidth / aspectRatio;
			bottomRight.x = maxX;
			topRight.x = maxX;
		}
		updateHandles();
	}

	// recalculate handle rectangles
	void updateHandles() {
		rightMidHandle.x = topRight.x;
		leftMidHandle.x = topLeft.x;
		topMidHandle.y = topLeft.y;
		bottomMidHandle.y = bottomLeft.y;

		// these follow the handle movement automatically, just to make the code
		// simpler
		rightMidHandle.y = topLeft.y + (bottomLeft.y - topLeft.y) / 2.0f;
		leftMidHandle.y = topLeft.y + (bottomLeft.y - topLeft.y) / 2.0f;

		bottomMidHandle.x = topLeft.x + (topRight.x - topLeft.x) / 2.0f;
		topMidHandle.x = topLeft.x + (topRight.x - topLeft.x) / 2.0f;

		topHandleRect.set(topMidHandle.x - cornerHalfWidth, topMidHandle.y
				- cornerHalfHeight, topMidHandle.x + cornerHalfWidth,
				topMidHandle.y + cornerHalfHeight);

		bottomHandleRect.set(bottomMidHandle.x - cornerHalfWidth,
				bottomMidHandle.y - cornerHalfHeight, bottomMidHandle.x
						+ cornerHalfWidth, bottomMidHandle.y
						+ cornerHalfHeight);

		leftHandleRect.set(leftMidHandle.x - cornerHalfHeight, leftMidHandle.y
				- cornerHalfWidth, leftMidHandle.x + cornerHalfHeight,
				leftMidHandle.y + cornerHalfWidth);

		rightHandleRect.set(rightMidHandle.x - cornerHalfHeight,
				rightMidHandle.y - cornerHalfWidth, rightMidHandle.x
						+ cornerHalfHeight, rightMidHandle.y + cornerHalfWidth);
	}

	// gets called if a handle has been moved
	void moveHandle(PointF handle, float x, float y) {

		// calculate limits
		if (x < originX)
			x = originX;
		if (x > maxX)
			x = maxX;
		if (y < originX)
			y = originX;
		if (y > maxY)
			y = maxY;

		// edge handles move the matching corner along one axis only
		if (handle == leftMidHandle) {
			y = topLeft.y;
			handle = topLeft;
		} else if (handle == topMidHandle) {
			x = topLeft.x;
			handle = topLeft;
		} else if (handle == rightMidHandle) {
			y = bottomRight.y;
			handle = bottomRight;
		} else if (handle == bottomMidHandle) {
			x = bottomRight.x;
			handle = bottomRight;
		}

		float newX = x, newY = y;

		// In a ratio mode the height change follows from the width change (dx / aspectRatio). If
		// that would cross the top edge, y is pinned there and x is recomputed from the current
		// height.
		if (handle == topLeft) {
			if (mode != 0) { // if not freemode, we need to respect ratio
				newY = topLeft.y + (x - topLeft.x) / aspectRatio;
				if (newY < originX) {
					newY = originY;
					newX = topRight.x
							- (bottomLeft.y - originY) * aspectRatio;
				}
				x = newX;
				y = newY;
			}

			// do not let dimensions go below minimum
			if (x <= topRight.x - minCropSize
					&& y <= bottomLeft.y - minCropSize) {
				leftMidHandle.x = x;
				bottomLeft.x = x;
				topLeft.x = x;
				topMidHandle.y = y;
				topRight.y = y;
				topLeft.y = y;
			}

		} else if (handle == bottomLeft) {
			if (mode != 0) {
				newY = bottomLeft.y + (bottomLeft.x - x) / aspectRatio;
				if (newY > maxY) {
					newY = maxY;
					newX = bottomRight.x - (maxY - topLeft.y) * aspectRatio;
				}
				x = newX;
				y = newY;
			}

			// do not let dimensions go below minimum
			if (x <= bottomRight.x - minCropSize
					&& y >= topLeft.y + minCropSize) {
				leftMidHandle.x = x;
				topLeft.x = x;
				bottomLeft.x = x;
				bottomMidHandle.y = y;
				bottomRight.y = y;
				bottomLeft.y = y;
			}
		} else if (handle == topRight) {
			if (mode != 0) {
				newY = topRight.y + (topRight.x - x) / aspectRatio;
				if (newY < originY) {
					newY = originY;
					newX = topLeft.x + (bottomRight.y - originY) * aspectRatio;
				}
				x = newX;
				y = newY;
			}

			// do not let dimensions go below minimum
			if (x >= topLeft.x + minCropSize
					&& y <= bottomRight.y - minCropSize) {
				rightMidHandle.x = x;
				bottomRight.x = x;
				topRight.x = x;
				topMidHandle.y = y;
				topLeft.y = y;
				topRight.y = y;
			}
		} else if (handle == bottomRight) {
			if (mode != 0) {
				newY = bottomRight.y + (x - bottomRight.x) / aspectRatio;
				if (newY > maxY) {
					newY = maxY;
					newX = bottomLeft.x + (maxY - topRight.y) * aspectRatio;
				}
				x = newX;
				y = newY;
			}

			// do not let dimensions go below minimum
			if (x >= bottomLeft.x + minCropSize
					&& y >= topRight.y + minCropSize) {
				rightMidHandle.x = x;
				topRight.x = x;
				bottomRight.x = x;
				bottomMidHandle.y = y;
				bottomLeft.y = y;
				bottomRight.y = y;
			}
		}
		updateHandles();
	}

	PointF findCornerAt(float x, float y) {

		// check if it is around a corner
		if ((x - topLeft.x) * (x - topLeft.x) + (y - topLeft.y)
				* (y - topLeft.y) < handleRadius * handleRadius * 2) {
			return topLeft;
		} else if ((x - bottomLeft.x) * (x - bottomLeft.x) + (y - bottomLeft.y)
				* (y - bottomLeft.y) < handleRadius * handleRadius * 2) {
			return bottomLeft;
		} else if ((x - topRight.x) * (x - topRight.x) + (y - topRight.y)
				* (y - topRight.y) < handleRadius * handleRadius * 2) {
			return topRight;
		} else if ((x - bottomRight.x) * (x - bottomRight.x)
				+ (y - bottomRight.y) * (y - bottomRight.y) < handleRadius
				* handleRadius * 2) {
			return bottomRight;
		} else {
			return null;
		}
	}

	PointF findEdgeHandleAt(float x, float y) {

		// check if it is around an edge handle
		if ((x - leftMidHandle.x) * (x - leftMidHandle.x) + (y - leftMidHandle.y)
				* (y - leftMidHandle.y) < handleRadius * handleRadius * 2) {
			return leftMidHandle;
		} else if ((x - topMidHandle.x) * (x - topMidHandle.x)
				+ (y - topMidHandle.y) * (y - topMidHandle.y) < handleRadius
				* handleRadius * 2) {
			return topMidHandle;
		} else if ((x - rightMidHandle.x) * (x - rightMidHandle.x)
				+ (y - rightMidHandle.y) * (y - rightMidHandle.y) < handleRadius
				* handleRadius * 2) {
			return rightMidHandle;
		} else if ((x - bottomMidHandle.x) * (x - bottomMidHandle.x)
				+ (y - bottomMidHandle.y) * (y - bottomMidHandle.y) < handleRadius
				* handleRadius * 2) {
			return bottomMidHandle;
		} else {
			return null;
		}
	}

	// returns whether the point is inside the crop rectangle
	boolean isInsideCrop(float x, float y) {
		if (x <= topLeft.x || x >= bottomRight.x || y <= topLeft.y
				|| y >= bottomRight.y)
			return false;
		return true;
	}

	// move the whole crop rectangle by dx (diffX), dy (diff Y)
	void moveCrop(float dx, float dy) {
		// check if within limits
		if (topLeft.x + dx < originX)
			dx = originX - topLeft.x;
		if (topLeft.y + dy < originX)
			dy = originX - topLeft.y;
		if (bottomRight.x + dx > maxX)
			dx = maxX - bottomRight.x;
		if (bottomRight.y + dy > maxY)
			dy = maxY - bottomRight.y;
		// commence move
		topLeft.x += dx;
		topLeft.y += dy;
		bottomLeft.x += dx;
		bottomLeft.y += dy;
		topRight.x += dx;
		topRight.y += dy;
		bottomRight.x += dx;
		bottomRight.y += dy;
		updateHandles();
	}

	// scaling the crop rectangle values to the actual Bitmap's size
	public int getBottomPos() {
		// Converts view coordinates to bitmap pixels and then multiplies by sampleSize. Example: y
		// 236 with origin 36, scale 0.5 and sampleSize 2 gives 800.
		int bottom = Math.round((bottomRight.y - originY) / imageScale);
		bottom = bottom * sampleSize;
		if (bottom < 0)
			bottom = 0;
		return bottom;
	}

	public int getLeftPos() {
		int left = Math.round((topLeft.x - originX) / imageScale);
		left = left * sampleSize;
		if (left < 0)
			left = 0;
		return left;
	}

	public int getRightPos() {
		int right = Math.round((bottomRight.x - originX) / imageScale);
		right = right * sampleSize;
		if (right < 0)
			right = 0;
		return right;
	}

	public int getTopPos() {
		int top = Math.round((topLeft.y - originY) / imageScale);
		top = top * sampleSize;
		if (top < 0)
			top = 0;
		return top;
	}

	// draw our (scaled) Bitmap and then the gridlines etc. rectangle
	@Override
	public void onDraw(Canvas canvas) {
		// Without a bitmap there is no crop geometry, so nothing is drawn.
		if (bitmap == null)
			return;
		if (bitmap != null && bitmap.isRecycled() == false)
			canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);

		// The layer covers only the image area. The dimming fill goes into it, and the DST_OUT
		// rectangle clears the crop area again before the layer is composited.
		int canvasLayer = canvas.saveLayer(originX, originY, maxX, maxY, null,
				Canvas.ALL_SAVE_FLAG);

		canvas.drawColor(0x95000000);
		canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y,
				overlayPaint);
		canvas.restoreToCount(canvasLayer);

		float currX = topLeft.x;
		float currY = topLeft.y;
		float xGap = (topRight.x - topLeft.x) / 3f;
		float yGap = (bottomLeft.y - topLeft.y) / 3f;

		// Passes 0 and 3 draw the outer frame with the thicker border paint. Passes 1 and 2 draw
		// the thirds lines.
		for (int i = 0; i < 4; i++) {
			if (i == 0 || i == 3) {
				canvas.drawLine(currX, topLeft.y, currX, bottomLeft.y,
						borderPaint);
				canvas.drawLine(topLeft.x, currY, topRight.x, currY,
						borderPaint);
			} else {
				canvas.drawLine(currX, topLeft.y, currX, bottomLeft.y,
						gridPaint);
				canvas.drawLine(topLeft.x, currY, topRight.x, currY, gridPaint);
			}
			currY += yGap;
			currX += xGap;
		}

		canvas.drawCircle(topLeft.x, topLeft.y, handleRadius, handlePaint);
		canvas.drawCircle(bottomLeft.x, bottomLeft.y, handleRadius, handlePaint);
		canvas.drawCircle(topRight.x, topRight.y, handleRadius, handlePaint);
		canvas.drawCircle(bottomRight.x, bottomRight.y, handleRadius,
				handlePaint);
		// Edge bars are drawn only in free mode, the only mode in which onTouchEvent looks for
		// them.
		if (mode == 0) {
			canvas.drawRoundRect(leftHandleRect, cornerRadius, cornerRadius,
					handlePaint);
			canvas.drawRoundRect(topHandleRect, cornerRadius, cornerRadius,
					handlePaint);
			canvas.drawRoundRect(rightHandleRect, cornerRadius, cornerRadius,
					handlePaint);
			canvas.drawRoundRect(bottomHandleRect, cornerRadius, cornerRadius,
					handlePaint);
		}
	}

	// we need it to only take as much space as the Bitmap is
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Measured size is the scaled bitmap plus margin/2 on each side.
		setMeasuredDimension(
				Math.round(bitmapWidth * imageScale) + bitmapMargin,
				Math.round(bitmapHeight * imageScale) + bitmapMargin);
	}

	// process touch events: move, resize, etc. the crop rectangle
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null)
			return false;
		float x = event.getX();
		float y = event.getY();

		touchMoved = false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Touch priority on press: corners, then edge handles in free mode only, then dragging
			// when inside the rectangle.
			activeHandle = findCornerAt(x, y);
			if (activeHandle == null) {
				if (mode == 0) {
					activeHandle = findEdgeHandleAt(x, y);
				}
				if (activeHandle == null) {
					dragging = isInsideCrop(x, y);
					lastTouchX = x;
					lastTouchY = y;
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			if (activeHandle != null) {
				dragging = false;
				break;
			}
			// On release without a handle, dragging is cleared first, so the fall-through takes
			// the handle branch with no active handle, which only refreshes the handles.
			dragging = false;
			// no break: continues with the move handling

		case MotionEvent.ACTION_MOVE:
			if (activeHandle == null && dragging) {
				moveCrop(x - lastTouchX, y - lastTouchY);
				lastTouchX = x;
				lastTouchY = y;
			} else {
				touchMoved = true;
				moveHandle(activeHandle, x, y);
			}
			break;
		}

		postInvalidate();
		// With a bitmap, always consumes the event so that move and up events keep arriving.
		return true;
	}

	// called from outside : reacts to change in the chosen crop mode
	public void setMode(int newMode) {
		// constrain
		if (newMode >= 0 && newMode < 11) {
			mode = newMode;
		}

		if (mode == 0) { // freemode
			aspectRatio = 1;
		}
		if (mode == 1) { // square
			aspectRatio = 1;
		} else if (mode == 2) { // 2:1
			aspectRatio = 2f;
		} else if (mode == 3) { // 1:2
			aspectRatio = 1f / 2f;
		} else if (mode == 4) { // 3:2
			aspectRatio = 3f / 2f;
		} else if (mode == 5) { // 2:3
			aspectRatio = 2f / 3f;
		} else if (mode == 6) { // 4:3
			aspectRatio = 4f / 3f;
		} else if (mode == 7) { // 3:4
			aspectRatio = 3f / 4f;
		} else if (mode == 8) { // 4:5
			aspectRatio = 4f / 5f;
		} else if (mode == 9) { // 5:7
			aspectRatio = 5f / 7f;
		} else if (mode == 10) {// 16:9
			aspectRatio = 16f / 9f;
		}

		// Free mode keeps the current rectangle; every ratio mode resets it to the centred fit.
		// Without a bitmap there is no rectangle to fit.
		if (mode != 0 && bitmap != null) {
			adjustToAspect();
		}
		postInvalidate();
	}
}
