package com.torletro.you.pages.photoimport;

import androidx.fragment.app.FragmentActivity;

/**
 * The chat's photo picker page. How many photos are picked is kept here, for its grids to count
 * and limit.
 */
public class PhotoImportActivity extends FragmentActivity {

    /** Told when a photo of a grid is picked or put back. */
    public interface ImageSelectionListener {
        void onImageSelected(ImageItem item);

        void onImageDeselected(ImageItem item);
    }

    private static int selectedCount;

    public static int getSelectedCount() {
        return selectedCount;
    }

    public static void setSelectedCount(int count) {
        selectedCount = count;
    }
}
