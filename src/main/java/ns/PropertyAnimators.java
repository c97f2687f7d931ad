package ns;

import android.animation.ObjectAnimator;

public class PropertyAnimators {

    public static PropertyAnimation ofInt(Object target, String propertyName, int[] values) {
        return new PropertyAnimation(ObjectAnimator.ofInt(target, propertyName, values));
    }
}
