/*
 * Displays one zoomable image loaded from the "url" argument, with a progress wheel during the
 * download and a fallback icon on failure. The host activity must implement ActivityListener,
 * captured in onAttach; a tap on the photo calls PhotoVisivitly and then AcitvityFinsh on it.
 * Views are bound in onCreateView, the load starts in onActivityCreated, after they exist, and
 * onResume tags the root view with the same url. webGif is a separate helper: it fetches an image
 * through a given loader and mirrors its progress on a caller's ProgressBar.
 */
package com.dalrotia.tata.libs.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dalrotia.listener.ActivityListener;
import com.dalrotia.tata.libs.R;
import com.dalrotia.tata.libs.view.MaterialProgressWheel;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class fragmentImage extends Fragment implements PhotoViewAttacher.OnPhotoTapListener {

    private Boolean MengYes =false;
    private Boolean meng_02 =false;

    private LinearLayout photo_Meng_02;
    private LinearLayout linearLayout;
    private PhotoView imageView;
    private ImageView imageView2;
    private ActivityListener listener;
    private TextView txtphoto_Meng_02;

    private MaterialProgressWheel progressBar;

    /**
     * Used by the load in onActivityCreated; built once in the constructor.
     */
    private DisplayImageOptions optionsPhoto;

    public fragmentImage(){
        // EXACTLY scales to the view size, RGB_565 uses 2 bytes per pixel instead of 4, EXIF
        // orientation is honoured, and results go to the memory and disc caches.
        optionsPhoto=optionsPhoto=new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .cacheOnDisc(true)
                        .build();
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the activity does not implement ActivityListener.
        listener = (ActivityListener) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        // Re-tags the root view with the url on every resume; arguments must be present or this
        // throws.
        getView().setTag(getArguments().getString("url"));
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so imageView, progressBar and imageView2 are already bound when
        // the callbacks fire.
        ImageLoader.getInstance().displayImage(getArguments().getString("url"), imageView, optionsPhoto, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                // A small starting value shows some progress before the first byte count arrives.
                progressBar.setProgress(3.0f);
                progressBar.setVisibility(View.VISIBLE);
                imageView2.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // On failure the wheel is hidden and the fallback icon is shown in its place.
                progressBar.setVisibility(View.GONE);
                imageView2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String currentLoadPictureUrl, View view, Bitmap bitmap) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                //当图片加载取消时回调
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {

               // Scales the downloaded fraction to 0..360, e.g. 250 of 1000 bytes gives
               // round(90.0) = 90.
               progressBar.setProgress(Math.round(360.0f * current / total));
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflating with a null root means the layout's root layout parameters are not applied
            // at inflation.
            View v=inflater.inflate(R.layout.photo_image_fragment,null,false);
            linearLayout=(LinearLayout) v.findViewById(R.id.photo_Meng);
            imageView=(PhotoView) v.findViewById(R.id.photo_image_fragment_image_id);
            imageView2=(ImageView) v.findViewById(R.id.photo_image_frament_image_icon);
            progressBar = (MaterialProgressWheel) v.findViewById(R.id.photo_image_fragment_progressbar);
            txtphoto_Meng_02= (TextView) v.findViewById(R.id.txtphoto_Meng_02);
            photo_Meng_02 =(LinearLayout) v.findViewById(R.id.photo_Meng_02);

        // Lets the parent view take over drags once the zoomed image reaches an edge.
        imageView.setAllowParentInterceptOnEdge(true);
        imageView.setOnPhotoTapListener(this);

        return v;
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        // Hides the photo first, then asks the activity to finish.
        listener.PhotoVisivitly();
        listener.AcitvityFinsh();
    }

    /**
     * The progressBar's tag must be set beforehand, since every callback compares the image URI
     * with progressBar.getTag().toString().
     */
    public void webGif(final WebView view, final ProgressBar progressBar, final String url, ImageLoader imageLoader, DisplayImageOptions options) {
        // No target size is given, so the loader falls back to its configured maximum size.
        imageLoader.loadImage(url, null, options, new SimpleImageLoadingListener() {//异步返回单个URL图片。
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // Updates only if the bar is still tagged with this url, so a bar re-tagged for
                // another image ignores this load.
                if(imageUri.equals(progressBar.getTag().toString())){
                    progressBar.setProgress(3);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if(imageUri.equals(progressBar.getTag().toString())){
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if(imageUri.equals(progressBar.getTag().toString())){
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {

                if(imageUri.equals(progressBar.getTag().toString())){
                    // Unlike the wheel above, this bar uses a 0..100 scale: 250 of 1000 bytes
                    // gives 25.
                    progressBar.setProgress(Math.round(100.0f * current / total));
                }
            }
        });
    }

}
