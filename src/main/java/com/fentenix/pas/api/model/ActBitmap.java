/*
 * Pairs an activity id with an Android Bitmap held in memory.
 */
package com.fentenix.pas.api.model;

import android.graphics.Bitmap;

public class ActBitmap{

    public String id;

    public Bitmap bitmap;
}
