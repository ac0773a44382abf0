/*
 * Draws a row of code cells for a text field: for each of passwordLength cells it strokes a short
 * underline near the bottom edge and draws the typed character centred over that cell. Two hooks
 * follow the text. The overridden onTextChanged caches codeText and codeLength and requests a
 * redraw. The TextWatcher keeps enteredCode, which picks the underline colors, and calls the
 * listener once the text is exactly passwordLength long. onMeasure and onDraw both write
 * itemSpacing, and onDraw recomputes itemWidth on each pass.
 */
package com.dralevo.live.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.dralevo.live.R;

public class InputCodeView extends AppCompatEditText {

    // 输入密码长度 , 这里默认是6位
    private int passwordLength = 6;

    // 边框颜色 默认灰色
    private int borderColor = Color.LTGRAY;

    // 边框颜色 已存在密码时的颜色
    private int activeBorderColor = Color.LTGRAY;

    //边框宽度
    private float borderWidth = 5;

    // 边框拐角
    private float borderRadius = 3;
    /**
     * Cached text and its length, set in onTextChanged; onDraw draws one character per index below
     * codeLength.
     */
    private String codeText;
    private int codeLength;

    // 密码颜色
    private int passwordColor = Color.LTGRAY;

    // 密码/原点 半径
    private float passwordWidth = 8;

    // 密码/原点 半径弧
    private float passwordRadius = 3;

    // 画笔
    private Paint passwordPaint = new Paint();
    /**
     * Underline paint; onDraw resets its color per cell whenever enteredCode has text.
     */
    private Paint borderPaint = new Paint();

    // 输入的密码
    private String enteredCode;

    // 单个密码框的宽度
    private float itemWidth = 0;
    /**
     * Gap between cells in pixels; onDraw overwrites it on every pass, so a value from the
     * icvSpacing attribute lasts only until the first draw.
     */
    private float itemSpacing = 0;

    private Path borderPath = new Path();

    // 密码/原点 是否空心
    private boolean passwordStroked = false;

