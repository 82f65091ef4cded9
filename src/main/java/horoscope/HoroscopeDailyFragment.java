package horoscope;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.resources.ViewIds;

import com.torletro.beautycircle.utility.HoroscopeUtils;
import com.torletro.beautycircle.view.widgetpool.common.HoroscopeHeaderLinearLayout;

/**
 * One page of the horoscope page's sign banner: the sign's picture in a zoomable header, tagged
 * with the sign's index (0-11) so that the banner can mark the selected sign.
 */
public class HoroscopeDailyFragment extends Fragment {
    public static final String ARG_OFFSET = "offset";
    public static final String ARG_FACTOR = "factor";

    public static HoroscopeDailyFragment newInstance(Activity activity, int offset, float factor) {
        HoroscopeDailyFragment fragment = new HoroscopeDailyFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_OFFSET, offset);
        args.putFloat(ARG_FACTOR, factor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // The banner's positions wrap around the twelve signs.
        int sign = args.getInt(ARG_OFFSET) % HoroscopeUtils.signImageIds.length;
        HoroscopeHeaderLinearLayout header = new HoroscopeHeaderLinearLayout(inflater.getContext());
        header.setId(ViewIds.bc_horo_header_zoom);
        header.setGravity(Gravity.CENTER);
        header.setTag(sign);
        header.setScaleBoth(args.getFloat(ARG_FACTOR, 1));
        ImageView image = new ImageView(inflater.getContext());
        image.setImageResource(HoroscopeUtils.signImageIds[sign]);
        header.addView(image);
        return header;
    }
}
