/*
 * A text view that applies the Lato Regular font from the app assets when built. The XML
 * constructors pass their attributes to init(AttributeSet). The code-only constructor calls init()
 * and sets the font directly.
 */
package singa.fa.stud.ch.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import singa.fa.stud.ch.R;

public class LatoFontText extends AppCompatTextView {
    String style;

    public LatoFontText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public LatoFontText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LatoFontText(Context context) {
        super(context);
        init();
    }


    public void init(AttributeSet attrs) {
          // Reads the custom latoStyle attribute. The switch has only the Regular case plus
          // default, so any value and null give the same typeface.
          TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LatoTextFont);
          style = typedArray.getString(R.styleable.LatoTextFont_latoStyle);

        if (style != null) {
            switch (style) {
                case "Regular":
                default:
                    setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fontfamily/Lato-Regular.ttf"), Typeface.NORMAL);
                    break;
            }
        } else {
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fontfamily/Lato-Regular.ttf"), Typeface.NORMAL);
        }

        // Returns the TypedArray to the framework after use. Reading from it afterwards is not
        // allowed.
        typedArray.recycle();
    }

    public void init() {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fontfamily/Lato-Regular.ttf"), Typeface.NORMAL);
    }
}
