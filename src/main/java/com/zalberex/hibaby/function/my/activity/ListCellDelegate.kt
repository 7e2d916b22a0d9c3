/*
 * Lets a list screen hear which row position the user tapped.
 */
package com.zalberex.hibaby.function.my.activity

interface  ListCellDelegate {
    fun cellClicked(position:Int)
}
