/*
 * Wires up twelve zodiac-sign views, inflated from a ViewStub, for one horoscope tag. The
 * constructor tags each view with its uppercase sign name and selects and disables the view for
 * the tag's own sign. It then requests the horoscope's post ids and attaches a click listener per
 * view that opens the matching post. Analytics fields live in a HoroscopeInfo that setInfo may
 * supply at any time, because the listeners read it only when clicked.
 */
package com.torletro.beautycircle.utility;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;

import app.network.response.BaseResponse;
import app.resources.ViewIds;
import analytics.PostEvent;

import com.torletro.beautycircle.Intents;
import com.torletro.beautycircle.model.Tags;
import com.torletro.beautycircle.model.network.NetworkPost;
import com.pf.common.utility.PromisedTask;

import java.util.Iterator;

public class HoroscopeSignSelector {
    public final Activity activity;
    public final Tags.HoroscopeTag horoscope;
    public final View[] signViews;
    public HoroscopeInfo info;

    public final View ariesView;
    public final View taurusView;
    public final View geminiView;
    public final View cancerView;
    public final View leoView;
    public final View virgoView;
    public final View libraView;
    public final View scorpioView;
    public final View sagittariusView;
    public final View capricornView;
    public final View aquariusView;
    public final View piscesView;

    // Use HoroscopeSignSelector.create() to get a HoroscopeSignSelector instance.
    public HoroscopeSignSelector(Activity activity, View v, Tags.HoroscopeTag horoscopeTag) {
        horoscope = horoscopeTag;
        this.activity = activity;

        // Each findViewById result is used immediately, so the inflated layout must contain all
        // twelve sign ids or construction throws a NullPointerException.
        ariesView = v.findViewById(ViewIds.bc_horo_aries);
        // These tag strings are the keys getSignView matches against, and the sign name the click
        // listener logs.
        ariesView.setTag("ARIES");

        taurusView = v.findViewById(ViewIds.bc_horo_taurus);
        taurusView.setTag("TAURUS");

        geminiView = v.findViewById(ViewIds.bc_horo_gemini);
        geminiView.setTag("GEMINI");

        cancerView = v.findViewById(ViewIds.bc_horo_cancer);
        cancerView.setTag("CANCER");

        leoView = v.findViewById(ViewIds.bc_horo_leo);
        leoView.setTag("LEO");

        virgoView = v.findViewById(ViewIds.bc_horo_virgo);
        virgoView.setTag("VIRGO");

        libraView = v.findViewById(ViewIds.bc_horo_libra);
        libraView.setTag("LIBRA");

        scorpioView = v.findViewById(ViewIds.bc_horo_scorpio);
        scorpioView.setTag("SCORPIO");

        sagittariusView = v.findViewById(ViewIds.bc_horo_sagittarius);
        sagittariusView.setTag("SAGITTARIUS");

        capricornView = v.findViewById(ViewIds.bc_horo_capricorn);
        capricornView.setTag("CAPRICORN");

        aquariusView = v.findViewById(ViewIds.bc_horo_aquarius);
        aquariusView.setTag("AQUARIUS");

        piscesView = v.findViewById(ViewIds.bc_horo_pisces);
        piscesView.setTag("PISCES");

        // This order, starting at Aquarius, fixes which fetched post id each view receives: the
        // first id goes to Aquarius, the third to Aries and the twelfth to Capricorn.
        signViews = new View[] {
            aquariusView,
            piscesView,
            ariesView,
            taurusView,
            geminiView,
            cancerView,
            leoView,
            virgoView,
            libraView,
            scorpioView,
            sagittariusView,
            capricornView
        };
        // The current sign is marked before loadLooks runs, so that view is already disabled when
        // its listener is attached.
        selectCurrentSign();
        loadLooks();
    }

    /**
     * Returns null before inflating when any argument or the tag's horoscopeId is missing. A
     * ViewStub can be inflated only once, so calling this twice with the same stub fails.
     */
    public static HoroscopeSignSelector create(Activity activity, ViewStub viewStub, Tags.HoroscopeTag horoscope) {
        if (activity == null || viewStub == null || horoscope == null || horoscope.horoscopeId == null)
            return null;

        View v = viewStub.inflate();
        return new HoroscopeSignSelector(activity, v, horoscope);
    }

    /**
     * Matching is exact and case-sensitive, so "aries" or an unknown name returns null.
     */
    public final View getSignView(String sign) {
        if (sign == null)
            return null;
        switch (sign) {
            case "ARIES":
                return ariesView;
            case "TAURUS":
                return taurusView;
            case "GEMINI":
                return geminiView;
            case "CANCER":
                return cancerView;
            case "LEO":
                return leoView;
            case "VIRGO":
                return virgoView;
            case "LIBRA":
                return libraView;
            case "SCORPIO":
                return scorpioView;
            case "SAGITTARIUS":
                return sagittariusView;
            case "CAPRICORN":
                return capricornView;
            case "AQUARIUS":
                return aquariusView;
            case "PISCES":
                return piscesView;
        }
        return null;
    }

    /**
     * This check also covers instances built through the constructor directly, which skips the
     * checks in create.
     */
    public final void loadLooks() {
        if (horoscope.horoscopeId == null)
            return;

        NetworkPost.fetchHoroscopePosts(horoscope.horoscopeId).setNext(new PromisedTask.ResultTask<BaseResponse<Long>>() {
            @Override
            public void onResult(BaseResponse<Long> result) {
                // A null response or result list leaves every view without a click listener.
                if (result == null || result.results == null)
                    return;

                // Post ids are matched to the sign views in order
                Iterator<Long> iterator = result.results.iterator();
                for (View v : signViews) {
                    // With fewer ids than views, the remaining views get no listener; ids beyond
                    // the twelfth are ignored.
                    if (!iterator.hasNext())
                        break;
                    final Long id = iterator.next();
                    // A null id skips its view but still uses up that position, so ids [5, null,
                    // 7] give Aquarius 5, Pisces nothing and Aries 7.
                    if (id == null)
                        continue;

                    final String sign = v.getTag().toString();
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // info is read at click time, so calling setInfo after loading still
                            // takes effect. Without info no PostEvent is built, but the post still
                            // opens.
                            if (info != null) {
                                new PostEvent(
                                    "postview",
                                    "horoscope",
                                    id,
                                    info.horoscopeId,
                                    info.tagName,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    info.source,
                                    sign,
                                    info.circleId,
                                    info.postSource);
                            }

                            Intents.openPostDetail(activity, id, true, 0, null, null, "Horoscope_Looks");
                        }
                    });
                }
            }
        });
    }

    /**
     * A null or unrecognized horoscopeType leaves every view enabled and unselected.
     */
    public final void selectCurrentSign() {
        View currentSign = getSignView(horoscope.horoscopeType);
        if (currentSign != null) {
            currentSign.setSelected(true);
            currentSign.setEnabled(false);
        }
    }

    public void setInfo(HoroscopeInfo info) {
        this.info = info;
    }

    /**
     * Analytics context for clicks; the listener reads horoscopeId, tagName, source, circleId and
     * postSource.
     */
    public static class HoroscopeInfo {
        public Long horoscopeId;
        public String tagName;
        public String postType;
        public String source;
        public String extra;
        public Long circleId;
        public String postSource;
    }
}
