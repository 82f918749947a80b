/*
 * Launches Android share choosers for a post in three ways. sharePost picks one payload in
 * priority order (text plus image URL, a local image copied to the public Pictures folder, or
 * plain text) and opens one chooser. The onShareClick overloads all lead into the seven-argument
 * form. That form builds one labelled intent per app that accepts text/plain sends and tailors
 * text, subject and image by package name. ShareTask renders a view to a JPEG in the app's files
 * directory on a background thread, then passes that path to onShareClick, which copies it over
 * the same TCShare.jpeg file in Pictures before building a URI.
 */
package com.melvovio.app.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.melvovio.app.utils.localization.Localization;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static helpers and the nested ShareTask, so no instance is ever needed.
 */
public class ShareUtil {

    /**
     * Takes the first usable branch. A non-empty postImage wins and is sent as text after
     * postText, so the image travels as its URL string. Failing that, an existing file at
     * sharePostImageLocalPath is sent as an image stream, then postText alone. With none of these,
     * a generic error toast is shown. Each branch checks that its chooser resolves before starting
     * it.
     */
    public static void sharePost(@NonNull Context context, String postText, String postImage, @NonNull String sharePostImageLocalPath ) {
        Intent shareIntent;
        if (!StringUtil.isNullOREmpty(postImage)) {
            shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // Example: postText "Hi" and postImage "pic" give the extra text "Hi\npic"; with no
            // postText the text is just "pic".
            StringBuilder shareData = new StringBuilder();
            if (!StringUtil.isNullOREmpty(postText)) {
                shareData.append(postText);
                shareData.append("\n");
            }
            shareData.append(postImage);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareData.toString());
            // The chooser title is looked up by resource name through Localization, and the
            // resolve check below runs against this chooser intent rather than the bare send.
            shareIntent = Intent.createChooser(shareIntent, Localization.getStringByName(context, "attendee_action_share"));
            if (context.getPackageManager().resolveActivity(shareIntent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                Toast.makeText(context, Localization.getStringByName(context, "general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
            } else {
                // NEW_TASK lets startActivity work when the given context is not an Activity.
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(shareIntent);
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } else if (!StringUtil.isNullOREmpty(sharePostImageLocalPath) && (new File(sharePostImageLocalPath)).exists()) {
            shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            File originFile = new File(sharePostImageLocalPath);
            File shareFile;
            // The copy goes to the shared public Pictures directory under a fixed name, so every
            // share overwrites the last one and the receiving app reads the copy, not the original
            // path.
            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            String tempPath = pictures + "/TCShare.jpeg";

            shareFile = new File(tempPath);
            boolean shareImageReady = false;
            try {
                // A false return from copyFile and an IOException both leave shareImageReady
                // false, which ends in the error toast below.
                shareImageReady = FileUtil.copyFile(originFile, shareFile);
            } catch (IOException ex) {
                Log.e("TC : Share", "Error while copying file : " + ex.getMessage());
            }
            if (!shareImageReady) {
                Toast.makeText(context, Localization.getStringByName(context, "general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
            } else {
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", shareFile);
                } else {
                    uri = Uri.fromFile(shareFile);
                }
                // The caption rides along as EXTRA_TEXT only when present; the image stream is the
                // main payload.
                if (!StringUtil.isNullOREmpty(postText)) {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, postText);
                }
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent = Intent.createChooser(shareIntent, Localization.getStringByName(context, "attendee_action_share"));
                if (context.getPackageManager().resolveActivity(shareIntent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                    Toast.makeText(context, Localization.getStringByName(context, "general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
                } else {
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(shareIntent);
                }
            }
        } else if (!StringUtil.isNullOREmpty(postText)) {
            shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, postText);
            shareIntent = Intent.createChooser(shareIntent, Localization.getStringByName(context, "attendee_action_share"));
            if (context.getPackageManager().resolveActivity(shareIntent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                Toast.makeText(context, Localization.getStringByName(context, "general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
            } else {
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(shareIntent);
            }
        } else {
            // Reached when there is no image URL, no existing local file and no text.
            Toast.makeText(context, Localization.getStringByName(context, "general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each shorter overload fills the next argument with null or false and delegates, ending in
     * the seven-argument form.
     */
    public static void onShareClick(Context context, String data,
                                    String imageUrl, String title) {
        onShareClick(context, data, imageUrl, title, null);
    }

    public static void onShareClick(Context context, String data,
                                    String imageUrl, String title, String postWebUrl) {
        onShareClick(context, data, imageUrl, title, null, postWebUrl);
    }

    public static void onShareClick(Context context, String data,
                                    String imageUrl, String title, String imagePath,
                                    String postWebUrl) {
        onShareClick(context, data, imageUrl, title, imagePath, postWebUrl, false);
    }

    /**
     * Uses an email chooser as the base and adds one LabeledIntent per text/plain send target as
     * initial intents, so the chooser offers email handlers plus every app found below. If the
     * image copy fails or an image intent doesn't resolve, it shows a toast and returns before any
     * chooser opens.
     */
    public static void onShareClick(Context context, String data,
                                    String imageUrl, String title, String imagePath,
                                    String postWebUrl, boolean isNewsShare) {
        // message/rfc822 makes the chooser's own list email apps; the subject is the event name
        // from Event.
        Intent emailIntent = new Intent();
        emailIntent.setAction(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, Event.getInstance()
                .getName(context));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, data);
        emailIntent.setType("message/rfc822");

        PackageManager pm = context.getPackageManager();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        Intent openInChooser = Intent.createChooser(emailIntent, title);

        // Flags 0 returns every activity that takes ACTION_SEND with text/plain, and the order of
        // this list sets the order of the labelled entries.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
        List<LabeledIntent> intentList = new ArrayList<>();
        for (int i = 0; i < resInfo.size(); i++) {
            // Build a target intent per share app and wrap it in a LabeledIntent
            ResolveInfo ri = resInfo.get(i);
            String packageName = ri.activityInfo.packageName;
            Intent targetIntent = new Intent();
            targetIntent.setComponent(new ComponentName(packageName,
                    ri.activityInfo.name));
            targetIntent.setAction(Intent.ACTION_SEND);
            targetIntent.setType("text/plain");

            boolean isSendImage = false;
            boolean isTextOnly = false;
            // Both data and imageUrl, or imageUrl alone, mean send the image; data alone means
            // text-only; both empty leaves both flags false.
            if (!StringUtil.isNullOREmpty(data) && !StringUtil.isNullOREmpty(imageUrl)) {
                isSendImage = true;
            } else if (!StringUtil.isNullOREmpty(data) && StringUtil.isNullOREmpty(imageUrl)) {
                isSendImage = false;
                isTextOnly = true;
            } else if (StringUtil.isNullOREmpty(data) && !StringUtil.isNullOREmpty(imageUrl)) {
                isSendImage = true;
            }
            // Facebook gets the image whenever the share isn't text-only, even if imageUrl is
            // empty.
            if (packageName.contains("facebook") && !isTextOnly) {
                isSendImage = true;
            }
            // For news shares to Facebook, text containing "http" is sent without the image and
            // any other text forces it; e.g. data "see http page" gives isSendImage false.
            if (packageName.contains("facebook") && isNewsShare && !StringUtil.isNullOREmpty(data)) {
                if (data.contains("http")) {
                    isSendImage = false;
                } else {
                    isSendImage = true;
                }
            }

            // Only a file that exists at imagePath is ever attached; imageUrl just drives the
            // flags above.
            if (!StringUtil.isNullOREmpty(imagePath) && (new File(imagePath)).exists() && isSendImage) {
                targetIntent.setType("image/*");
                File originFile = new File(imagePath);
                File shareFile;
                File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                // The same fixed path as in sharePost, recopied for each target in this loop and
                // overwritten each time.
                String tempPath = pictures + "/TCShare.jpeg";

                shareFile = new File(tempPath);
                boolean shareImageReady = false;
                try {
                    shareImageReady = FileUtil.copyFile(originFile, shareFile);
                } catch (IOException ex) {
                    Log.e("TC : Share", "Error while copying file : " + ex.getMessage());
                }
                if (!shareImageReady) {
                    Toast.makeText(context, Localization.getStringByName(context, "general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
                    // Returning here abandons the whole share, including targets already built,
                    // rather than skipping just this app.
                    return;
                } else {
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(context,
                                context.getPackageName() + ".fileprovider",
                                shareFile);
                    } else {
                        uri = Uri.fromFile(shareFile);
                    }
                    targetIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    if (context.getPackageManager().resolveActivity(targetIntent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                        Toast.makeText(context, Localization.getStringByName(context, "general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }

            // Text is picked by package-name substring: "twitter", "facebook", "android.gm" and
            // "linkedin" are tested in that order and the first match wins.
            if (packageName.contains("twitter")) {
                targetIntent.putExtra(Intent.EXTRA_TEXT, data);
            } else if (packageName.contains("facebook")) {
                // Facebook is sent postWebUrl unless the share is text-only with no URL, in which
                // case the app's web URL from UrlUtil is sent; data itself never goes to Facebook.
                if (!StringUtil.isNullOREmpty(postWebUrl) || !isTextOnly) {
                    targetIntent.putExtra(Intent.EXTRA_TEXT, postWebUrl);
                } else {
                    targetIntent.putExtra(Intent.EXTRA_TEXT, UrlUtil.webappUrl(context));
                }
            } else if (packageName.contains("android.gm")) { // Gmail
                // Gmail gets data parsed as HTML so markup shows as styled text; null data stays
                // null.
                targetIntent.putExtra(Intent.EXTRA_TEXT,
                        data == null ? null : Html.fromHtml(data));
                targetIntent.putExtra(Intent.EXTRA_SUBJECT, Event.getInstance()
                        .getName(context));
                targetIntent.setType("message/rfc822");
            } else if (packageName.contains("linkedin")) {
                targetIntent.putExtra(Intent.EXTRA_TEXT, data);
            } else {
                targetIntent.putExtra(Intent.EXTRA_TEXT, data);
                targetIntent.putExtra(Intent.EXTRA_SUBJECT, Event.getInstance()
                        .getName(context));
            }

            // Label and icon come from the target's ResolveInfo, with packageName as the
            // LabeledIntent's source package.
            intentList.add(new LabeledIntent(targetIntent, packageName, ri
                    .loadLabel(pm), ri.icon));
        }

        LabeledIntent[] extraIntents = intentList
                .toArray(new LabeledIntent[intentList.size()]);

        // EXTRA_INITIAL_INTENTS places these per-app intents at the front of the chooser, ahead of
        // the email handlers.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
        // Callers may pass an application context
        openInChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(openInChooser);
    }

    /**
     * Renders postView to a JPEG off the main thread, then shares it with the post's text and
     * image URL through onShareClick. The fragment is held weakly so a pending task doesn't keep
     * it alive, and an empty path from the background step means failure.
     */
    public static class ShareTask extends AsyncTask<String, Void, String> {

        private WeakReference<Fragment> fragmentWeakReference;
        /**
         * Its vars map supplies PostText, stored URL-encoded, and PostImage when the task
         * finishes.
         */
        private TCObject postObject;
        private String postWebUrl;
        /**
         * Held strongly and drawn on the background thread by ImageUtil.loadBitmapFromView.
         */
        private View postView;

        public ShareTask(Fragment fragment,
                         String postWebUrl,
                         View sharePostView, TCObject postObject) {
            fragmentWeakReference = new WeakReference<>(fragment);
            this.postWebUrl = postWebUrl;
            this.postView = sharePostView;
            this.postObject = postObject;
        }


        /**
         * Returns the absolute JPEG path, or "" for a missing fragment or view, a null bitmap, a
         * folder that can't be made, or any exception while writing.
         */
        @NonNull
        @Override
        protected String doInBackground(String... strings) {
            // If the fragment is gone, nothing is rendered and the post-execute step shows
            // nothing. A detached one has no context, so the write below fails and the
            // post-execute step ignores it.
            if (fragmentWeakReference.get() == null) {
                return "";
            }
            if (postView == null) {
                return "";
            }
            try {
                Bitmap shareImage = ImageUtil.loadBitmapFromView(postView);
                if (shareImage == null) {
                    return "";
                }
                // The image lands in internal storage under files/images, so no storage permission
                // is involved.
                String path = fragmentWeakReference.get().getContext().getFilesDir() + "/" + "images";

                File shareDirectory = new File(path);
                // mkdirs returns false when the folder already exists, so existence is checked
                // instead of its result.
                shareDirectory.mkdirs();
                if (!shareDirectory.exists()) {
                    return "";
                }
                // Fixed name: each run overwrites the previous share image.
                String filename = "ShareImage.jpeg";
                File shareImageFile = new File(shareDirectory, filename);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(shareImageFile);
                    // Quality 100 is the highest JPEG setting, trading file size for detail.
                    shareImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    path = shareImageFile.getAbsolutePath();
                } catch (IOException e) {
                    path = "";
                } finally {
                    try {
                        // A close failure also yields "", so a possibly incomplete file is not
                        // shared.
                        fos.close();
                    } catch (IOException e) {
                        path = "";
                    }
                }
                return path;

            } catch (Exception e) {
                return "";
            }
        }


        /**
         * Runs on the main thread; shares only if the fragment still has a context and the file at
         * path exists, otherwise shows the error toast while the fragment is still usable.
         */
        @Override
        protected void onPostExecute(@NonNull String path) {
            super.onPostExecute(path);
            // A detached fragment has no context, so it is treated like a collected one.
            if (fragmentWeakReference.get() != null && fragmentWeakReference.get().getContext() != null) {
                if (!StringUtil.isNullOREmpty(path) && (new File(path)).exists()) {
                    String data = postObject.vars.get("PostText");
                    if (!StringUtil.isNullOREmpty(data)) {
                        try {
                            // PostText is stored URL-encoded; if decoding fails the raw text is
                            // shared as is.
                            data = URLDecoder.decode(data, "UTF-8");
                        } catch (Exception e) {
                        }
                    }

                    //Share the post
                    onShareClick(fragmentWeakReference.get().getContext().getApplicationContext(),
                            data,
                            postObject.vars.get("PostImage"),
                            "Share",
                            path,
                            postWebUrl);
                } else {
                    Toast.makeText(fragmentWeakReference.get().getContext(), Localization.getStringByName(fragmentWeakReference.get().getContext(), "general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
