/*
 * Shows a vertical list of radio options and reports which one is checked. setSubmitButton and
 * setOnOptionChangedListener must be called before setOptions. setOptions disables the submit
 * button and then checks the default option, which runs checkedChangeListener at once: it enables
 * the submit button and calls the listener with position 0. selectedIndex holds the checked
 * position.
 */
package com.ralsadex.vshining.download;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import gotube.video.downloader.pro.R;

import java.util.List;

public class OptionPopupView extends LinearLayout {
    public interface OnOptionChangedListener {
        void onOptionChanged(int position);
    }

    OnOptionChangedListener selectionListener;
    View submitButton;
    /**
     * -1 means nothing is chosen yet; the first check moves it off -1 and enables the submit
     * button.
     */
    int selectedIndex = -1;

    /**
     * Static, so every instance checks the same index. An empty label list skips the check,
     * leaving submit disabled and selectedIndex at -1.
     */
    private static int defaultSelection = 0;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The position comes from the tag set in setOptions. Uncheck events, and checking the
            // option already chosen, are ignored. For example, moving from option 0 to 2 fires
            // false for 0, which is ignored, and true for 2, which sets selectedIndex to 2 and
            // reports 2.
            int position = (Integer) buttonView.getTag(R.id.position_tag);
            if (isChecked && selectedIndex != position) {
                // The submit button becomes usable with the first selection
                if (selectedIndex == -1) {
                    submitButton.setEnabled(true);
                }
                selectedIndex = position;
                selectionListener.onOptionChanged(position);
            }
        }
    };

    public OptionPopupView(Context context) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public OptionPopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public OptionPopupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OptionPopupView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public void setSubmitButton(View submitButton) {
        this.submitButton = submitButton;
    }

    public void setOnOptionChangedListener(OnOptionChangedListener listener) {
        this.selectionListener = listener;
    }

    /**
     * Shows one radio button per label, tagged with its position, and checks the one at
     * defaultSelection. The submit button stays disabled until an option is checked.
     */
    public void setOptions(List<String> labels) {
        RadioGroup group = new RadioGroup(getContext());
        for (int i = 0; i < labels.size(); i++) {
            RadioButton button = new RadioButton(getContext());
            button.setText(labels.get(i));
            button.setTag(R.id.position_tag, i);
            button.setOnCheckedChangeListener(checkedChangeListener);
            group.addView(button);
        }
        addView(group);
        submitButton.setEnabled(false);
        if (defaultSelection < labels.size()) {
            ((RadioButton) group.getChildAt(defaultSelection)).setChecked(true);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

}
