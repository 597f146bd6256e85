/*
 * Reads the whole input stream into a byte array and decodes it with BitmapFactory, retrying once
 * at a smaller size when memory runs out. The result is wrapped for Glide with the app's shared
 * bitmap pool.
 */
package com.priraro.newton.common.exception;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.priraro.newton.common.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Glide image decoder that survives running out of memory: it decodes again at half size, and
 * gives up (a failed load) if that fails too.
 */
public class OOMStreamBitmapDecoder implements ResourceDecoder<InputStream, Bitmap> {

    private static final String TAG = OOMStreamBitmapDecoder.class.getSimpleName();

    private final BitmapPool bitmapPool;

    public OOMStreamBitmapDecoder(Context context) {
        bitmapPool = Glide.get(context).getBitmapPool();
    }

    @Override
    public Resource<Bitmap> decode(InputStream source, int width, int height) throws IOException {
        // The stream is copied into memory first because it can be read only once, while the retry
        // needs the same bytes a second time.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        for (int n; (n = source.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        byte[] data = out.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (OutOfMemoryError e) {
            LogUtils.LOGE(TAG, "Out of memory, decoding at half size");
            // A sample size of 2 halves each side, so a 2000x1000 image decodes as 1000x500, a
            // quarter of the pixels.
            options.inSampleSize = 2;
            try {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } catch (OutOfMemoryError e2) {
                return null;
            }
        }
        return BitmapResource.obtain(bitmap, bitmapPool);
    }

    @Override
    public String getId() {
        // Glide uses this id as part of its cache keys, so it must stay unique to this decoder.
        return "OOMStreamBitmapDecoder.com.priraro.newton";
    }
}
