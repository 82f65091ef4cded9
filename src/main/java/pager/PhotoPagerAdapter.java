package pager;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.FileInfo;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.librarypicker.photozoompage.TouchViewPager;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.widgetpool.touchview.TouchImageView;

/**
 * The photo zoom page's pager: one page per file, a zoomable still (imageViewPhoto; for a video
 * its first frame) over a hidden VideoView (videoView) that PhotoZoomFragment starts for the
 * current video. Each page is tagged with its FileInfo, so the fragment finds it with
 * findViewWithTag. The current file follows the pager's current item.
 */
public class PhotoPagerAdapter extends PagerAdapter {

    private final Activity activity;
    private final List<FileInfo> files;
    private final TouchViewPager viewPager;

    public PhotoPagerAdapter(Activity activity, FileInfo[] files, TouchViewPager viewPager) {
        this.activity = activity;
        this.files = new ArrayList<>(files == null ? java.util.Collections.<FileInfo>emptyList() : Arrays.asList(files));
        this.viewPager = viewPager;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    /** The file shown now; an empty FileInfo when there is none. */
    @NonNull
    public FileInfo getCurrentFile() {
        int position = viewPager == null ? 0 : viewPager.getCurrentItem();
        return position >= 0 && position < files.size() ? files.get(position) : new FileInfo();
    }

    /** The current file's media id (-1 when there is none). */
    public long getCurrentId() {
        return getCurrentFile().getId();
    }

    public FileInfo getFile(int position) {
        return files.get(position);
    }

    /** Drops the page at the position (after a delete) and lets the pager rebuild its pages. */
    public void removePage(TouchViewPager pager, int position) {
        if (position < 0 || position >= files.size()) {
            return;
        }
        files.remove(position);
        notifyDataSetChanged();
        if (pager != null && pager.getAdapter() == this && files.isEmpty()) {
            pager.removeAllViews();
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        FileInfo file = files.get(position);

        FrameLayout page = new FrameLayout(activity);
        page.setTag(file);

        VideoView videoView = new VideoView(activity);
        videoView.setId(R.id.videoView);
        videoView.setVisibility(View.GONE);
        page.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        TouchImageView imageView = new TouchImageView(activity);
        imageView.setId(R.id.imageViewPhoto);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (!file.getFilePath().isEmpty()) {
            // Glide decodes off the main thread at the view's size; for a video it takes a frame.
            Glide.with(activity).load(new File(file.getFilePath())).into(imageView);
        }

        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        View page = (View) object;
        ImageView imageView = page.findViewById(R.id.imageViewPhoto);
        if (imageView != null && !activity.isDestroyed()) {
            Glide.with(activity).clear(imageView);
        }
        container.removeView(page);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    /** Pages whose file is gone (after removePage) are rebuilt, the others stay. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        Object tag = ((View) object).getTag();
        int index = files.indexOf(tag);
        return index >= 0 ? index : POSITION_NONE;
    }
}
