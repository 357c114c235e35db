/*
 * A TypefaceSpan that applies a given Typeface to both the draw and measure paints, so measured
 * widths match the drawn text. It fakes bold or italic when the paint asked for a style the
 * typeface lacks.
 */
package app.camera;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class CustomTypefaceSpan extends TypefaceSpan {

    private final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    /**
     * Style bits on the paint's current typeface but not on the new one are simulated. For a paint
     * at BOLD_ITALIC (3) and a typeface at ITALIC (2), missing = 3 & ~2 = 1, so only fake bold is
     * turned on. A skew of -0.25 slants glyphs to the right for italic.
     */
    private static void applyTypeface(Paint paint, Typeface typeface) {
        int style;
        Typeface currentTypeface = paint.getTypeface();
        if (currentTypeface == null) {
            style = Typeface.NORMAL;
        } else {
            style = currentTypeface.getStyle();
        }
        int missingStyle = style & (~typeface.getStyle());
        if ((missingStyle & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((missingStyle & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(typeface);
    }

    @Override // android.text.style.TypefaceSpan, android.text.style.CharacterStyle
    public void updateDrawState(TextPaint textPaint) {
        applyTypeface(textPaint, this.typeface);
    }

    @Override // android.text.style.TypefaceSpan
    public void updateMeasureState(TextPaint textPaint) {
        applyTypeface(textPaint, this.typeface);
    }
}
