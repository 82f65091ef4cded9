/*
 * Both tests start the local community server and sign in as amy, storing her token through
 * AccountManager.updateUserInfo so that the NetworkStore calls after it run as her. The first test
 * chains results: the one look's first product reference feeds addProduct, and the cart id that
 * call returns feeds queryShoppingCart. The second test expects addProduct to fail.
 */
package com.torletro.beautycircle.model.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renvivel.model.network.store.AddProductResponse;
import com.renvivel.model.network.store.QueryProductByLookResponse;
import com.torletro.beautycircle.CommunityServer;
import com.torletro.beautycircle.utility.AccountManager;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The store requests a consultation's product list rests on: a look's products come with the
 * products of the SKUs it wears, a product goes into the caller's cart (the cart counts it), and
 * a sold-out product is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkStoreTest {

    @Test
    public void lookProductsAndCart() throws Exception {
        CommunityServer.start();
        NetworkUser.SignInResult amy = CommunityServer.await(NetworkUser.signIn("amy@bc.example", "amy-pass"));
        AccountManager.updateUserInfo(amy.token, amy.userInfo, true);
        // A one-id list, so exactly one look is expected back, and it should carry two product
        // references.
        List<QueryProductByLookResponse> looks = CommunityServer.await(NetworkStore.INSTANCE.queryLookProducts(Collections.singletonList("look-evening-01")));
        assertEquals(1, looks.size());
        assertEquals(2, looks.get(0).productRefs.size());

        // A cart holding only this product reports a totalQuantity of 1.
        AddProductResponse added = CommunityServer.await(NetworkStore.INSTANCE.addProduct(looks.get(0).productRefs.get(0).productId, null));
        assertEquals(1, added.totalQuantity);
        // Querying the cart by the id the add returned must give back that same cart id.
        assertEquals(added.cartId, CommunityServer.await(NetworkStore.INSTANCE.queryShoppingCart(Long.valueOf(added.cartId), null)).cartId);
    }

    @Test
    public void soldOutProductIsRefused() throws Exception {
        CommunityServer.start();
        NetworkUser.SignInResult amy = CommunityServer.await(NetworkUser.signIn("amy@bc.example", "amy-pass"));
        AccountManager.updateUserInfo(amy.token, amy.userInfo, true);
        // The failure surfaces as an ExecutionException from await. Only a non-null cause is
        // checked, so any refusal passes, whatever its error code.
        try {
            CommunityServer.await(NetworkStore.INSTANCE.addProduct("p-2001", null));
            fail("a sold-out product went into the cart");
        } catch (ExecutionException e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause() != null);
        }
    }
}
