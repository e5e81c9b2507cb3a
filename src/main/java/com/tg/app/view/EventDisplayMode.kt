/*
 * Lists the two event display modes and maps stored integers back to them.
 */
package com.tg.app.view

/**
 *
 *events列表模式
 */

 enum class EventDisplayMode(val value: Int) {
     LIST_MODE(0),//列表模式
     COMBINE_MODE(1);//聚合模式

     companion object{
         private val ENUMS = values()

         @JvmStatic
         fun of(ordinal: Int): EventDisplayMode? {
             // Indexes by position. 1 gives COMBINE_MODE, and anything outside 0..1 gives null.
             return if (ordinal in 0..1) ENUMS[ordinal] else null
         }
     }
 }
