/*
 * Collects a partner search filter and either hands it back to the calling screen or looks up a
 * single user by ID. The screen has two tabs tracked by tabIndex: a condition tab and an ID tab.
 * On the condition tab, each row opens a picker (a wheel popup, a single-choice dialog or an
 * address screen for a result), and each pick updates a field and its label and, for every row
 * except region, commits to mPreferences_userinfo so the filter comes back on the next visit. On
 * the ID tab, SearchUserTask queries the server off the UI thread and then opens the found user's
 * profile or reports the outcome.
 */
package com.melnovan.chumenla.cactivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnovan.chumenla.R;
import com.melnovan.chumenla.api.ServerApi;
import com.melnovan.chumenla.cbean.UserNeedCInfo;
import com.melnovan.chumenla.cbean.base.CxrRequestInfo;
import com.melnovan.chumenla.cutil.CommonUtils;
import com.melnovan.chumenla.cview.wheel.AgeRangeWheel;
import com.melnovan.chumenla.cview.wheel.CountryWheel;
import com.melnovan.chumenla.cview.wheel.HeightRangeWheel;
import com.melnovan.chumenla.cview.wheel.IncomeWheel;
import com.melnovan.chumenla.cview.wheel.OptionWheel;

public class PartnerCConditionActivity extends BaseCActivity {
    /**
     * Index into the income and sex option lists; -1 means nothing has been chosen or loaded yet,
     * and for sex it leaves the dialog with no item checked.
     */
    private int incomeIndex = -1;
    private int sexIndex = -1;

    private Button searchButton;
    private ImageView toolbarLeftIcon;
    private TextView toolbarRightText;
    private TextView toolbarTitle;

    private RelativeLayout sexLayout;
    private RelativeLayout ageLayout;
    private RelativeLayout heightLayout;
    private RelativeLayout cityLayout;
    private RelativeLayout carLayout;
    private RelativeLayout incomeLayout;
    private RelativeLayout houseLayout;
    private RelativeLayout hometownLayout;
    private RelativeLayout marryLayout;
    private RelativeLayout countryLayout;

    private TextView sexText;
    private TextView ageText;
    private TextView heightText;
    private TextView cityText;
    private TextView carText;
    private TextView incomeText;
    private TextView houseText;
    private TextView hometownText;
    private TextView marryText;
    private TextView countryText;
    private TextView countryLabelText;

    /**
     * Numeric bounds passed back to the caller; "0" stands for the unlimited choice, e.g. picking
     * unlimited as the lower age stores "0" here.
     */
    private String minAge;
    private String maxAge;
    /**
     * Display text for the bounds: either the raw unlimited string or the value formatted with a
     * unit. They are combined into the age and height labels that are also saved.
     */
    private String minAgeLabel;
    private String maxAgeLabel;
    private String minHeight;
    private String maxHeight;
    private String minHeightLabel;
    private String maxHeightLabel;
    private String country;
    private String province;
    private String city;
    private String hometownProvince;
    private String hometownCity;
    private String car;
    private String house;
    private String marry;
    private String incomeValue;

    /**
     * Created in onPreExecute and dismissed in handleResult, so it is only non-null while a search
     * runs or just after.
     */
    private ProgressDialog progressDialog = null;
    private LinearLayout conditionContainer;
    private LinearLayout idContainer;
    private RelativeLayout conditionFilterLayout;
    private RelativeLayout idFilterLayout;
    private TextView idFilterText;
    private TextView conditionFilterText;
    private ImageView idUnderline;
    private ImageView conditionUnderline;
    private EditText idSearchInput;
    /**
     * 0 means the condition tab is shown and 1 means the ID tab; the clear and search buttons
     * branch on it.
     */
    private int tabIndex = 0;

    /**
     * Holds the area list from resources, which the region wheel uses as its choices.
     */
    private UserNeedCInfo userNeedInfo;

    /**
     * Read from the input on the UI thread before the task starts; the task reads it later instead
     * of taking it as a parameter.
     */
    private String searchId;

