// Stand-in for the RadioGroupPlus library: a LinearLayout that keeps at most one of the
// RadioButtons nested anywhere inside it checked.
package worker8.com.github.radiogroupplus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

public class RadioGroupPlus extends LinearLayout {
    private final List<RadioButton> buttons = new ArrayList<>();
    private final CompoundButton.OnCheckedChangeListener onChecked = (button, isChecked) -> {
        if (!isChecked) return;
        for (RadioButton b : buttons) {
            if (b != button) b.setChecked(false);
        }
    };

    public RadioGroupPlus(Context context) {
        super(context);
    }

    public RadioGroupPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Inflation adds each child with its subtree already built, so this also covers the XML.
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        collect(child);
    }

    private void collect(View view) {
        if (view instanceof RadioButton) {
            ((RadioButton) view).setOnCheckedChangeListener(onChecked);
            buttons.add((RadioButton) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i));
        }
    }

    public int getCheckedRadioButtonId() {
        for (RadioButton b : buttons) {
            if (b.isChecked()) return b.getId();
        }
        return -1;
    }
}
