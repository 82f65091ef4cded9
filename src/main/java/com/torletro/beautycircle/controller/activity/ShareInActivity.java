/*
 * Creates a community post from a photo, a title and a description. onCreate merges the
 * ShareInParam JSON with the plainer intent extras and picks the main photo. post reads the form
 * and asks AccountManager for a token. It then runs upload on a background thread, which uploads
 * each photo as a sub post and creates the post. onPosted, back on the UI thread, closes the
 * progress dialog, notifies the lists through RefreshManager, sets the result and finishes. The
 * photo and param fields carry the state from step to step.
 */
package com.torletro.beautycircle.controller.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.renvivel.model.Model;
import com.torletro.beautycircle.BaseActivity;
import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.Post;
import com.torletro.beautycircle.model.PostBase;
import com.torletro.beautycircle.model.SubPost;
import com.torletro.beautycircle.model.network.NetworkFile;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.torletro.beautycircle.utility.AccountManager;
import com.torletro.beautycircle.utility.RefreshManager;
import com.torletro.beautycircle.view.widgetpool.common.UploadProgressDialog;
import com.pf.common.utility.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.ui.ToastHelper;
import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

/**
 * Makes a post: its photo (the intent's data, the ShareInParam's image, or one picked when
 * PickPhotos is set), a title and text (with the keywords as hash tags), and the more photos the parameters name (one sub post
 * each). The photos are uploaded, then the post is made for the signed-in user; the community's
 * lists learn of it (RefreshManager.newPostEvent). The caller gets RESULT_LOGIN with the post made
 * ("ShareInPost"); with showCreatedPost its page opens.
 */
public class ShareInActivity extends BaseActivity {
    private static final String TAG = "ShareInActivity";
    /**
     * This request code ties the system picker's answer to onActivityResult.
     */
    public static final int REQUEST_PICK_PHOTO = 48170;

    /** What to post, as the screens that share into the community describe it. */
    public static class ShareInParam extends Model {
        public String title;
        public String description;
        /** The main photo (a path or URI). */
        public String imageUri;
        /** The more photos, one sub post each. */
        public ArrayList<String> subImageUriList;
        public String postType;
        public ArrayList<String> keywords;
        public String extLookUrl;
        public Long lookTypeId;
        public String categoryType;
        public Long contestId;
        public Integer eventId;
        public String copyLink;
        /** The post this one re-posts (circles). */
        public Long srcPost;
        /** The maker of srcPost. */
        public Long userId;
        /**
         * When true, onPosted opens the new post's detail page before this screen closes.
         */
        public boolean showCreatedPost;
        public boolean noResizeSubPost;
        public boolean backToLauncher;
        public boolean premLook;
        public ArrayList<String> premPatterns;
        public boolean nftLook;
        public String shareDialogTitle;
        /**
         * This id is passed to UploadProgressDialog as its layout.
         */
        public int uploadProgressDialogLayoutResId;
    }

