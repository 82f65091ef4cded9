/*
 * Dialog fragment announcing unlocked looks for a named series, with a horizontal strip of look
 * images and an OK button that dismisses it. onCreateView inflates the layout, finds the scroll
 * view and takes the image URIs and names from the makeup item metadata held by Globals.
 * onActivityCreated, which the fragment lifecycle runs afterwards, puts a look grid inside the
 * scroll view, starts the image downloads and fills in the series name. setSeriesName must be
 * called before onActivityCreated runs for the name to appear.
 */
package app.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.Globals;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.database.ymk.makeup.MakeupItemMetadata;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.moreview.DownloadGridItem;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.pages.moreview.DownloadItemChildView;

import app.ids.BaseDialogFragment;

import app.util.ActivityUtils;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.net.URI;
import java.util.List;

public class UnlockLookDialog extends BaseDialogFragment {

    public View rootView;
    public String seriesName;
    public TextView seriesTextView;
    public View okButton;
    public HorizontalScrollView lookScroll;
    /**
     * Read together with imageNames: the name at a matched URI's index labels that image's item.
     */
    public List<URI> imageUris;
    public List<String> imageNames;
    public DownloadItemChildView lookGrid;

    public MakeupItemMetadata metadata;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Relies on lookScroll, rootView and imageUris having been set in onCreateView.
        lookGrid = new DownloadItemChildView(getActivity(), DownloadGridItem.LayoutType.LOOK);
        lookScroll.addView(lookGrid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        loadImages();


        seriesTextView = (TextView) rootView.findViewById(R.id.series_for_unlock);
        seriesTextView.setText(seriesName);

        okButton = rootView.findViewById(R.id.OKBtn);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UnlockLookDialog.this.dismiss();

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.congratulation_unlock_look_dialog, container);
        lookScroll = (HorizontalScrollView) rootView.findViewById(R.id.LockLooksScrollView);

        metadata = Globals.getInstance().getMakeupItemMetadata();
        imageUris = metadata.getImageUris();
        imageNames = metadata.getImageNames();

        return rootView;
    }

    public UnlockLookDialog setSeriesName(String seriesName) {
        this.seriesName = seriesName;
        return this;
    }

    public void loadImages() {


        // Downloads start only while the host activity is alive, because each request is tied to
        // it through Glide.with.
        if (ActivityUtils.isActivityAlive(getActivity())) {

            for (int i = 0; i < imageUris.size(); i++) {
                // Each URI is downloaded to a local file. Callbacks arrive asynchronously, so
                // items are added in the order downloads finish, not in list order.
                Glide.with(getActivity()).downloadOnly().load(imageUris.get(i).toString()).into(new SimpleTarget<File>() {

                    @Override
                    public void onResourceReady(final File imgFile, final Transition<? super File> transition) {

                        final String imagePath = imgFile.getPath();

                        // Keeps the last path segment with its leading slash, so "/a/b/look1.jpg"
                        // gives "/look1.jpg", which is then searched for in each URI string.
                        String fileName = imagePath.substring(imagePath.lastIndexOf("/"));

                        // Stays 0 when no URI contains the file name, in which case the first
                        // entry of imageNames is used.
                        int imageId = 0;

                        // find which source URI the downloaded file belongs to
                        for (int imageIndex = 0; imageIndex < imageUris.size(); imageIndex++) {
                            if (imageUris.get(imageIndex).toString().contains(fileName)) {
                                imageId = imageIndex;
                                break;
                            }
                        }


                        if (lookScroll != null) {
                            // Adds a 330 by 400 item for the downloaded file, labeled with the
                            // matched name.
                            lookGrid.loadItemView(330, 400, imagePath, imageNames.get(imageId), true);
                        }

                    }
                });
            }
        }
    }
}
