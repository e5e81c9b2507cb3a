package com.tg.app.bean;

import android.graphics.Bitmap;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Transient;

/**
 * The last live picture of a device kept on this phone: the row says when it was taken; the
 * bitmap itself lives in the image cache and is only held here in memory.
 */
@Entity
public class LocalThumbnail {
    @Id
    public long id;
    public String uuid;
    public long updatedAt;
    @Transient
    public Bitmap bitmap;
}