    /**
     * Written by the background thread in queryUser and read on the UI thread in handleResult and
     * showResultDialog, after doInBackground has returned.
     */
    private CxrRequestInfo<String> searchResponse;

    /**
     * Views must be bound before listeners are attached and before saved values are written into
     * the labels, so the three init calls below keep this order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c_partner_condition);
        userNeedInfo = new UserNeedCInfo();
        userNeedInfo.setKey5List(getString(R.string.area_list));

        initViews();
        setListeners();
        loadSavedConditions();
    }

    /**
     * Restores the filter from preferences into both the fields and the labels. The index fields
     * fall back to their current values (-1 on first run) when no key is stored.
     */
    private void loadSavedConditions() {
        this.sexIndex = mPreferences_userinfo.getInt("Post_sex", this.sexIndex);
        this.incomeIndex = mPreferences_userinfo.getInt("Post_income", this.incomeIndex);
        // A missing age or height key reads as "0", the same value an unlimited pick stores. A
        // cleared key reads as "" because clearSavedConditions writes empty strings.
        this.minAge = mPreferences_userinfo.getString("Post_age1", "0");
        this.maxAge = mPreferences_userinfo.getString("Post_age2", "0");
        this.minHeight = mPreferences_userinfo.getString("Post_height1", "0");
        this.maxHeight = mPreferences_userinfo.getString("Post_height2", "0");
        this.incomeValue = mPreferences_userinfo.getString("Nearby_search_income", "");
        this.province = mPreferences_userinfo.getString("Nearby_search_province", "");
        this.city = mPreferences_userinfo.getString("Nearby_search_city", "");
        this.car = mPreferences_userinfo.getString("Nearby_search_car", "");
        this.house = mPreferences_userinfo.getString("Nearby_search_house", "");
        this.hometownProvince = mPreferences_userinfo.getString("Nearby_search_hprovince",
                "");
        this.hometownCity = mPreferences_userinfo.getString("Nearby_search_hcity", "");
        this.marry = mPreferences_userinfo.getString("Nearby_search_marry", "");

        this.sexText.setText(mPreferences_userinfo.getString("Nearby_search_sex", ""));
        this.ageText.setText(mPreferences_userinfo.getString("Nearby_search_age", ""));
        this.heightText.setText(mPreferences_userinfo.getString("Nearby_search_height", ""));

        this.incomeText.setText(this.incomeValue);
        this.carText.setText(this.car);
        this.houseText.setText(this.house);
        this.marryText.setText(this.marry);
        // When both parts are empty, the label shows a single space rather than nothing.
        this.cityText.setText(this.province + " " + this.city);
        this.hometownText.setText(this.hometownProvince + " " + this.hometownCity);
    }

    /**
     * Empties every saved filter key and the matching fields and labels in one step. The region
     * choice is not touched.
     */
    private void clearSavedConditions() {
        SharedPreferences.Editor editor = mPreferences_userinfo.edit();
        // The indices are reset to 0, not -1. The sex dialog then opens with the first entry
        // checked, and a later search includes Post_income 0 because 0 passes the >= 0 check.
        editor.putInt("Post_sex", 0);
        editor.putInt("Post_income", 0);

        // Empty strings rather than "0", so the caller receives "" for cleared bounds until a
        // wheel is used again.
        editor.putString("Post_age1", "");
        editor.putString("Post_age2", "");
        editor.putString("Post_height1", "");
        editor.putString("Post_height2", "");

        editor.putString("Nearby_search_income", "");
        editor.putString("Nearby_search_province", "");
        editor.putString("Nearby_search_city", "");
        editor.putString("Nearby_search_car", "");
        editor.putString("Nearby_search_house", "");
        editor.putString("Nearby_search_hprovince", "");
        editor.putString("Nearby_search_hcity", "");
        editor.putString("Nearby_search_marry", "");
        editor.putString("Nearby_search_sex", "");
        editor.putString("Nearby_search_age", "");
        editor.putString("Nearby_search_height", "");
        editor.commit();

        /** 更新界面 */
        this.sexIndex = 0;
        // The in-memory state is reset to match what was just committed, so a search right after
        // clearing sends the same empty values that a reload would produce.
        this.incomeIndex = 0;
        this.minAge = "";
        this.maxAge = "";
        this.minHeight = "";
        this.maxHeight = "";
        this.incomeValue = "";
        this.province = "";
        this.city = "";
        this.car = "";
        this.house = "";
        this.hometownProvince = "";
        this.hometownCity = "";
        this.marry = "";

        this.sexText.setText("");
        this.ageText.setText("");
        this.heightText.setText("");
        this.incomeText.setText("");
        this.carText.setText("");
        this.houseText.setText("");
        this.marryText.setText("");
        this.cityText.setText("");
        this.hometownText.setText("");

    }

