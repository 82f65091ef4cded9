package veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Calendar;
import java.util.Date;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A skin-care result is kept on the device and the daily history (the diary's one-day view) shows
 * it with its scores; a result of another day is not in today's page.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinCareDailyHistoryTest {

    private static SkinCareDaily.SkinRecord record(Date date, int skinAge, int spot) {
        SkinCareDaily.SkinRecord record = new SkinCareDaily.SkinRecord();
        record.date = date;
        record.time = date;
        record.skinAge = skinAge;
        record.spot = spot;
        record.totalScore = 80;
        return record;
    }

    @Test
    public void storedResultShowsInTodaysHistory() {
        SkinCareDaily.clearPreferences(); // a fresh install: the store is a singleton another test may have filled
        Calendar now = Calendar.getInstance();
        Date today = now.getTime();
        now.add(Calendar.DAY_OF_MONTH, -3);
        Date threeDaysAgo = now.getTime();

        SkinCareDaily.addLocalSkinRecord(record(today, 31, 64));
        SkinCareDaily.addLocalSkinRecord(record(threeDaysAgo, 30, 70));

        TreeMap<Date, SkinCareDaily.SkinRecord> merged = SkinCareDaily.mergeLocalRecords(new TreeMap<>());
        TreeMap<Date, SkinCareDaily.SkinRecord> daily =
                SkinCareDaily.filterRecordsByPeriod(today, merged, SkinCareDaily.Period.TITLE_1D, false);

        assertNotNull(daily);
        assertEquals(1, daily.size());
        SkinCareDaily.SkinRecord shown = daily.firstEntry().getValue();
        assertEquals(31, shown.skinAge);
        assertEquals(64, shown.spot);
    }
}
