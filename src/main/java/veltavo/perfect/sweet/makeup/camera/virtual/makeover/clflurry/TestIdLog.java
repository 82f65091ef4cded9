/*
 * Logs which A/B test variant applies: TestIdLog sends a "YMK_test_id" event carrying "ver" 2 plus
 * one key-value pair, and SkinCareIntroLog turns the skin care intro variant into that pair.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.clflurry;

import android.util.Pair;

import androidx.annotation.NonNull;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.abtest.ABTestController;

import java.util.HashMap;
import java.util.Map;

public class TestIdLog extends FlurryEvent
{
	@NonNull
	public static final Pair<String, String> EMPTY_PAIR = new Pair<>("", "");

	public static Pair emptyPair()
	{
		return EMPTY_PAIR;
	}

	public TestIdLog(@NonNull Pair<String, String> pair)
	{
		super("YMK_test_id");

		Map<String, String> paramMap = new HashMap<>();
		paramMap.put("ver", "2");
		paramMap.put(pair.first, pair.second);

		mergeSessionParams(paramMap);
	}


	public static final class SkinCareIntroLog
	{
		public final Pair<String, String> skinCareIntroPair;

		public SkinCareIntroLog(@NonNull ABTestController.ABTestSkinCareIntro skinCareIntro)
		{
			if (skinCareIntro == ABTestController.ABTestSkinCareIntro.UNDEFINED) {
				this.skinCareIntroPair = TestIdLog.emptyPair();
			} else {
				this.skinCareIntroPair = new Pair<>("skincare_tutorial", skinCareIntro.getValue());
			}
		}

		public void submit()
		{
			// Compares by reference, which works because emptyPair always returns the single
			// EMPTY_PAIR instance; an UNDEFINED variant therefore logs nothing.
			if (skinCareIntroPair != TestIdLog.emptyPair()) {
				new TestIdLog(skinCareIntroPair).logSync();
			}
		}
	}
}
