/*
 * Draws a horizontal range slider: a gradient track with two bitmap thumbs. The part outside the
 * thumbs is covered in an outer-progress colour, so the gradient shows only between them. Integer
 * values from mMinValue to mMaxValue map linearly onto x positions between the horizontal
 * paddings. onSizeChanged fixes that track and places the thumbs, and the value setters reposition
 * them afterwards. During touch, isIconTouched picks a thumb, and updateValue drags it and
 * converts its position back to values. Value changes are reported through onChange, and the final
 * pair through onMoveUp when the finger lifts.
 */
package cn.zenbedex.smartlight.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import cn.zenbedex.smartlight.R;

public class DoubleSeekBar extends View {
    private static final String TAG = "DoubleSeekBar";

    /**
     * Values of the dsb_mode attribute. CCT sets a 0–104 range over a warm-to-cold track, and HUE
     * sets a 0–360 range over a rainbow track.
     */
    private static final int CCT = 0;
    private static final int HUE = 1;

    /**
     * Which thumb the current gesture drags. isIconTouched sets it, updateValue reads it, and it
     * is reset on ACTION_UP.
     */
    private static final int CLICK_TYPE_NULL = 0;
    private static final int CLICK_TYPE_LEFT = 1;
    private static final int CLICK_TYPE_RIGHT = 2;

    private OnDoubleSeekBarChangeListener mChangeListener;

    /**
     * Both bitmaps are rendered once in init from the same drawable. Drawing and hit testing read
     * their sizes.
     */
    private Bitmap mLeftThumb;
    private Bitmap mRightThumb;
    /**
     * Thumb centres in view pixels. Dragging keeps them between mThumbStartX and mThumbEndX, with
     * the left one before the right one.
     */
    private float mThumbLeftCenterX;
    private float mThumbRightCenterX;

    private Paint mPaintBg;

    private Paint mPaintOuterProgress;

    private GradientDrawable mProgressBgDrawable;
    private LayerDrawable mSeekBarDrawable;


    private Paint mThumbPaint;

    private int mMode;
    private int mMinValue = 0;
    private int mMaxValue = 104;
    private int mLeftValue = 40;
    private int mRightValue = 80;
    private float mViewWidth;
    private float mViewHeight;
    /**
     * The track ends in pixels stay 0 until onSizeChanged runs. A value set before layout
     * therefore puts the thumb at 0 until the size is known and the positions are recomputed from
     * the stored values.
     */
    private float mThumbStartX;
    private float mThumbEndX;
    private float mProgressHeight;

    private boolean mIsLeftMoving;  // 左边活块是否正在移动
    private boolean mIsRightMoving;  // 右边活块是正在移动

    /**
     * Overwritten in init by the activity_horizontal_margin dimension. These insets set where the
     * track starts and ends.
     */
    private float paddingLeft = 0f;
    private float paddingRight = 0f;
    private float paddingTop = 50f;
    private float paddingBottom = 50f;
    private float lineStart = 0f;
    private int lineY;

    private int mClickedType = CLICK_TYPE_NULL;
    /**
     * Becomes true once a down or move event lands on a thumb, and stays true until up or cancel.
     * This lets a drag continue after the finger leaves the thumb's box.
     */
    private boolean movingStarted = false;

    public DoubleSeekBar(Context context) {
        super(context);
        init(null, 0);
    }

