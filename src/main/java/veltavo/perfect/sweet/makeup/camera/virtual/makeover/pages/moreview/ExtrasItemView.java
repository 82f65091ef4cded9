/*
 * A RelativeLayout menu entry configured from XML. The constructor reads text, a layout type, a
 * drawable and text colors from the ExtrasItemViewArgs styleable, then initViews inflates
 * view_item_extras into this view and applies those values. The quantity label starts hidden and
 * only appears after setQuantity is called. Callers set the visibility of the "new" icon.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.moreview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import java.util.Objects;

public class ExtrasItemView extends RelativeLayout {
    public TextView quantityView;
    public TextView nameView;
    public ImageView imageView;
    public String text;
    public Drawable drawable;
    public ColorStateList textColors;
    public int layoutType;

    public final Context context;
    public ImageView newIconView;

    public ExtrasItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtrasItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Indices 0 to 3 are the attribute positions within ExtrasItemViewArgs, and layoutType
        // falls back to 1 when its attribute is absent. All four fields must be read before
        // initViews runs, because it applies them.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ExtrasItemViewArgs);
        this.text = styledAttributes.getString(1);
        this.layoutType = styledAttributes.getInteger(2, 1);
        this.drawable = styledAttributes.getDrawable(0);
        this.textColors = styledAttributes.getColorStateList(3);
        this.context = context;
        initViews();
        // recycle is called only after initViews has used the values read above; the TypedArray
        // must not be used after this call.
        styledAttributes.recycle();
    }

    public void initViews() {
        Object systemService = this.context.getSystemService("layout_inflater");
        Objects.requireNonNull(systemService);
        systemService = (LayoutInflater) systemService;
        View view = ((LayoutInflater) systemService).inflate(R.layout.view_item_extras, this);
        this.nameView = view.findViewById(R.id.extrasItemName);
        quantityView = view.findViewById(R.id.extrasItemQuantity);
        this.imageView = view.findViewById(R.id.extrasItemImage);
        newIconView = view.findViewById(R.id.extrasItemNewIcon);

        this.nameView.setText(this.text);
        this.nameView.setTextColor(this.textColors);
        this.imageView.setImageDrawable(this.drawable);
        // The quantity label stays hidden until setQuantity shows it, and it shares the name
        // label's color list.
        quantityView.setVisibility(GONE);
        quantityView.setTextColor(this.textColors);
    }

    /**
     * Shows the quantity view with the given count in parentheses.
     *
     * @param quantity the count to show
     */
    public void setQuantity(int quantity) {
        quantityView.setVisibility(VISIBLE);
        // For example, a quantity of 3 shows " (3)", with a leading space that separates it from
        // the name text.
        quantityView.setText(" (" + quantity + ")");
    }

    public void setNewIconVisibility(int visibility) {
        newIconView.setVisibility(visibility);
    }
}