    /**
     * Binds every view field from the layout and sets up the toolbar: a visible back icon and a
     * right-hand text used as the clear action.
     */
    private void initViews() {
        this.toolbarTitle = (TextView) this.findViewById(R.id.toolbar_title);

        this.toolbarLeftIcon = (ImageView) findViewById(R.id.toolbar_iv_left);
        this.toolbarLeftIcon.setVisibility(View.VISIBLE);

        this.toolbarRightText = (TextView) findViewById(R.id.toolbar_tv_right);
        this.toolbarRightText.setText(R.string.clear);
        this.toolbarRightText.setVisibility(View.VISIBLE);

        this.searchButton = (Button) this.findViewById(R.id.btn_search);

        this.conditionFilterLayout = (RelativeLayout) this.findViewById(R.id.rl_filter_by_condition);
        this.idFilterLayout = (RelativeLayout) this.findViewById(R.id.rl_filter_by_id);

        this.conditionFilterText = (TextView) this.findViewById(R.id.tv_filter_by_condition);
        this.idFilterText = (TextView) this.findViewById(R.id.tv_filter_by_id);
        this.conditionUnderline = (ImageView) this
                .findViewById(R.id.iv_filter_by_condition_underline);
        this.idUnderline = (ImageView) this
                .findViewById(R.id.iv_filter_by_id_underline);

        this.conditionContainer = (LinearLayout) this
                .findViewById(R.id.ll_filter_by_condition);
        this.idContainer = (LinearLayout) this.findViewById(R.id.ll_filter_by_id);

        this.idSearchInput = (EditText) this.findViewById(R.id.et_search_id);

        /** 交友队条件 */
        this.ageLayout = (RelativeLayout) this.findViewById(R.id.rl_select_age);
        this.sexLayout = (RelativeLayout) this.findViewById(R.id.rl_select_sex);
        this.heightLayout = (RelativeLayout) this.findViewById(R.id.rl_select_height);
        this.cityLayout = (RelativeLayout) this.findViewById(R.id.rl_select_city);
        this.carLayout = (RelativeLayout) this.findViewById(R.id.rl_select_car);
        this.incomeLayout = (RelativeLayout) this.findViewById(R.id.rl_monthly_income);
        this.countryLayout = (RelativeLayout) this.findViewById(R.id.rl_select_country);
        this.houseLayout = (RelativeLayout) this.findViewById(R.id.rl_select_house);
        this.hometownLayout = (RelativeLayout) this.findViewById(R.id.rl_select_hometown);
        this.marryLayout = (RelativeLayout) this.findViewById(R.id.rl_select_marry);

        this.ageText = (TextView) this.findViewById(R.id.tv_select_age);
        this.sexText = (TextView) this.findViewById(R.id.tv_select_sex);
        this.heightText = (TextView) this.findViewById(R.id.tv_select_height);
        this.cityText = (TextView) this.findViewById(R.id.tv_select_city);
        this.carText = (TextView) this.findViewById(R.id.tv_select_car);
        this.incomeText = (TextView) this.findViewById(R.id.tv_monthly_income);
        this.countryText = (TextView) this.findViewById(R.id.tv_select_country);
        this.countryLabelText = (TextView) this.findViewById(R.id.tv_select_country_text);
        this.houseText = (TextView) this.findViewById(R.id.tv_select_house);
        this.hometownText = (TextView) this.findViewById(R.id.tv_select_hometown);
        this.marryText = (TextView) this.findViewById(R.id.tv_select_marry);
    }

