/*
 * Wraps one Android EditText inside this component, styled from theme data and filled from a plain
 * string or a config data object. setTheme only records colours, text size and alignment in
 * fields. initializeComponent creates the EditText once and copies those fields onto it each time
 * it runs, so theme values take effect only if they are set before it is called.
 * updateComponentData initializes on demand, then chooses the keyboard type, multi-line mode,
 * password masking, and either the text or a hint.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.ui.canvas.ViewUtilities;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class EditTextComponent extends ViewComponent {

    /**
     * Exact, case-sensitive column name or tag value that switches the field to masked password
     * input.
     */
    private static final String PASSWORD = "Password";
    /**
     * Keyboard codes compared against the config data's keyboard type in updateComponentData; any
     * other value gets plain text, the same as INPUT_HINT_NORMAL.
     */
    public static final int INPUT_HINT_NORMAL = 0;
    public static final int INPUT_HINT_EMAIL = 1;
    public static final int INPUT_HINT_NUMERIC = 2;

    protected EditText mEditTextView;
    /**
     * These theme values wait here until initializeComponent applies them. Before setTheme runs,
     * text is black at size 14 and the hint colour is 0, which as an ARGB int is fully
     * transparent. mTextSize is in sp because setTextSize(float) reads its argument as scaled
     * pixels.
     */
    protected int mTextColor = Color.BLACK;
    protected String mPlaceHolderText = "";
    protected int mPlaceHolderTextColor = 0;
    protected int mTextSize = 14;


    public EditTextComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextComponent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditTextComponent(Context context, String dataType) {
        super(context, dataType);
    }

    public EditTextComponent(Context context, String dataType, String mboid, int width, int height) {
        super(context, dataType, mboid, width, height);
    }

    @Override
    protected void init(AttributeSet attrs) {
        super.init(attrs);
        // When the view is inflated from XML, the placeholder text is read from the shared
        // ComponentView attributes after the base class has handled its own.
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.ComponentView);
        if (typedArray != null) {
            // placeholder text attribute of ComponentView
            mPlaceHolderText = typedArray.getString(8);
        }
    }

    @Override
    public void setTheme(Object themeData) {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "setTheme()", themeData, "---");

        // Objects that are not theme data go straight to the base class. The text size is the
        // theme's pixel size scaled by the screen ratio, then converted to sp.
        if (themeData instanceof ConfigJsonThemeData) {
            ConfigJsonThemeData baseThemeData = (ConfigJsonThemeData) themeData;
            mPlaceHolderTextColor = ColorUtils.parseMCDColor(baseThemeData.colorPlaceholderText);
            mTextColor = ColorUtils.parseMCDColor(baseThemeData.colorText);
            mTextSize = ViewUtilities.pixelsToSp(mContext, (float) ViewUtilities.adjustTextPxByRatio(baseThemeData.textSize));
            mTextAlignment = ComponentUtilities.parseTextAlignment(baseThemeData.textAlignH);
        }
        super.setTheme(themeData);
    }

    @Override
    protected void initializeComponent() {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "initializeComponent()", "---");
        final InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The EditText is created and added only once, and later calls just restyle it. A TextBox
        // data type, matched in any case, gets a single-line field that wraps its height and is
        // centred vertically. Every other type gets a multi-line field that fills the component's
        // height.
        if (mEditTextView == null) {
            mEditTextView = new EditText(mContext);
            int heightParams = ViewGroup.LayoutParams.MATCH_PARENT;
            if ("TextBox".equalsIgnoreCase(mDataType)) {
                mEditTextView.setInputType(InputType.TYPE_CLASS_TEXT);
                heightParams = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                mEditTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            }
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightParams);
            if ("TextBox".equalsIgnoreCase(mDataType)) {
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
            }
            this.addView(mEditTextView, layoutParams);
        }
        mEditTextView.setTextColor(mTextColor);
        mEditTextView.setGravity(ComponentUtilities.convertTextAlignment(mTextAlignment, false));
        mEditTextView.setTextSize(mTextSize);
        mEditTextView.setPadding(mHorizontalPadding, mVerticalPadding, mHorizontalPadding, mVerticalPadding);
        mEditTextView.setHintTextColor(mPlaceHolderTextColor);

        // The cursor stays hidden until the field gains focus. The listener shows it together with
        // the soft keyboard, and hides both when focus leaves, using the field's window token to
        // close the keyboard.
        mEditTextView.setCursorVisible(false);
        mEditTextView.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mEditTextView.setCursorVisible(true);
                    inputMethodManager.showSoftInput(mEditTextView, InputMethodManager.SHOW_IMPLICIT);
                } else {
                    mEditTextView.setCursorVisible(false);
                    inputMethodManager.hideSoftInputFromWindow(mEditTextView.getWindowToken(), 0);
                }
            }
        });
        mEditTextView.setCursorVisible(false);
        mEditTextView.setFocusable(true);
        mEditTextView.setFocusableInTouchMode(true);
        mEditTextView.setBackgroundColor(Color.TRANSPARENT);

        // Taps on the surrounding component become a focus request on the field, which fires the
        // focus listener and opens the keyboard.
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mEditTextView.requestFocus();
            }
        });
        setTypeFace(mEditTextView);
    }

    @Override
    protected void updateComponentData(Object data) {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "updateComponentData()", data, "---");

        // Data can arrive before initialization, so the field is built on demand.
        if (mEditTextView == null) {
            initializeComponent();
        }

        if (data instanceof String) {
            mEditTextView.setText((String)data);
        } else if (data instanceof ConfigJsonBaseData) {
            ConfigJsonBaseData baseData = (ConfigJsonBaseData) data;
            if (DebugLog.isInDebugMode()) DebugLog.d("baseData.mKeyboardTypeInt", baseData.mKeyboardTypeInt);
            // setInputType replaces the whole input type, which also drops the multi-line flag set
            // during initialization. For email, the raw type adds the text class to the email
            // variation.
            switch (baseData.mKeyboardTypeInt) {
                case (INPUT_HINT_EMAIL):
                    mEditTextView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    mEditTextView.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    break;

                case (INPUT_HINT_NUMERIC):
                    mEditTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;

                case (INPUT_HINT_NORMAL):
                default:
                    mEditTextView.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
            }
            // Turns multi-line editing back on for TextArea fields after the keyboard switch above
            // made them single-line.
            if ("TextArea".equalsIgnoreCase(mDataType)) {
                mEditTextView.setSingleLine(false);
            }
            // Runs after the keyboard switch so that a Password column keeps the password input
            // type. A non-empty display text becomes the value; otherwise the placeholder is shown
            // as a hint.
            checkPasswordField(baseData.mColName);
            mPlaceHolderText = baseData.mPlaceholderText;
            if (!TextUtils.isEmpty(baseData.mDisplayText)) {
                mEditTextView.setText(baseData.mDisplayText);
            } else {
                mEditTextView.setHint(mPlaceHolderText);
            }
        }
    }

    @Override
    public void setComponentText(String text) {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "setComponentText()", text, "---");
        if (mEditTextView != null) {
            mEditTextView.setText(text);
        }
    }

    @Override
    public String getComponentText() {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "getComponentText()");
        // Falls back to the base class's text before initialization. Once the EditText exists, its
        // current contents are returned, even when empty.
        String returnData = super.getComponentText();
        if (mEditTextView != null) {
            Editable editableText = mEditTextView.getText();
            if (editableText != null) {
                returnData = editableText.toString();
            }
        }
        if (DebugLog.isInDebugMode()) DebugLog.v("---", returnData);
        return returnData;
    }

    @Override
    public void clear() {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "clear()", "---");
        if (mEditTextView != null) {
            // Resets the field to its default value, or empties it when there is no default. Does
            // nothing before initialization.
            if (TextUtils.isEmpty(mDefaultValue)) {
                mEditTextView.setText("");
            } else {
                mEditTextView.setText(mDefaultValue);
            }
        }
    }

    @Override
    public String getPlaceholderText() {
        return mPlaceHolderText;
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        if (tag instanceof String) {
            String key = (String) tag;
            checkPasswordField(key);
        }
    }

    private void checkPasswordField(String key) {
        // setInputType with a password variation switches EditText to a monospace typeface, so
        // sans-serif is set back here. This also replaces the typeface applied by setTypeFace
        // during initialization.
        if (PASSWORD.equals(key)) {
            mEditTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mEditTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mEditTextView.setTypeface(Typeface.SANS_SERIF);

        }
    }
}
