package ycl.daltarex.model.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.renvivel.model.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import ycl.daltarex.model.Gift;

/**
 * The check every live-server answer goes through, and the answers it passes on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NetworkManagerTest {

    /** A gift answer that carries a text errorMessage still gives the coins left. */
    @Test
    public void giftAnswerWithTextMessageParses() {
        Gift.SendGiftResponse response = Model.parseFromJSON(Gift.SendGiftResponse.class,
                "{\"_status\":\"OK\",\"remain\":20,\"errorMessage\":\"sent\"}");
        assertNotNull(response);
        assertEquals(Long.valueOf(20), response.remain);
    }
}
