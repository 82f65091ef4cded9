/*
 * Receives whether the editor-picks request returned any results.
 */
package com.torletro.beautycircle.controller.fragment

interface LoadListener 
{
    fun onLoaded(loaded: Boolean)
}
