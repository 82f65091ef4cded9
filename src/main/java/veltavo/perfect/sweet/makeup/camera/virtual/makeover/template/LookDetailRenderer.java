package veltavo.perfect.sweet.makeup.camera.virtual.makeover.template;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.editview.savemylook.DetailAdapter;

/**
 * Draws a look's detail list (the rows of a loaded DetailAdapter, top to bottom, screen wide) into
 * one bitmap on a white ground, for the share page's detail image. It inflates and binds the rows,
 * so it runs on the main thread.
 */
public final class LookDetailRenderer {
    private LookDetailRenderer() {
    }

    @MainThread
    @NonNull
    public static Bitmap render(@NonNull Activity activity, @NonNull DetailAdapter adapter) {
        final int width = activity.getResources().getDisplayMetrics().widthPixels;
        final RecyclerView parent = new RecyclerView(activity);
        parent.setLayoutManager(new LinearLayoutManager(activity));
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        final List<View> rows = new ArrayList<>();
        int height = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            final DetailAdapter.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            final View row = holder.itemView;
            row.measure(widthSpec, heightSpec);
            row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
            rows.add(row);
            height += row.getMeasuredHeight();
        }

        final Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, height), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        for (final View row : rows) {
            row.draw(canvas);
            canvas.translate(0, row.getMeasuredHeight());
        }
        return bitmap;
    }
}
