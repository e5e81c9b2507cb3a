/*
 * Extension shortcut that loads a source into this view using the view's own context.
 */
package com.brirolin.base.image.load

import android.widget.ImageView

fun ImageView.load(s: String?) = Image.load(context, this, s)