    /**
     * A default instance keeps param non-null when no ShareInParam extra is given or its JSON
     * doesn't parse.
     */
    public ShareInParam param = new ShareInParam();
    @Nullable
    public Uri photo;
    public EditText titleText;
    public EditText contentText;
    @Nullable
    public UploadProgressDialog progress;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bc_activity_share_in);
        Intent intent = getIntent();
        String json = intent.getStringExtra("ShareInParam");
        ShareInParam given = json != null ? Model.parseFromJSON(ShareInParam.class, json) : null;
        if (given != null) {
            param = given;
        }
        // A Title extra replaces both the title and the description. The description becomes null
        // when no Content extra is given.
        if (intent.getStringExtra("Title") != null) {
            param.title = intent.getStringExtra("Title");
            param.description = intent.getStringExtra("Content");
        }
        if (intent.getStringExtra("PostType") != null) {
            param.postType = intent.getStringExtra("PostType");
        }
        // The photo source is chosen in order: the intent's data, then param.imageUri, then the
        // FilePath extra. The first one present wins.
        photo = intent.getData();
        if (photo == null && !TextUtils.isEmpty(param.imageUri)) {
            photo = toUri(param.imageUri);
        }
        if (photo == null && intent.getStringExtra("FilePath") != null) {
            photo = Uri.fromFile(new File(intent.getStringExtra("FilePath")));
        }
        titleText = findViewById(R.id.bc_share_in_title);
        contentText = findViewById(R.id.bc_share_in_content);
        titleText.setText(param.title);
        contentText.setText(param.description);
        findViewById(R.id.bc_share_in_post_btn).setOnClickListener(v -> post());
        findViewById(R.id.bc_share_in_photo).setOnClickListener(v -> pickPhoto());
        showPhoto();
        // The picker opens by itself only on a first creation, not on recreation, and only when
        // there is no photo and no post to re-post.
        if (photo == null && param.srcPost == null && intent.getBooleanExtra("PickPhotos", false) && savedInstanceState == null) {
            pickPhoto();
        }
    }

    public static Uri toUri(String pathOrUri) {
        Uri uri = Uri.parse(pathOrUri);
        return uri.getScheme() != null ? uri : Uri.fromFile(new File(pathOrUri));
    }

    public void pickPhoto() {
        startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or an empty answer keeps the current photo.
        if (requestCode == REQUEST_PICK_PHOTO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            photo = data.getData();
            showPhoto();
        }
    }

    public void showPhoto() {
        ImageView view = findViewById(R.id.bc_share_in_photo);
        if (photo != null) {
            Glide.with(view).load(photo).into(view);
        }
    }

    /** Makes the post, after sign-in: a post needs a photo, or a post to re-post. */
    public void post() {
        if (photo == null && param.srcPost == null) {
            ToastHelper.showResText(R.string.bc_share_in_need_photo);
            return;
        }
        // The form is read before the asynchronous token request, so later edits don't change what
        // is posted.
        param.title = titleText.getText().toString().trim();
        param.description = contentText.getText().toString().trim();
        AccountManager.requestAccountToken(this, new AccountManager.LoginCallback() {
            @Override
            public void onSuccess(final String token) {
                progress = new UploadProgressDialog(ShareInActivity.this, param.uploadProgressDialogLayoutResId);
                progress.setMessageText(getString(R.string.bc_share_in_posting));
                progress.setCancelable(false);
                progress.show();
                // upload blocks on network calls through get2, so it runs on its own thread. The
                // progress dialog can't be cancelled while the thread runs.
                new Thread(() -> upload(token)).start();
            }
        });
    }

    /** Uploads the photos and makes the post (off the UI thread). */
    public void upload(String token) {
        // Any exception leaves made null, and onPosted then reports the failure.
        Post made = null;
        try {
            Post post = new Post();
            post.postType = TextUtils.isEmpty(param.postType) ? "NORMAL" : param.postType;
            post.extLookUrl = param.extLookUrl;
            if (param.keywords != null) {
                for (String keyword : param.keywords) {
                    // Keywords are appended as hash tags unless the text already contains them.
                    // For example, "Red lips #matte" with the keywords [matte, glow] becomes "Red
                    // lips #matte #glow". The check is a substring match, so "#matteblack" also
                    // counts as containing "#matte".
                    if (!TextUtils.isEmpty(keyword) && !param.description.contains("#" + keyword)) {
                        param.description += " #" + keyword;
                    }
                }
            }
            ArrayList<SubPost> subPosts = new ArrayList<>();
            List<Uri> photos = new ArrayList<>();
            if (photo != null) {
                photos.add(photo);
            }
            if (param.subImageUriList != null) {
                for (String uri : param.subImageUriList) {
                    photos.add(toUri(uri));
                }
            }
            // The main photo comes first, then the sub images. The uploads run one after another,
            // and one failed upload aborts the whole post.
            for (Uri uri : photos) {
                String url = NetworkFile.uploadFile(token, copyToFile(uri), "photo");
                PostBase.PostAttachmentFile file = new PostBase.PostAttachmentFile();
                file.fileType = "image";
                file.downloadUrl = url;
                SubPost subPost = new SubPost();
                // Every sub post carries the full description, with the hash tags added above.
                subPost.content = param.description;
                subPost.attachments = new PostBase.PostAttachments();
                subPost.attachments.files = new ArrayList<>();
                subPost.attachments.files.add(file);
                subPosts.add(subPost);
                // The post's own attachments are those of the first photo uploaded.
                if (post.attachments == null) {
                    post.attachments = subPost.attachments;
                }
            }
            NetworkPost.CreatePostsResult result = NetworkPost.createPosts(param.title, param.description, token, post, subPosts).get2();
            // A result with no main post leaves postId null, and onPosted treats that as a
            // failure.
            post.postId = result.mainPost != null ? result.mainPost.postId : null;
            post.creator = null;
            made = post;
        } catch (Exception e) {
            Log.errorThrowable(TAG, "post", e);
        }
        final Post done = made;
        // The outcome returns to the UI thread, whether it succeeded or not.
        runOnUiThread(() -> onPosted(done));
    }

    /** A content URI's photo as a file the uploader can read. */
    public File copyToFile(Uri uri) throws Exception {
        // A file URI is read in place. Any other URI is copied to the cache dir under a name made
        // unique with nanoTime.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        File file = new File(getCacheDir(), "share_in_" + System.nanoTime() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            // The loop copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
        return file;
    }

    public void onPosted(@Nullable Post post) {
        if (progress != null) {
            progress.dismiss();
        }
        // On failure the screen stays open with its form, so the user can try again.
        if (post == null || post.postId == null) {
            ToastHelper.showResText(R.string.bc_share_fail);
            return;
        }
        Bundle event = new Bundle();
        event.putLong("PostId", post.postId);
        RefreshManager.newPostEvent.refresh(event);
        // The result carries the post made in its toString form, and the new post's id is sent to
        // the lists in the refresh event.
        setResult(Intents.RESULT_LOGIN, new Intent().putExtra("ShareInPost", post.toString()));
        if (param.showCreatedPost) {
            Intents.openPostDetail(this, post.postId, true, 0, "share_in", null, null);
        }
        finish();
    }
}
