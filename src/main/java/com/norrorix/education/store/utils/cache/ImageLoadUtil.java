/*
 * Builds Universal Image Loader display options from caller-chosen memory and disk caching, EXIF
 * handling, scale type and load delay, through a lazily created shared instance. Both overloads
 * decode to RGB_565 with a fresh BitmapFactory.Options. Only the first adds placeholder images.
 */
package com.norrorix.education.store.utils.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class ImageLoadUtil
{
    public static ImageLoadUtil mIntance;

    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static ImageLoadUtil getIntance()
    {
        if (mIntance == null)
        {
            mIntance = new ImageLoadUtil();
        }

        return mIntance;
    }

    /**
     * default_img is shown while loading, on failure and for an empty URI. mIntDealy is the delay
     * in milliseconds before loading starts. RGB_565 stores two bytes per pixel.
     */
    public DisplayImageOptions initImgOptinos(int default_img, boolean mBoolean_memory, boolean md_disk, boolean mBoolean_image, ImageScaleType mimg_scale,
                                              int mIntDealy)
    {
        return new DisplayImageOptions.Builder().showImageOnLoading(default_img).showImageOnFail(default_img)
                .cacheInMemory(mBoolean_memory).cacheOnDisk(md_disk).delayBeforeLoading(mIntDealy)
                .decodingOptions(new BitmapFactory.Options()).considerExifParams(mBoolean_image)
                .imageScaleType(mimg_scale).showImageForEmptyUri(default_img).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Same as the overload above, but no placeholder image is set for loading, failure or an empty
     * URI.
     */
    public DisplayImageOptions initImgOptinos(boolean mBoolean_memory, boolean md_disk, boolean mBoolean_image, ImageScaleType mimg_scale, int mIntDealy)
    {
        return new DisplayImageOptions.Builder().cacheInMemory(mBoolean_memory)
                .cacheOnDisk(md_disk).delayBeforeLoading(mIntDealy)
                .decodingOptions(new BitmapFactory.Options()).considerExifParams(mBoolean_image)
                .imageScaleType(mimg_scale).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

}
