/*
 * Layout inflation shortcuts: one inflates without a parent, and the other attaches the view to
 * the given parent.
 */
package com.oplus.textintent.distribution

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun inflateNoRoot(context: Context, layout: Int): View = LayoutInflater.from(context).inflate(layout, null)

fun Context.inflate(layout: Int, parent: ViewGroup): View = LayoutInflater.from(this).inflate(layout, parent, true)