    public DoubleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public DoubleSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        mPaintBg = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintOuterProgress = new Paint(Paint.ANTI_ALIAS_FLAG);
        mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.DoubleSeekBar, defStyle, 0);

        try {
            // The mode must be read before the range setup below, which branches on it.
            mMode = a.getInteger(R.styleable.DoubleSeekBar_dsb_mode, CCT);
            setThumb(R.drawable.thumb_wide_seek_bar);

            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            // The default is 10 dp; for example, 30 px at density 3.
            mProgressHeight = a.getDimension(R.styleable.DoubleSeekBar_dsb_progress_height, 10 * dm.density);

            paddingRight = getContext().getResources().getDimension(R.dimen.activity_horizontal_margin);
            paddingLeft = getContext().getResources().getDimension(R.dimen.activity_horizontal_margin);
            mPaintOuterProgress.setColor(ContextCompat.getColor(getContext(), R.color.seekbar_outer_progress));

            // setMaxValue runs before setRightValue(360) because setRightValue rejects values
            // above the current maximum. With the default 104 still in place, 360 would be
            // ignored.
            if (mMode == CCT) {
                setMaxValue(104);
                setMinValue(0);
            } else if (mMode == HUE) {
                setMaxValue(360);
                setMinValue(0);
                setRightValue(360);
            }
        } finally {
            a.recycle();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example: width 1000 with 40 px paddings gives a track from 40 to 960. A left value of 40
        // in 0–104 lands at 40 + 40/104 × 920 ≈ 393.8 px.
        mViewWidth = getWidth();
        mViewHeight = getHeight();
        mThumbStartX = paddingLeft;
        mThumbEndX = mViewWidth - paddingRight;

        mThumbLeftCenterX = mThumbStartX + (float) (mLeftValue - mMinValue) / (float) (mMaxValue - mMinValue)
                * (mThumbEndX - mThumbStartX);
        mThumbRightCenterX = mThumbStartX + (float) (mRightValue - mMinValue) / (float) (mMaxValue - mMinValue)
                * (mThumbEndX - mThumbStartX);

        // With null positions, the seven colours are spaced evenly along the track. Red at both
        // ends makes 0 and 360 look the same.
        if (mMode == HUE) {
            LinearGradient linearGradient = new LinearGradient(mThumbStartX, mViewHeight / 2 - mProgressHeight / 2,
                    mThumbEndX, mViewHeight / 2 + mProgressHeight / 2, new int[]{
                    Color.RED,
                    Color.YELLOW,
                    Color.GREEN,
                    0xFF00FFFF,
                    Color.BLUE,
                    Color.MAGENTA,
                    Color.RED
            }, null, Shader.TileMode.CLAMP);
            mPaintBg.setShader(linearGradient);
        } else {
            // Three colour resources run left to right from warm to cold. The shader is only
            // rebuilt here, on size changes.
            LinearGradient linearGradient = new LinearGradient(mThumbStartX, mViewHeight / 2 - mProgressHeight / 2,
                    mThumbEndX, mViewHeight / 2 + mProgressHeight / 2, new int[]{
                    ContextCompat.getColor(getContext(), R.color.ct_warm),
                    ContextCompat.getColor(getContext(), R.color.ct_neutral),
                    ContextCompat.getColor(getContext(), R.color.ct_cold)
            }, null, Shader.TileMode.CLAMP);
            mPaintBg.setShader(linearGradient);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 先画出背景
        drawBackground(canvas);
        // 再画出左右两个活块
        drawLeftThumb(canvas);
        drawRightThumb(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the drag. It is released on ACTION_UP or
                // ACTION_CANCEL.
                getParent().requestDisallowInterceptTouchEvent(true);
                // isIconTouched also records which thumb was hit in mClickedType, which
                // updateValue uses on later moves.
                if (isIconTouched(event)) {
                    postInvalidate();
                    movingStarted = true;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // 根据触摸情况更新值
                if (movingStarted || isIconTouched(event)){
                    movingStarted = true;
                    updateValue(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The final position is applied first, so onMoveUp receives the values after this
                // last update.
                if (movingStarted){
                    updateValue(event);
                    mClickedType = CLICK_TYPE_NULL;
                    if (mChangeListener != null) {
                        mChangeListener.onMoveUp(mLeftValue, mRightValue);
                    }
                    postInvalidate();
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                movingStarted = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                movingStarted = false;
                break;

        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * 判断 touch 位置在哪一个 icon 上
     *
     * @param event
     */
    private boolean isIconTouched(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();

        boolean touched = false;

        // Only the left thumb's right edge is needed. Its left bound is the track start, used in
        // the test below.
        float leftThumbRight = mThumbLeftCenterX + mLeftThumb.getWidth() / 2.0f;
        float leftThumbTop = mViewHeight / 2 - mLeftThumb.getHeight() / 2.0f;
        float leftThumbBottom = mViewHeight / 2 + mLeftThumb.getHeight() / 2.0f;

        float leftDist = Math.abs(touchX - mThumbLeftCenterX);
        float rightDist = Math.abs(touchX - mThumbRightCenterX);
        // 位于左边图标上
        if ((touchX < leftThumbRight && touchX > mThumbStartX || rightDist >= leftDist) && touchY > leftThumbTop
                && touchY < leftThumbBottom) {
            mClickedType = CLICK_TYPE_LEFT;
            touched = true;
        } else {
            float rightThumbLeft = mThumbRightCenterX - mRightThumb.getWidth() / 2.0f;
            float rightThumbTop = mViewHeight / 2 - mRightThumb.getHeight() / 2.0f;
            float rightThumbBottom = mViewHeight / 2 + mRightThumb.getHeight() / 2.0f;

            // Touches above or below a thumb's bitmap height never start a drag, even when they
            // are on the track horizontally.
            if ((touchX < mThumbEndX && touchX > rightThumbLeft || rightDist < leftDist) && touchY > rightThumbTop && touchY < rightThumbBottom) {
                mClickedType = CLICK_TYPE_RIGHT;
                touched = true;
            } else {
                mClickedType = CLICK_TYPE_NULL;
            }
        }
        return touched;
    }

    /**
     * 更新相关的位置以及百分比值
     *
     * @param event
     * @return
     */
    private boolean updateValue(MotionEvent event) {
        float touchX = event.getX();
        if (mClickedType == CLICK_TYPE_LEFT) {
            // The left thumb follows only inside the open range from the track start to the right
            // centre, so the thumbs cannot cross. Touches at or past the right centre leave it
            // where it last was.
            if (touchX < mThumbRightCenterX && touchX > mThumbStartX) {
                mThumbLeftCenterX = touchX;
            }
            // A touch before the track start snaps the thumb to the start, which gives mMinValue.
            if (touchX < mThumbStartX) {
                mThumbLeftCenterX = mThumbStartX;
            }
        } else if (mClickedType == CLICK_TYPE_RIGHT) {
            if (touchX > mThumbLeftCenterX && touchX < mThumbEndX) {
                mThumbRightCenterX = touchX;
            }
            // A touch past the track end snaps the right thumb to the end, which gives mMaxValue.
            if (touchX > mThumbEndX) {
                mThumbRightCenterX = mThumbEndX;
            }
        }

        // Values are the minimum plus the track fraction times the span, truncated. Example: a 920
        // px track with the thumb 460 px in, minimum 0 and span 104 gives 52.
        int newLeftValue = mMinValue + (int) ((mMaxValue - mMinValue) * (mThumbLeftCenterX - mThumbStartX) / (mThumbEndX - mThumbStartX));
        int newRightValue = mMinValue + (int) ((mMaxValue - mMinValue) * (mThumbRightCenterX - mThumbStartX) / (mThumbEndX - mThumbStartX));

        // Several pixels truncate to the same value; at 920 px for 104 steps that is about 8.8 px
        // per step. The listener fires only when either value actually changes.
        if (newLeftValue != mLeftValue || newRightValue != mRightValue) {
            mLeftValue = newLeftValue;
            mRightValue = newRightValue;

            if (mChangeListener != null) {
                mChangeListener.onChange(newLeftValue, newRightValue);
            }
        }

        // The view redraws even when no value changed, because the thumb's pixel position may
        // still have moved.
        postInvalidate();

        return true;
    }

    /**
     * 设置滑块图标
     *
     * @param resId
     */
    private void setThumb(int resId) {
        // Each bitmap is created only once, at the drawable's intrinsic size. If the drawable
        // cannot be loaded, the bitmap stays null.
        if (mLeftThumb == null) {
            Canvas canvas = new Canvas();

            Drawable drawable = AppCompatResources.getDrawable(getContext(), resId);
            if (drawable != null) {
                mLeftThumb = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                canvas.setBitmap(mLeftThumb);

                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                drawable.draw(canvas);
            }
        }
        if (mRightThumb == null) {
            Canvas canvas = new Canvas();

            Drawable drawable = AppCompatResources.getDrawable(getContext(), resId);
            if (drawable != null) {
                mRightThumb = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                canvas.setBitmap(mRightThumb);

                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                drawable.draw(canvas);
            }

        }
    }

    public void setLeftValue(int leftValue) {
        // Ignored unless min <= value < right value. Once laid out, the thumb moves at once.
        if (leftValue >= mMinValue && leftValue < mRightValue) {
            mLeftValue = leftValue;
            mThumbLeftCenterX = mThumbStartX + (float) (mLeftValue - mMinValue) / (float) (mMaxValue - mMinValue)
                    * (mThumbEndX - mThumbStartX);
            postInvalidate();
        }
    }

    public void setRightValue(int rightValue) {
        // Accepted only when it does not exceed the maximum and is greater than the left value.
        // Otherwise it is ignored without notice.
        if (rightValue <= mMaxValue && rightValue > mLeftValue) {
            mRightValue = rightValue;
            mThumbRightCenterX = mThumbStartX + (float) (mRightValue - mMinValue) / (float) (mMaxValue - mMinValue)
                    * (mThumbEndX - mThumbStartX);
            postInvalidate();
        }
    }

    /**
     * Ignored if below the minimum. Example with left 40 and right 80: setMaxValue(50) gives right
     * 50, and setMaxValue(30) gives right 30 and left 29. Thumb positions are not recomputed here;
     * that happens on the next value setter call or size change.
     */
    public void setMaxValue(int maxValue) {
        if (maxValue >= mMinValue) {
            mMaxValue = maxValue;
            if (mRightValue > maxValue) {
                mRightValue = mMaxValue;
            }
            if (mLeftValue >= mRightValue) {
                mLeftValue = mRightValue - 1;
            }
        }
    }

    /**
     * Example with left 40 and right 80: setMinValue(50) raises left to 50, and setMinValue(90)
     * gives left 90 and right 91. As with setMaxValue, the thumbs are not repositioned here.
     */
    public void setMinValue(int minValue) {
        if (minValue <= mMaxValue) {
            mMinValue = minValue;
            if (mLeftValue < minValue) {
                mLeftValue = mMinValue;
            }
            if (mRightValue <= mLeftValue) {
                mRightValue = mLeftValue + 1;
            }
        }
    }

    /**
     * Replaces any earlier listener. Null is accepted because every call site checks it.
     */
    public void setOnChangeListener(OnDoubleSeekBarChangeListener mChangeListener) {
        this.mChangeListener = mChangeListener;
    }

    /**
     * 画背景
     *
     * @param canvas
     */
    private void drawBackground(Canvas canvas) {
        mPaintBg.setAntiAlias(true);
        RectF bgRect = new RectF(mThumbStartX, mViewHeight / 2 - mProgressHeight / 2, mThumbEndX
                , mViewHeight / 2 + mProgressHeight / 2);
        // The corner radius is 1/16 of the track height.
        canvas.drawRoundRect(bgRect, mProgressHeight / 16, mProgressHeight / 16, mPaintBg);

        // The outer-progress colour covers the track from its start to the left thumb's centre. A
        // matching rectangle below covers from the right centre to the end.
        RectF leftRect = new RectF(mThumbStartX, mViewHeight / 2 - mProgressHeight / 2, mThumbLeftCenterX
                , mViewHeight / 2 + mProgressHeight / 2);
        canvas.drawRoundRect(leftRect, mProgressHeight / 16, mProgressHeight / 16, mPaintOuterProgress);

        RectF rightRect = new RectF(mThumbRightCenterX, mViewHeight / 2 - mProgressHeight / 2, mThumbEndX
                , mViewHeight / 2 + mProgressHeight / 2);
        canvas.drawRoundRect(rightRect, mProgressHeight / 16, mProgressHeight / 16, mPaintOuterProgress);
    }

    /**
     * 画左滑块
     *
     * @param canvas
     */
    private void drawLeftThumb(Canvas canvas) {
        // Centred vertically in the view, on the same line as the track.
        float top = mViewHeight / 2 - mLeftThumb.getHeight() / 2.0f;
        float left = mThumbLeftCenterX - mLeftThumb.getWidth() / 2.0f;
        canvas.drawBitmap(mLeftThumb, left, top, mThumbPaint);
    }

    /**
     * 画右滑块
     *
     * @param canvas
     */
    private void drawRightThumb(Canvas canvas) {
        // Placement uses the left bitmap's size. Both bitmaps come from the same drawable at its
        // intrinsic size, so they match.
        float top = mViewHeight / 2 - mLeftThumb.getHeight() / 2.0f;
        float left = mThumbRightCenterX - mLeftThumb.getWidth() / 2.0f;
        canvas.drawBitmap(mRightThumb, left, top, mThumbPaint);
    }

    /**
     * onChange fires during a drag each time a value changes. onMoveUp fires once when the finger
     * lifts after a drag, with the final values.
     */
    public interface OnDoubleSeekBarChangeListener {
        void onChange(int leftValue, int rightValue);

        void onMoveUp(int leftValue, int rightValue);
    }
}
