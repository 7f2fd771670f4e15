// Stand-in for Fresco (com.facebook.drawee.view.SimpleDraweeView): an ImageView that shows what its
// controller loads (see AbstractDraweeController), with a hierarchy for placeholder and rounding.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;

public class SimpleDraweeView extends ImageView {

    private GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchy();
    private DraweeController controller;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GenericDraweeHierarchy getHierarchy() {
        return hierarchy;
    }

    public void setHierarchy(GenericDraweeHierarchy hierarchy) {
        this.hierarchy = hierarchy == null ? new GenericDraweeHierarchy() : hierarchy;
    }

    public DraweeController getController() {
        return controller;
    }

    /** Shows what {@code controller} loads; null stops the current load and clears the image. */
    public void setController(DraweeController controller) {
        this.controller = controller;
        if (controller instanceof AbstractDraweeController) {
            ((AbstractDraweeController) controller).attach(this);
        } else if (controller == null) {
            Glide.with(getContext()).clear(this);
            setImageDrawable(null);
        }
    }
}
