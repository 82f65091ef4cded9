/*
 * Receives the post id, as text, of the editor pick that was tapped.
 */
package com.torletro.beautycircle.controller.fragment

interface PickListener 
{
    fun onPicked(tag : String)
}
