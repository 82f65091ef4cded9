/*
 * Bridges a web page and native code. dispatchHostAction maps a URI host to a native action such
 * as sign-in, sharing or page signals. Results go back to every registered EventListener2 through
 * broadcastEvent. sendCountlyEvent answers a JSON event by echoing its eid along with the current
 * session token and user id. Listeners live in one process-wide set shared by all callers, so each
 * one added must be removed with removeListener to stop receiving events.
 */
package com.torletro.beautycircle.utility

import android.app.Activity
import android.net.Uri
import analytics.RegisterEvent
import app.resources.StringResources
import app.util.ResourceUtils
import com.torletro.beautycircle.BaseFbActivity
import com.torletro.beautycircle.controller.adapter.ShareAdapter
import com.torletro.beautycircle.model.WebHelperStruct
import com.renvivel.model.Model
import com.pf.common.utility.Log
import org.json.JSONObject

class WebHelper {
    /**
     * Receives a JSON string, an event type and an optional model; which of them is filled depends
     * on the event sent.
     */
    interface EventListener2 {
        fun onEvent(json: String, eventType: String, eventObject: Model?)
    }

    companion object {
        /**
         * A set, so adding the same listener twice registers it once; the order in which listeners
         * are notified is not defined.
         */
        private val listeners: HashSet<EventListener2> = HashSet()

        private val RESULT_SUCCESS = "success"
        private val RESULT_FAIL = "fail"

        /**
         * If the JSON cannot be parsed or has no eid, the error is logged and the reply still goes
         * out with a null eid.
         */
        fun sendCountlyEvent(eventJson: String) {
            var eid: String?= null
            try {
                val root = JSONObject(eventJson)
                eid = root.getString("eid")
            } catch (e: Exception) {
                Log.error("WebHelper", "sendCountlyEvent: $e")
            }

            // The user id is sent as text, or as null when no user id is set.
            val sessionStruct = WebHelperStruct.Session(
                AccountManager.getAccountToken(),
                if (AccountManager.getUserId() != null) AccountManager.getUserId().toString() else null,
            )

            val response = WebHelperStruct.SessionResponse(RESULT_SUCCESS, sessionStruct)
            val bcEventAppRequest = WebHelperStruct.BcEventAppRequest(eid, response)

            // Sent with an empty json string and event type; listeners read the request object
            // instead.
            broadcastEvent("", "", bcEventAppRequest)
        }

        fun dispatchHostAction(activity: Activity, host: String, uri: Uri) {
            // Hosts not listed here are ignored.
            when (host) {
                "action_signup_dialog" -> {
                    val sourceType = uri.getQueryParameter("SourceType")
                    val typeParameter = uri.getQueryParameter("type")
                    var customMsg: String? = null

                    // ChallengeVote and ChallengeJoin pick a custom sign-in message; any other
                    // type leaves the description null.
                    if (typeParameter == "ChallengeVote") {
                        customMsg = ResourceUtils.getString(StringResources.challenge_sign_in_vote)
                    } else if (typeParameter == "ChallengeJoin") {
                        customMsg = ResourceUtils.getString(StringResources.challenge_sign_in_join)
                    }

                    RegisterEvent.setSourceType(sourceType)
                    AccountManager.login(
                        (AccountManager.LoginRequest.Builder(
                            activity,
                            object : AccountManager.LoginCallback {
                                // On success the page gets an nf.bc.session.update event with the
                                // new session; failure and cancel send nothing back.
                                override fun onSuccess(displayName: String?) {
                                    val sessionStruct = WebHelperStruct.Session(
                                        AccountManager.getAccountToken(),
                                        AccountManager.getUserId().toString(),
                                    )
                                    val response =
                                        WebHelperStruct.SessionResponse(RESULT_SUCCESS, sessionStruct)
                                    val bcEventAppRequest =
                                        WebHelperStruct.BcEventAppRequest("nf.bc.session.update", response)

                                    broadcastEvent("", "", bcEventAppRequest)
                                }

                                override fun onFail() {
                                }

                                override fun onCancel() {
                                }
                            }).setDescription(customMsg)
                        ).build()
                    )
                    return
                }

                "action_share" -> {
                    // Copies url, imgurl, title and desc from the query; imgurl is parsed only
                    // when present.
                    val shareInfo = ShareOutUtils.ShareInfo()
                    shareInfo.url = uri.getQueryParameter("url")
                    shareInfo.imageUri = uri.getQueryParameter("imgurl")?.let { Uri.parse(it) }
                    shareInfo.title = uri.getQueryParameter("title")
                    shareInfo.description = uri.getQueryParameter("desc")
                    shareInfo.prepare()
                    // activity must be a BaseFbActivity, or the cast throws ClassCastException.
                    ShareOutUtils.showShareDialog(
                        activity as BaseFbActivity,
                        shareInfo,
                        ShareAdapter.ShareListMode.EventWhiteList,
                        null,
                        StringResources.bc_share_to
                    )
                }

                "action_back" -> {
                    broadcastEvent("", "action_back", null)
                    return
                }

                "web_ready" -> {
                    broadcastEvent("", "web_ready", null)
                    return
                }

                "layout" -> {
                    // Passes the topbar flag as text in the json argument: ?topbar=false sends
                    // "false", and a missing parameter sends "true".
                    broadcastEvent(uri.getBooleanQueryParameter("topbar", true).toString(), "layout", null)
                }
            }
        }

        private fun broadcastEvent(json: String, eventType: String, object2: Model?) {
            for (listener in listeners) {
                listener.onEvent(json, eventType, object2)
            }
        }

        /**
         * Null is ignored, as it is in removeListener.
         */
        fun addListener(listener: EventListener2?) {
            if (listener != null) {
                listeners.add(listener)
            }
        }

        fun removeListener(listener: EventListener2?) {
            if (listener != null) {
                listeners.remove(listener)
            }
        }
    }
}
