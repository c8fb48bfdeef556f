/*
 * Image-loader callback that returns a loaded bitmap to its creator by writing it into slot 0 of a
 * caller-supplied one-element array; on failure it only runs the base listener's handling, so the
 * slot keeps whatever it already held.
 */
package ru.galvoria.instonmap.Notif;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class BitmapLoadingListener extends SimpleImageLoadingListener {
    final SimpleWakefulService service;
    final Bitmap[] bitmap;
   
    BitmapLoadingListener(SimpleWakefulService service, Bitmap[] bitmap) {
        this.service = service;
        this.bitmap = bitmap;
    }
   
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        bitmap[0] = loadedImage;
    }
   
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        super.onLoadingFailed(imageUri, view, failReason);
    }
}
