/*
 * A text display component. It creates a full-size TextView styled from the component's colour,
 * size, padding, alignment and typeface, and renders text as HTML. For address, email and phone
 * data types it attaches click actions that open maps, an email chooser or a phone call, the call
 * only after the runtime permission is granted, and each action is tracked with analytics.
 * Placeholder text and colour come from XML attributes, the theme and config data. clearTextView
 * restores either the dropdown default or the placeholder. getComponentText reads the displayed
 * text back as a plain string.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTDropdown;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTDropdownOption;
import com.lormeno.mobileapp.services.AnalyticsTrackService;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.IntentUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Subscriber;

public class TextComponent extends ViewComponent {


	/**
	 * Default colour kept until setTheme supplies a parsed theme colour.
	 */
	protected int mTextSelectedColor = -16777216;
	/**
	 * A value of 0 turns off placeholder colouring and display in setupPlaceHolderText and
	 * clearTextView.
	 */
	protected int mPlaceHolderTextColor = -16777216;
	protected String mPlaceHolderText = "";
	protected TextView mTextView;


	public TextComponent(Context context, int elementID, int xPosition, int width, int height) {
		super(context, elementID, xPosition, width, height);
	}

	public TextComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextComponent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextComponent(Context context, String dataType) {
		super(context, dataType);
	}

	public TextComponent(Context context, String dataType, String mboid, int elementID, int xPos) {
		super(context, dataType, mboid, elementID, xPos);
	}


	@Override
	protected void init(AttributeSet attr) {
		super.init(attr);
		TypedArray a = mContext.obtainStyledAttributes(attr, R.styleable.ComponentView);
		if(a != null) {
			// Reads a styled attribute by index; getString yields null when it is absent, leaving
			// the placeholder null.
			mPlaceHolderText = a.getString(8);

			a.recycle();
		}
	}

	@Override
	public void setTheme(Object obj) {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "setTheme()", obj, "---");
		}
		if(obj instanceof ConfigJsonThemeData) {
			ConfigJsonThemeData theme = (ConfigJsonThemeData) obj;
			// Both colours are taken from the theme before super.setTheme runs.
			mPlaceHolderTextColor = ColorUtils.parseMCDColor(theme.colorPlaceholderText);
			mTextSelectedColor = ColorUtils.parseMCDColor(theme.colorTextSelected);
		}
		super.setTheme(obj);
	}

	@Override
	protected void initializeComponent() {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "initializeComponent()", "---");
		}

		// Only the first call creates and adds the view; later calls just restyle it.
		if(mTextView == null) {
			mTextView = new TextView(mContext);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			addView(mTextView, layoutParams);
			// Keeps the text above children added earlier.
			bringChildToFront(mTextView);
		}

		mTextView.setTextColor(mTextColor);
		mTextView.setLinkTextColor(mTextColor);
		mTextView.setLinksClickable(true);
		mTextView.setTextSize(mTextSize);
		mTextView.setPadding(mHorizontalPadding, mVerticalPadding, mHorizontalPadding, mVerticalPadding);
		setTextGravity();
        setTypeFace(mTextView);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.lormeno.mobileapp.ui.views.ViewComponent#updateComponentData(java.lang.Object)
	 */
	@Override
	protected void updateComponentData(Object object) {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "updateComponentData()", object, "---");
		}
		if(mTextView == null) {
			initializeComponent();
		}
		String displayText = "";

		if (object instanceof String) {
            // Strings go through translateDataFormat rather than straight to the view.
            translateDataFormat((String) object);
		} else {
			if (object instanceof ConfigJsonBaseData) {
				ConfigJsonBaseData data = (ConfigJsonBaseData) object;
                // An empty display text leaves the stored content and display values unchanged,
                // though the text shown below still becomes empty.
                if (!TextUtils.isEmpty(data.mDisplayText)) {
					mContentValue = data.mDisplayText;
					mDisplayText = data.mDisplayText;
					mDisplayTextSelected = data.mDisplayTextSelected;
				}
                displayText = getDisplayTextFromData(data);
				// setComponentText below replaces the placeholder text with displayText but keeps
				// any placeholder colour applied here.
				setupPlaceHolderText((ConfigJsonBaseData)object, mTextView);
			}
			DebugLog.d(
					"mDisplayTextSelected=" + mDisplayTextSelected,
					"mDisplayText=" + mDisplayText,
					"showing text=" + mTextView.getText());
			setComponentText(displayText);
		}
	}

	@Override
	public void setComponentText(String data) {
		if(data == null) {
			// Null is treated as empty so trim and Html.fromHtml get a string.
			data = "";
		}
        if(DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "setComponentText()", data, "---");
        }
        if (mTextView != null) {
            // Click actions are attached only outside stand-alone mode.
            if (!SmartApplication.sAppCredentials.isStandAloneModeEnabled()) {
                // Analytics gets the trimmed value. The email address and phone number use the
                // text as given; maps gets it trimmed.
                final String finalData = data.trim();
                final String finalText = data;
                if ("text_address".equals(mDataType)) {
                    // Each call replaces the text view's listener for these three types. Other
                    // data types keep whatever listener they already have.
                    mTextView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							AnalyticsTrackService.trackData(getContext(), "Map", mMboid, finalData);
							IntentUtils.showGoogleMaps(mContext, finalText.trim());
						}
					});
                } else if ("text_email".equals(mDataType)) {
                    mTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AnalyticsTrackService.trackData(getContext(), "Email", mMboid, finalData);
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.setType("text/html");
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { finalText });
                            getContext().startActivity(Intent.createChooser(emailIntent, "Send Email"));
                        }
                    });
                } else if ("text_phone".equals(mDataType)) {
                    mTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DebugLog.d("Check pemission: Manifest.permission.CALL_PHONE");
                            // Permission is requested on every tap. Only a granted result tracks
                            // the event and starts ACTION_CALL. For example, "5550100" becomes the
                            // URI "tel:5550100". A SecurityException is logged rather than
                            // crashing.
                            RxPermissions.getInstance(mContext)
                                    .request(android.Manifest.permission.CALL_PHONE)
                                    .subscribe(new Subscriber<Boolean>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            String err = mContext.getString(R.string.Permission_error);
                                            DebugLog.d(err);
                                        }

                                        @Override
                                        public void onNext(Boolean granted) {
                                            if (granted) {
                                                try {
                                                    AnalyticsTrackService.trackData(getContext(), "Phone", mMboid, finalData);
                                                    String uri = "tel:" + finalText;
                                                    Intent intent = new Intent(Intent.ACTION_CALL);
                                                    intent.setData(Uri.parse(uri));
                                                    mContext.startActivity(intent);
                                                } catch (SecurityException se) {
                                                    DebugLog.w(se);
                                                }
                                            } else {
                                                String err = mContext.getString(R.string.Permission_not_granted);
                                                DebugLog.d(err);
                                            }
                                        }
                                    });
                        }
                    });
                }
            }
            // The layout editor gets plain text. At runtime the text is parsed as HTML, so
            // "<b>Hi</b>" shows bold "Hi" and "&amp;" shows "&". On OutOfMemoryError the previous
            // text stays.
            if (isInEditMode()) {
                mTextView.setText(data);
            } else {
                try {
                    Spanned spanned = Html.fromHtml(data);
                    mTextView.setText(spanned);
                } catch (OutOfMemoryError e) {
                    DebugLog.ex(e);
                }
            }
        }
    }

    @Override
    public String getComponentText() {
        if(DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "getComponentText()");
        }
        // The inherited value is used only when no view exists. Otherwise the visible text is
        // returned with markup removed, so "<b>Hi</b>" comes back as "Hi".
        String returnData = super.getComponentText();
        if(mTextView != null) {
            CharSequence data = mTextView.getText();
            if(data != null) {
                returnData = "" +data;
            }
        }
        if(DebugLog.isInDebugMode()) {
            DebugLog.v("---", returnData);
        }

        return returnData;
    }

	@Override
	public void clear() {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "clear()", "---");
		}
		// Clears only when needsClear allows it.
		if(needsClear()) {
			clearTextView();
		}
	}

	@Override
	public String getPlaceholderText() {
		return mPlaceHolderText;
	}

	protected void setupPlaceHolderText(ConfigJsonBaseData data, TextView txtView) {
		if(data != null && txtView != null) {
			String placeholderText = data.mPlaceholderText;
			if(!TextUtils.isEmpty(placeholderText)) {
				// The regex \n matches a newline character, so "a\nb" is stored as "a\r\nb".
				mPlaceHolderText = placeholderText.replaceAll("\\n", "\r\n");
			} else {
				mPlaceHolderText = "";
			}
			// With colour 0 the placeholder is stored but not shown.
			if(mPlaceHolderTextColor != 0) {
				txtView.setTextColor(mPlaceHolderTextColor);
				txtView.setText(mPlaceHolderText);
			}
		}
	}

	protected void clearTextView() {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "clearTextView()", "---");
		}
		if(mTextView != null) {
			// Always empties the view first. A dropdown with a default shows the default's label,
			// or the default value when no label matches, and records it as the selected id. Any
			// other component shows the placeholder if there is one, or stays empty.
			mTextView.setText(null);
			boolean isDropdown = ComponentConstants.ComponentType.DropDown.name().equals(mDataType);
			if(isDropdown && !TextUtils.isEmpty(mDefaultValue)) {
				String label = getDropdownLabel();
				if(!TextUtils.isEmpty(label)) {
					mTextView.setText(label);
				} else {
					mTextView.setText(mDefaultValue);
				}
				setMetaData("selectedOptionId", mDefaultValue);
			} else if(!TextUtils.isEmpty(mPlaceHolderText)) {
				if(mPlaceHolderTextColor != 0) {
					mTextView.setTextColor(mPlaceHolderTextColor);
				}
				mTextView.setText(mPlaceHolderText);
			}
		}
	}

	private String getDropdownLabel() {
		String label = null;
		Object obj = getMetaDataObject("options");

		ConfigRESTDropdown dropdown = (ConfigRESTDropdown) obj;
		if(dropdown != null) {
			// Matching is exact and case-sensitive, and every option is scanned, so with duplicate
			// values the last label wins.
			for(ConfigRESTDropdownOption opt : dropdown.options) {
				if(opt.value.equals(mDefaultValue)) {
					label = opt.label;
				}
			}
		}
		return label;
	}

    protected void setTextGravity() {
        if(DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "setTextGravity()", "---");
        }
        // The configured alignment is mapped to TextView gravity by ComponentUtilities.
        mTextView.setGravity(ComponentUtilities.convertTextAlignment(mTextAlignment, false));
    }

    protected String getDisplayTextFromData(ConfigJsonBaseData data) {
        String displayText = data.mDisplayText;
        // Missing display text is treated as empty.
        if(displayText == null) {
            displayText = "";
        }
        return displayText;
    }

}
