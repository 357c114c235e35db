package attrs;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

/**
 * Turns a theme attribute into its TypedValue.
 */
public class AttributeResolver {

    public static TypedValue resolve(Context context, int attributeResId) {
        TypedValue typedValue = new TypedValue();
        return context.getTheme().resolveAttribute(attributeResId, typedValue, true) ? typedValue : null;
    }

    public static TypedValue resolveNamed(Context context, int attributeResId, String errorMessageComponent) {
        TypedValue typedValue = resolve(context, attributeResId);
        if (typedValue == null) {
            throw new IllegalArgumentException(errorMessageComponent + " requires a value for the "
                    + context.getResources().getResourceName(attributeResId) + " attribute to be set in your app theme.");
        }
        return typedValue;
    }

    public static TypedValue resolveForView(View componentView, int attributeResId) {
        return resolveNamed(componentView.getContext(), attributeResId, componentView.getClass().getCanonicalName());
    }
}
