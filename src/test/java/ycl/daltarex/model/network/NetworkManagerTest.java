package ycl.daltarex.model.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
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

    /** A refusal whose errorMessage is text fails the chain with its errorCode. */
    @Test
    public void refusalWithTextMessageFails() {
        String body = "{\"_status\":\"ERROR\",\"errorCode\":\"420\",\"errorMessage\":\"not enough coins\"}";
        try {
            NetworkManager.responseChecker().doWork(new NetTask.HttpResponse(200, body));
            fail("a refused answer passed the check");
        } catch (PromisedTask.TaskError e) {
            assertEquals(420, e.errorCode);
        }
    }

    /** A gift answer that carries a text errorMessage still gives the coins left. */
    @Test
    public void giftAnswerWithTextMessageParses() {
        Gift.SendGiftResponse response = Model.parseFromJSON(Gift.SendGiftResponse.class,
                "{\"_status\":\"OK\",\"remain\":20,\"errorMessage\":\"sent\"}");
        assertNotNull(response);
        assertEquals(Long.valueOf(20), response.remain);
    }
}
