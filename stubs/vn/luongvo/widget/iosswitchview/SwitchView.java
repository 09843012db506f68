// Stand-in for iOS-SwitchView (vn.luongvo.widget.iosswitchview) SwitchView: a two-state switch; when the user
// taps or drags it, its listener is told, while setChecked from code only sets the state.
package vn.luongvo.widget.iosswitchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

/**
 * Notifies the listener of check changes only during performClick or onTouchEvent, which set
 * byUser and reset it in finally, even if the call throws.
 */
public class SwitchView extends SwitchCompat {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchView switchView, boolean isChecked);
    }

    private OnCheckedChangeListener onCheckedChangeListener;
    private boolean byUser;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (byUser && onCheckedChangeListener != null) {
                    onCheckedChangeListener.onCheckedChanged(SwitchView.this, isChecked);
                }
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }

    @Override
    public boolean performClick() {
        byUser = true;
        try {
            return super.performClick();
        } finally {
            byUser = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        byUser = true;
        try {
            return super.onTouchEvent(event);
        } finally {
            byUser = false;
        }
    }
}
