package ns;

import android.animation.ArgbEvaluator;

/**
 * Blends colours channel by channel.
 */
public class ColorEvaluator extends ArgbEvaluator {
}