    /**
     * Wires every click handler. The pickers all follow one pattern: open with the current value,
     * then, on selection, update the field, the label and (except region) the preferences.
     */
    private void setListeners() {
        this.toolbarLeftIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a back key-down event with repeat count 0 and sends it through onKeyDown,
                // so the toolbar icon closes the screen exactly as a first press of the back key
                // does.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, event);
            }
        });

        this.toolbarRightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the active tab: saved conditions on tab 0 and the typed ID on tab 1.
                // The toast is shown in either case.
                if (tabIndex == 0) {
                    clearSavedConditions();
                } else if (tabIndex == 1) {
                    idSearchInput.setText("");
                }

                CommonUtils.showToast(mContext, "已清除");
            }
        });

        this.conditionFilterLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only on a real tab change. Leaving the ID tab hides the keyboard that its
                // text input may have opened.
                if (tabIndex != 0) {
                    CommonUtils.hideSoftInput(mContext);

                    tabIndex = 0;
                    conditionContainer.setVisibility(View.VISIBLE);
                    idContainer.setVisibility(View.GONE);

                    // The selected tab is shown in yellow at 18dip with its underline, and the
                    // other tab in gray at 16dip without one. The ID tab handler below mirrors
                    // this.
                    idFilterText.setTextColor(getResources().getColor(R.color.text_color_gray));
                    conditionFilterText
                            .setTextColor(getResources().getColor(R.color.text_yellow));

                    idFilterText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    conditionFilterText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

                    idUnderline.setVisibility(View.GONE);
                    conditionUnderline.setVisibility(View.VISIBLE);
                }
            }
        });

        this.idFilterLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabIndex != 1) {
                    tabIndex = 1;
                    idContainer.setVisibility(View.VISIBLE);
                    conditionContainer.setVisibility(View.GONE);

                    idFilterText.setTextColor(getResources().getColor(R.color.text_yellow));
                    conditionFilterText
                            .setTextColor(getResources().getColor(R.color.text_color_gray));

                    idFilterText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    conditionFilterText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);

                    idUnderline.setVisibility(View.VISIBLE);
                    conditionUnderline.setVisibility(View.GONE);
                }
            }
        });

        this.sexLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSexDialog();
            }
        });

        /** 选择年龄范围 */
        this.ageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wheel opens at the current numeric bounds, and the callback turns its two
                // display values into stored numbers and labels.
                new AgeRangeWheel(mContext, minAge, maxAge, new AgeRangeWheel.AgeRangeListener() {
                    @Override
                    public void onSelected(String minValue, String maxValue) {
                        minAgeLabel = minValue;
                        maxAgeLabel = maxValue;

                        // For example, choosing unlimited and 30 stores minAge "0" and maxAge
                        // "30". The label is then the unlimited string, " - ", and 30 formatted
                        // with age_with_unit.
                        if (minValue.equals(getResources().getString(R.string.unlimited))) {
                            minValue = "0";
                        } else {
                            minAgeLabel = getResources().getString(R.string.age_with_unit, minValue);
                        }

                        if (maxValue.equals(getResources().getString(R.string.unlimited))) {
                            maxValue = "0";
                        } else {
                            maxAgeLabel = getResources().getString(R.string.age_with_unit, maxValue);
                        }

                        minAge = minValue;
                        maxAge = maxValue;

                        // The saved text key holds this same combined label, so
                        // loadSavedConditions can redisplay it without rebuilding it from the
                        // numbers.
                        ageText.setText(minAgeLabel + " - " + maxAgeLabel);

                        /** 交友对条件--持久化 */
                        SharedPreferences.Editor editor = mPreferences_userinfo.edit();
                        editor.putString("Post_age1", minAge);
                        editor.putString("Post_age2", maxAge);
                        editor.putString("Nearby_search_age", minAgeLabel + " - "
                                + maxAgeLabel);
                        editor.commit();
                    }
                }).showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        /** 选择身高范围 */
        this.heightLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same conversion as the age wheel: unlimited becomes "0", and other values are
                // formatted with body_height_with_unit for the label.
                new HeightRangeWheel(mContext, minHeight, maxHeight,
                        new HeightRangeWheel.HeightRangeListener() {
                            @Override
                            public void onSelected(String minValue, String maxValue) {
                                minHeightLabel = minValue;
                                maxHeightLabel = maxValue;

                                if (minValue.equals(getResources().getString(R.string.unlimited))) {
                                    minValue = "0";
                                } else {
                                    minHeightLabel = getResources().getString(
                                            R.string.body_height_with_unit, minValue);
                                }

                                if (maxValue.equals(getResources().getString(R.string.unlimited))) {
                                    maxValue = "0";
                                } else {
                                    maxHeightLabel = getResources().getString(
                                            R.string.body_height_with_unit, maxValue);
                                }

                                minHeight = minValue;
                                maxHeight = maxValue;

                                heightText.setText(minHeightLabel + " - " + maxHeightLabel);

                                /** 交友对条件--持久化 */
                                SharedPreferences.Editor editor = mPreferences_userinfo.edit();
                                editor.putString("Post_height1", minHeight);
                                editor.putString("Post_height2", maxHeight);
                                editor.putString("Nearby_search_height", minHeightLabel + " - "
                                        + maxHeightLabel);
                                editor.commit();
                            }
                        }).showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        /** 选择地区 */
        this.cityLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same address screen serves both the current area and the hometown row.
                // Request codes 114 and 181 tell onActivityResult which fields to fill.
                Intent intent = new Intent(mContext, AdrTabCActivity.class);
                intent.putExtra("Type", 5);
                startActivityForResult(intent, 114);
            }
        });

        /** 选择家乡 */
        this.hometownLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AdrTabCActivity.class);
                intent.putExtra("Type", 5);
                startActivityForResult(intent, 181);
            }
        });

        /** 选择车产 */
        this.carLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The option list includes an unlimited entry. The stored value is the chosen
                // display string itself, which is also what the search returns.
                new OptionWheel(mContext, car,
                        mContext.getResources().getStringArray(
                                R.array.car_situation_with_unlimited),
                        R.string.car_situation, new OptionWheel.OptionListener() {
                            @Override
                            public void onSelected(String value) {
                                car = value;
                                carText.setText(car);

                                /** 交友对条件--持久化 */
                                SharedPreferences.Editor editor = mPreferences_userinfo.edit();
                                editor.putString("Nearby_search_car", car);
                                editor.commit();
                            }
                        }).showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        /** 选择月收入 */
        this.incomeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The income wheel reports both an index and a display string. The index is sent
                // with the search, and the string is used for the label and for reopening the
                // wheel.
                new IncomeWheel(mContext, incomeValue, true,
                        new IncomeWheel.IncomeListener() {
                            @Override
                            public void onSelected(int index, String value) {
                                incomeIndex = index;
                                incomeValue = value;
                                incomeText.setText(incomeValue);

                                /** 交友对条件--持久化 */
                                SharedPreferences.Editor editor = mPreferences_userinfo.edit();
                                editor.putString("Nearby_search_income", incomeValue);
                                editor.putInt("Post_income", incomeIndex);
                                editor.commit();
                            }
                        }).showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        /** 选择婚姻状况 */
        this.marryLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new OptionWheel(mContext, marry,
                        mContext.getResources().getStringArray(
                                R.array.marital_status_with_unlimited),
                        R.string.marital_status, new OptionWheel.OptionListener() {
                            @Override
                            public void onSelected(String value) {
                                marry = value;
                                marryText.setText(marry);

                                /** 交友对条件--持久化 */
                                SharedPreferences.Editor editor = mPreferences_userinfo.edit();
                                editor.putString("Nearby_search_marry", marry);
                                editor.commit();
                            }
                        }).showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        /** 选择住房情况 */
        this.houseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new OptionWheel(mContext, house,
                        mContext.getResources().getStringArray(
                                R.array.housing_situation_with_unlimited),
                        R.string.housing_situation, new OptionWheel.OptionListener() {
                            @Override
                            public void onSelected(String value) {
                                house = value;
                                houseText.setText(house);

                                /** 交友对条件--持久化 */
                                SharedPreferences.Editor editor = mPreferences_userinfo.edit();
                                editor.putString("Nearby_search_house", house);
                                editor.commit();
                            }
                        }).showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        /** 选择区域 */
        this.countryLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The region choice only updates the field and its label. Unlike the other rows,
                // it does not write to preferences.
                new CountryWheel(mContext, userNeedInfo.getKey5List(),
                        new CountryWheel.CountryListener() {
                            @Override
                            public void onSelected(String value) {
                                country = value;
                                countryText.setText(country);
                            }
                        }).showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        /** 点击搜索用户 */
        this.searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the condition tab, every field goes back to the caller in the result intent,
                // under keys that mostly mirror the saved ones, and the screen closes.
                if (tabIndex == 0) {
                    Intent intent = new Intent();

                    intent.putExtra("Post_age1", minAge);
                    intent.putExtra("Post_age2", maxAge);
                    intent.putExtra("Post_height1", minHeight);
                    intent.putExtra("Post_height2", maxHeight);
                    // Income is left out while the index is still -1, which happens only when no
                    // income was ever picked or saved.
                    if (incomeIndex >= 0) {
                        intent.putExtra("Post_income", incomeIndex);
                    }
                    intent.putExtra("Post_province", province);
                    intent.putExtra("Post_city", city);
                    intent.putExtra("Post_car", car);
                    intent.putExtra("Post_house", house);
                    intent.putExtra("Post_hprovince", hometownProvince);
                    intent.putExtra("Post_hcity", hometownCity);
                    intent.putExtra("Post_marry", marry);

                    // RESULT_OK together with this intent is what the launching activity receives
                    // in its own onActivityResult.
                    setResult(RESULT_OK, intent);

                    finish();
                } else if (tabIndex == 1) {
                    // An empty ID shows a hint and starts no request. Any non-empty text, numeric
                    // or not, starts the task.
                    searchId = idSearchInput.getText().toString();

                    if (TextUtils.isEmpty(searchId)) {
                        CommonUtils.showToast(mContext, R.string.search_id_hint);
                    } else {
                        new SearchUserTask().execute();
                    }
                }
            }
        });
    }

    /**
     * Only the first key-down of the back key finishes the screen. Auto-repeat events from a held
     * key and all other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both cases read Province and City from the returned intent. They act only on RESULT_OK
        // with non-null data, so a cancelled pick leaves the previous place in place.
        switch (requestCode) {
            case 114:// 选择现居地
                if (Activity.RESULT_OK == resultCode && data != null) {
                    province = data.getStringExtra("Province");
                    city = data.getStringExtra("City");

                    // Missing extras become empty strings, so the label never shows the text null
                    // and the saved preference is always a string.
                    province = province == null ? "" : province;
                    city = city == null ? "" : city;

                    cityText.setText(province + " " + city);

                    /** 交友对条件--持久化 */
                    SharedPreferences.Editor editor = mPreferences_userinfo.edit();
                    editor.putString("Nearby_search_province", province);
                    editor.putString("Nearby_search_city", city);
                    editor.commit();
                }
                break;
            case 181:// 选择家乡
                if (Activity.RESULT_OK == resultCode && data != null) {
                    hometownProvince = data.getStringExtra("Province");
                    hometownCity = data.getStringExtra("City");

                    hometownProvince = hometownProvince == null ? "" : hometownProvince;
                    hometownCity = hometownCity == null ? "" : hometownCity;

                    hometownText.setText(hometownProvince + " " + hometownCity);

                    /** 交友对条件--持久化 */
                    SharedPreferences.Editor editor = mPreferences_userinfo.edit();
                    editor.putString("Nearby_search_hprovince", hometownProvince);
                    editor.putString("Nearby_search_hcity", hometownCity);
                    editor.commit();
                }
                break;
        }
    }

    /**
     * Opens a single-choice dialog over sex_all with the current sexIndex checked. A tap closes
     * the dialog and saves both the index and its display text.
     */
    @SuppressLint("NewApi")
    private void showSexDialog() {
        AlertDialog.Builder builder = CommonUtils.createDialogBuilder(mContext);
        builder.setTitle(R.string.select_sex).setSingleChoiceItems(
                R.array.sex_all,
                sexIndex, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Stored as the array position, so sexIndex stays valid only while the
                        // order of sex_all does not change.
                        sexIndex = which;
                        String sex = getResources().getStringArray(R.array.sex_all)[sexIndex];

                        sexText.setText(sex);
                        // Two separate editors are used, each committed on its own, so the index
                        // and the text are written one after the other.
                        mPreferences_userinfo.edit().putInt("Post_sex", sexIndex)
                                .commit();
                        mPreferences_userinfo.edit().putString("Nearby_search_sex", sex)
                                .commit();
                    }
                }
        );

        builder.create().show();
    }

    /**
     * Shows the server's result description in a dialog with one confirm button. The keyboard is
     * hidden first so it does not cover the dialog.
     */
    private void showResultDialog() {
        CommonUtils.hideSoftInput(mContext);

        AlertDialog.Builder builder = CommonUtils.createDialogBuilder(mContext);
        builder.setMessage(searchResponse.resultDes).setTitle(R.string.tip)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Runs the ID lookup: onPreExecute shows a progress dialog on the UI thread, doInBackground
     * makes the network call on a worker thread, and onPostExecute handles the code back on the UI
     * thread.
     */
    private class SearchUserTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            // The task is started with no arguments, so params is empty. The ID comes from the
            // searchId field instead.
            return queryUser(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleResult(result);
        }

        @Override
        protected void onPreExecute() {
            // The dialog is created with false as its last argument and kept in progressDialog so
            // handleResult can dismiss it.
            progressDialog = CommonUtils.showProgressDialog(mContext, getResources().getString(
                    R.string.being_finding), false);
        }

        /**
         * Calls the server with the current user's ID and the typed ID, keeps the full response
         * for later, and returns only its result code.
         */
        protected Integer queryUser(String... params) {
            searchResponse = ServerApi.searchUser(mUserId, searchId);
            return searchResponse.resultCode;
        }

        /**
         * Decides what happens from the result code: a positive code opens the profile, -999 shows
         * a connection toast, and any other code shows the server's message only if it has one.
         */
        protected void handleResult(Integer result) {
            try {
                // Any exception from the dismissal is caught and logged, so the result below is
                // still handled.
                CommonUtils.dismissDialog(progressDialog, PartnerCConditionActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // For example, typing 1024 with a positive result opens UserInfoCActivity with
            // PersonID 1024.
            if (result > 0) {
                Intent intent = new Intent();
                int searchUserId = 0;
                try {
                    // If the typed text is not a valid int, the exception is logged and PersonID
                    // is sent as 0.
                    searchUserId = Integer.parseInt(searchId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                intent.setClass(mContext, UserInfoCActivity.class);
                intent.putExtra("PersonID", searchUserId);
                startActivity(intent);
            } else if (result == -999) {
                CommonUtils.showToast(mContext, R.string.connct_error);
            } else if (!TextUtils.isEmpty(searchResponse.resultDes)) {
                showResultDialog();
            }
        }

    }

}