    public InputCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 获取屏幕参数
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Defaults are turned into pixels first so they can act as fallbacks for the styled
        // attributes below; the int casts drop fractions, e.g. 5dp at density 2.75 is 13.75 and is
        // stored as 13.
        borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidth, displayMetrics);
        borderRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderRadius, displayMetrics);
        // The pixel unit leaves passwordWidth at 8, unlike the dp conversions around it.
        passwordWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, passwordWidth, displayMetrics);
        passwordRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, passwordRadius, displayMetrics);
        itemSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemSpacing, displayMetrics);
        // 获取布局构建时的属性
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.InputCodeView, 0, 0);

        // 设置参数
        activeBorderColor = typedArray.getColor(R.styleable.InputCodeView_icvFocusBorderColor, borderColor);
        borderColor = typedArray.getColor(R.styleable.InputCodeView_icvBorderColor, borderColor);
        borderWidth = typedArray.getDimension(R.styleable.InputCodeView_icvBorderWidth, borderWidth);
        borderRadius = typedArray.getDimension(R.styleable.InputCodeView_icvBorderRadius, borderRadius);
        passwordLength = typedArray.getInt(R.styleable.InputCodeView_icvPasswordLength, passwordLength);
        passwordColor = typedArray.getColor(R.styleable.InputCodeView_icvPasswordColor, passwordColor);
        passwordWidth = typedArray.getDimension(R.styleable.InputCodeView_icvPasswordWidth, passwordWidth);
        passwordRadius = typedArray.getDimension(R.styleable.InputCodeView_icvPasswordRadius, passwordRadius);
        itemSpacing = typedArray.getDimension(R.styleable.InputCodeView_icvSpacing, itemSpacing);
        passwordStroked = typedArray.getBoolean(R.styleable.InputCodeView_icvHollow, false);
        typedArray.recycle();


        // 边框
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);

        // 密码/原点
        passwordPaint.setStrokeWidth(passwordWidth);
        if (passwordStroked) {
            passwordPaint.setStyle(Paint.Style.STROKE);
        } else {
            passwordPaint.setStyle(Paint.Style.FILL);
        }
        passwordPaint.setColor(passwordColor);

        // 监听输入密码字符改变
        addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Fires after each edit; the listener is called only for non-empty text exactly
            // passwordLength long, so with 6 cells typing the sixth character calls it, and
            // deleting one and retyping calls it again.
            public void afterTextChanged(Editable s) {
                enteredCode = s.toString();

                // 输入密码完成后
                if (!TextUtils.isEmpty(enteredCode) && (passwordLength == enteredCode.length())) {
                    // 输入密码完成后
                    if (examinedListener != null) {
                        examinedListener.onCodeExamined(enteredCode);
                    }
                }
            }
        });
    }

    /**
     * The width spec passes through unchanged. When a cell's share of the width minus heighSize is
     * under 20, the height becomes exactly that share minus 20 and itemSpacing becomes 20;
     * otherwise the height spec passes through. Example: width 600 with 6 cells gives a share of
     * 100, and a heighSize of 600 gives -500, so the height is fixed at 80.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 重新测量绘制区域 正方形
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heighSize = MeasureSpec.getSize(widthMeasureSpec);

        int newMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
        if((widthSize / passwordLength - heighSize) <20 ){
            itemSpacing = 20;
            super.onMeasure(newMeasureSpec, MeasureSpec.makeMeasureSpec(widthSize / passwordLength - 20, MeasureSpec.EXACTLY));
        }else {
            super.onMeasure(newMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Spreads passwordLength cells over the full width: if a cell's share minus the height is
     * under 20 the spacing is 20, otherwise each cell is as wide as the view is tall and the
     * leftover width becomes spacing. Example: width 600, height 80, 6 cells gives a share of 100,
     * and 100 - 80 = 20 is not under 20. Spacing is then (600 - 480) / 5 = 24, and itemWidth
     * recomputes to (600 - 120) / 6 = 80.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        if ((width / passwordLength - height) < 20) {
            itemSpacing = 20;
        } else {
            itemWidth = height;
            itemSpacing = (width - passwordLength * itemWidth) / (passwordLength - 1);
        }
        // 计算单个密码框的宽度
        itemWidth = (width - itemSpacing * (passwordLength - 1)) / passwordLength;

        // 绘制边框
        for (int i = 0; i < passwordLength; i++) {
            // Typed cells take activeBorderColor and the rest borderColor; with empty text the
            // paint keeps whatever color it had.
            if (!TextUtils.isEmpty(enteredCode)) {
                if (i < enteredCode.length()) {
                    borderPaint.setColor(activeBorderColor);
                } else {
                    borderPaint.setColor(borderColor);
                }
            }
            borderPath = new Path();
            // The underline spans the cell inset by 6dp at both ends, 1dp above the bottom; with
            // itemWidth 80, spacing 24 and density 1, cell 1 runs from x 110 to x 178.
            borderPath.moveTo(i * (itemWidth + itemSpacing) + dpToPx(6), getMeasuredHeight() - dpToPx(1));
            borderPath.lineTo((i + 1) * itemWidth + i * itemSpacing - dpToPx(6), getMeasuredHeight() - dpToPx(1));
            canvas.drawPath(borderPath, borderPaint);

        }

        // 绘制输入的字符
        float py = height/2;
        passwordPaint.setColor(Color.BLACK);
        passwordPaint.setTextSize(getTextSize());
        passwordPaint.setAntiAlias(true);
        // 单个密码框宽度的一半，用于字符居中
        float px = (((width - itemSpacing * (passwordLength - 1)) / passwordLength) / 2);
        for (int i = 0; i < codeLength; i++) {

            // Each glyph is centred on its cell: x moves left by half the glyph's bound width, and
            // the baseline sits half its bound height below the centre line.
            float x = i * (itemWidth + itemSpacing) +px;
            String s = codeText.substring(i, i+1);
            Rect r = new Rect();
            passwordPaint.getTextBounds(s,0,s.length(),r);
            canvas.drawText(s, x-r.width()/2, py + r.height()/2, passwordPaint);

        }
    }

    /**
     * Caches the text for onDraw and invalidates so the cells redraw on each change; the listener
     * is handled separately by the TextWatcher.
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        codeLength = text.toString().length();

        codeText = text.toString();
        // 刷新
        invalidate();
    }

    // 输入密码完成后
    public interface OnCodeExaminedListener {

        /**
         * Receives the full code once its length equals passwordLength.
         */
        void onCodeExamined(String code);

    }

    /**
     * Null until setOnExaminedCodeListener is called; afterTextChanged checks for null before
     * calling it.
     */
    private OnCodeExaminedListener examinedListener;

    // get set

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public float getBorderRadius() {
        return borderRadius;
    }

    public void setBorderRadius(float borderRadius) {
        this.borderRadius = borderRadius;
        invalidate();
    }

    public int getPasswordLength() {
        return passwordLength;
    }

    /**
     * onMeasure and onDraw divide by this and afterTextChanged compares against it; only
     * invalidate is called, so a height fixed by onMeasure stays until the next layout pass.
     */
    public void setPasswordLength(int passwordLength) {
        this.passwordLength = passwordLength;
        invalidate();
    }

    public int getPasswordColor() {
        return passwordColor;
    }

    public void setPasswordColor(int passwordColor) {
        this.passwordColor = passwordColor;
        passwordPaint.setColor(passwordColor);
        invalidate();
    }
    public float getPasswordWidth() {
        return passwordWidth;
    }

    public void setPasswordWidth(float passwordWidth) {
        this.passwordWidth = passwordWidth;
        passwordPaint.setStrokeWidth(passwordWidth);
        invalidate();
    }

    public float getPasswordRadius() {
        return passwordRadius;
    }

    public void setPasswordRadius(float passwordRadius) {
        this.passwordRadius = passwordRadius;
        invalidate();
    }
    /**
     * 根据手机的分辨率把dp转换成px
     */
    private int dpToPx(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
    // 监听
    public void setOnExaminedCodeListener(OnCodeExaminedListener listener) {
        this.examinedListener = listener;
    }
}
