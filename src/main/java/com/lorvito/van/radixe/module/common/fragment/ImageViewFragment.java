/*
 * Shows one image full screen, loading the large version over its thumbnail while a circular bar
 * tracks download progress. A tap closes the viewer through the host's back handling. A long press
 * opens a menu to load the original image, share it, or save it. Saving and sharing both ask for
 * storage permission, fetch the image again as a bitmap, and write it as a timestamped PNG to a
 * fixed folder on external storage. The host activity must implement
 * OnFragmentInteractionListener, or attaching fails.
 */
package com.lorvito.van.radixe.module.common.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorvito.van.radixe.R;
import com.lorvito.van.radixe.commonutils.MMaterialDialog;
import com.lorvito.van.radixe.commonutils.PermissionUtils;
import com.lorvito.van.radixe.commonutils.ShareUtils;
import com.lorvito.van.radixe.model.document.ImgInf;
import com.lorvito.van.radixe.overridemodule.IToast;
import com.lorvito.van.radixe.overridemodule.glide.ProgressInterceptor;
import com.lorvito.van.radixe.overridemodule.glide.ProgressListener;
import com.lorvito.van.radixe.overridemodule.progressbar.CircleProgressView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ImageViewFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ImageViewFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ImageViewFragment extends Fragment implements View.OnLongClickListener, View.OnClickListener {
    // the fragment initialization parameter
    private static final String ARG_PARAM1 = "param1";


    /**
     * Set in onCreate from the arguments; it stays null if the fragment was created without
     * arguments, and initial then fails on its first URL access.
     */
    private ImgInf imgInf;

    private OnFragmentInteractionListener mListener;
    private CircleProgressView progressBar;
    private ImageView imageView;
    /**
     * Becomes true only after the original image finishes loading; from then on, saves use the
     * original URL instead of the large one.
     */
    private boolean isloadOrigine=false;

    @SuppressWarnings("unused")
    public ImageViewFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment ImageViewFragment.
     */
    public static ImageViewFragment newInstance(ImgInf param1) {
        ImageViewFragment fragment = new ImageViewFragment();
        Bundle args = new Bundle();
        // Storing the ImgInf in the argument bundle lets the fragment recover it in onCreate when
        // the system re-creates it.
        args.putSerializable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            imgInf = (ImgInf) getArguments().getSerializable(ARG_PARAM1);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void initial(View view) {
        progressBar=view.findViewById(R.id.progressBar);
        imageView=view.findViewById(R.id.image_view);
        imageView.setOnClickListener(this);
        imageView.setOnLongClickListener(this);


        // The bar is reset before the listener is registered so it starts from zero.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress( 0);
        // Progress listeners are keyed by URL; both load callbacks remove this key so the listener
        // does not outlive the request.
        ProgressInterceptor.addListener( imgInf.img_large, new ProgressListener() {
            @Override
            public void onProgress(int progress) {
                progressBar.setProgress( progress);
            }
        } );
        // The thumbnail request shows first and is replaced when the large image arrives.
        Glide.with(Objects.requireNonNull(getContext()))
                .load( imgInf.img_large)

                .thumbnail(Glide.with(this).load(imgInf.img_thumbnail))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        IToast.show("图片加载失败");
                        progressBar.setVisibility(View.GONE);
                        ProgressInterceptor.removeListener( imgInf.img_large);
                        // Returning false lets Glide continue its normal handling of the target
                        // instead of treating the event as consumed.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        ProgressInterceptor.removeListener(imgInf.img_large);
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * saveImageFile is passed as the permission callback, so the bitmap fetch starts only through
     * PermissionUtils.
     */
    private void saveImage(boolean is_share){
        PermissionUtils.getStoragePermission(Objects.requireNonNull(getContext()),
                permissions -> saveImageFile(is_share));
    }

    @SuppressLint("CheckResult")
    private void saveImageFile(boolean is_share){
        // The image is requested again as a Bitmap because the view holds a Drawable; whether the
        // original or the large URL is used depends on isloadOrigine.
        Glide.with(Objects.requireNonNull(getActivity()))
                .asBitmap()
                .load(isloadOrigine?imgInf.img_origin: imgInf.img_large)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        // The name is a 14-digit year-to-second timestamp plus ".png", so two
                        // saves within the same second get the same name and the second write
                        // replaces the first file.
                        SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyyMMddHHmmss");
                        String  filename= simpleDateFormat.format(new Date())+".png";
                        saveImageToFile(resource,filename,is_share);
                    }
                });
    }

    private void saveImageToFile(Bitmap bitmap, String filename, boolean is_share){
        File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "/CrazyE/CrazyE_images");
        // The flag starts true so an existing folder counts as success; only a failed mkdirs sends
        // the method to the failure toast.
        boolean suc=true;
        if (!appDir.exists()) {
            suc= appDir.mkdirs();
        }
        if (suc) {
            File file = new File(appDir, filename);
            // The stream is closed whether or not the write throws.
            try (OutputStream fos = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the flag stops the finally block from sharing and stops the success
                // toast after it.
                suc = false;
                if (!is_share)
                IToast.show("保存失败");
                else
                IToast.show("分享失败");
            }finally {
                // A finally block runs whether or not the write threw, so the media scan happens
                // in both cases; the file is shared only when the write succeeded.
                if (is_share && suc)
                shareImage(file.getAbsolutePath());
                // 通知图库更新
                scannerByReceiver(file.getAbsolutePath());
                if (!bitmap.isRecycled()){
                    System.gc();
                }
            }
            // Sharing gives no success toast here; only a plain save reports where the file went.
            if (!is_share && suc)
            IToast.show("保存至 /CrazyE/CrazyE_images");
        }else{
            // Reached when the folder could not be created; no file is written, shared or scanned.
            if (!is_share)
                IToast.show("保存失败");
            else
                IToast.show("分享失败");
        }
    }

    private void scannerByReceiver(String filepath) {
        // Broadcasts a media-scan request for the file URI so gallery apps can list the new image.
        Objects.requireNonNull(getContext()).sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filepath)));
        Log.v("TAG", "receiver scanner completed");
    }

    @SuppressLint("CheckResult")
    private void shareImage(String file){
        ShareUtils.shareFile(getContext(),file);
    }

    private void imageLongClick(){
        // The menu order must match the switch positions below: 0 loads the original, 1 shares, 2
        // saves.
        String[] strs=new String[]{"查看原图","分享图片给好友","保存图片到手机"};
        MMaterialDialog.listDialogNoTileNoContent(getContext(), strs, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                switch (position){
                    case 0:

                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                        // Loading the original follows the same pattern as initial, but uses the
                        // large image as its thumbnail and keys progress by the original URL.
                        ProgressInterceptor.addListener( imgInf.img_origin, new ProgressListener() {
                            @Override
                            public void onProgress(int progress) {
                                progressBar.setProgress( progress);
                            }
                        } );
                        Glide.with(Objects.requireNonNull(getContext()))
                                .load( imgInf.img_origin)
                                .thumbnail(Glide.with(getContext()).load(imgInf.img_large))
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        IToast.show("图片加载失败");
                                        ProgressInterceptor.removeListener( imgInf.img_origin);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        progressBar.setVisibility(View.GONE);
                                        ProgressInterceptor.removeListener(imgInf.img_origin);
                                        // Recorded only on success, so a failed original load
                                        // leaves later saves using the large image.
                                        isloadOrigine=true;
                                        return false;
                                    }
                                })
                                .into(imageView);
                        break;
                    case 1:
                        saveImage(true);
                        dialog.dismiss();
                        break;
                    case 2:
                        saveImage(false);
                            dialog.dismiss();
                        break;
                }
            }
        });
    }


    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_image_view, container, false);
        // initial looks up views in the inflated layout, so it must run after inflation and before
        // the view is returned.
        initial(view);
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface throws, so this fragment can
        // only live inside such an activity.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so onButtonPressed does nothing once the fragment has left its host.
        mListener = null;
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId()==R.id.image_view){
            imageLongClick();
        }
        // Returning true consumes the long press, so releasing it does not also fire onClick and
        // close the viewer.
        return true;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_view:
                // A tap on the image closes the viewer by sending a back press to the host
                // activity.
                Objects.requireNonNull(getActivity()).onBackPressed();
                break;
        }
    }
}
