// Stand-in for FancyButtons (mehdi.sakout.fancybuttons) FancyButton: a plain button showing its android:text,
// clickable and able to be disabled.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class FancyButton extends AppCompatButton {
    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
