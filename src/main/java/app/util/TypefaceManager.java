/*
 * Loads font assets by path and applies them to a whole view tree. Each Typeface is held behind a
 * SoftReference, so it is reused until the garbage collector clears it under memory pressure, then
 * reloaded on the next request. setFont() loads through that cache and then walks the views.
 */
package app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class TypefaceManager {
    private Map typefaceCache = new HashMap();
    private static TypefaceManager instance;

    public static Typeface defaultTypeface = Typeface.DEFAULT;

    private TypefaceManager() {
    }

    private Typeface loadTypeface(Context context, String assetPath) {
        // A missing entry and a cleared reference both fall through to createFromAsset, whose
        // result replaces the cache entry.
        SoftReference<Typeface> reference = (SoftReference) typefaceCache.get(assetPath);
        Typeface typeface = null;
        if (reference != null) {
            typeface = reference.get();
            if (typeface != null) {
                return typeface;
            }
        }
        typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
        typefaceCache.put(assetPath, new SoftReference<>(typeface));
        return typeface;
    }

    public static TypefaceManager getInstance() {
        if (instance == null) {
            synchronized (TypefaceManager.class) {
                if (instance == null) {
                    instance = new TypefaceManager();
                }
            }
        }
        return instance;
    }

    private void applyTypeface(View view, Typeface typeface) {
        if ((view != null) && (typeface != null)) {
            if ((view instanceof TextView)) {
                TextView textView = (TextView) view;
                // Keeps each TextView's current style, such as bold, or uses style 0 when it has
                // no typeface. TextView subclasses such as Button and EditText are covered too.
                textView.setTypeface(typeface, textView.getTypeface() != null ? textView.getTypeface().getStyle() : 0);
            } else if ((view instanceof ViewGroup))
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    applyTypeface(((ViewGroup) view).getChildAt(i), typeface);
        }
    }

    public void setFont(View view, String assetPath) {
        // view must be non-null here, because its context is read before applyTypeface's null
        // check.
        applyTypeface(view, loadTypeface(view.getContext(), assetPath));
    }

}
