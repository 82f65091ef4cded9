/*
 * A RelativeLayout entry for a notice list. It inflates notice_grid_item into itself and exposes
 * setters for its date, version and feature texts, a "new" badge, and a pair of up and down arrow
 * icons. Both constructors store the context before calling initViews, which needs it to get the
 * inflater. showArrowUp and showArrowDown each show one arrow and hide the other with GONE.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.moreview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import java.util.Objects;

public class NoticeGridItem extends RelativeLayout {
    public TextView versionView;
    public TextView dateView;
    public TextView featureView;
    public ImageView arrowUpView;
    public ImageView arrowDownView;
    public View newIconView;

    public final Context context;

    public NoticeGridItem(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public NoticeGridItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    public void initViews() {
        Object systemService = this.context.getSystemService("layout_inflater");
        Objects.requireNonNull(systemService);
        systemService = (LayoutInflater) systemService;
        // The layout is inflated with this view as its root, so the fields below are valid only
        // after this step and before any setter is called.
        View view = ((LayoutInflater) systemService).inflate(R.layout.notice_grid_item, this);
        newIconView = view.findViewById(R.id.NoticeItemNewIcon);
        arrowUpView = view.findViewById(R.id.NoticeItemArrowUp);
        arrowDownView = view.findViewById(R.id.NoticeItemArrowDown);

        dateView = view.findViewById(R.id.NoticeItemDate);
        versionView = view.findViewById(R.id.NoticeItemVersion);
        featureView = view.findViewById(R.id.NoticeItemFeature);
    }

    public void setDate(String date) {
        dateView.setText(date);
    }

    public void setVersion(String version) {
        versionView.setText(version);
    }

    public void setFeature(String feature) {
        featureView.setText(feature);
    }

    public void setNewIconVisibility(int visibility) {
        newIconView.setVisibility(visibility);
    }

    public void showArrowUp() {
        arrowUpView.setVisibility(VISIBLE);
        arrowDownView.setVisibility(GONE);
    }

    public void showArrowDown() {
        arrowUpView.setVisibility(GONE);
        arrowDownView.setVisibility(VISIBLE);
    }
}
