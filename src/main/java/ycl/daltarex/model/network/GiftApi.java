/*
 * Builds the two gift calls as chains of promised tasks. Each chain waits for the network manager
 * to be ready and builds an ApiRequest against a URL taken from NetworkManager.initResponse. It
 * then posts the request through postNoRetry, runs the shared response checker and parses the JSON
 * body into the typed response. The caller gets the last task of the chain and reads the parsed
 * object or a failure code from it. Both methods need the init response to carry the gift URLs;
 * without one, the first task fails with the not-initialized code.
 */
package ycl.daltarex.model.network;

import com.renvivel.model.Model;
import com.pf.common.annotation.FieldsAreNullableByDefault;
import com.pf.common.utility.NetTask;
import com.pf.common.utility.PromisedTask;
import com.pf.common.utility.ApiRequest;

import ycl.daltarex.model.Gift;

@FieldsAreNullableByDefault
public class GiftApi {

    /**
     * offset, limit and asc are added under exactly those parameter names, so renaming a key here
     * changes what the server receives.
     */
    public static PromisedTask<?, ?, Gift.ListGiftResponse> listGifts(final long offset, final long limit, final boolean asc) {

        return NetworkManager.whenReady(NetworkManager.readyTimeout)
                .setNext(new PromisedTask<NetworkManager, Void, ApiRequest>() {
                    @Override
                    public ApiRequest doWork(final NetworkManager networkManager) {
                        // A null listGift URL means init has not supplied gift endpoints. The task
                        // fails with the not-initialized code and returns null instead of building
                        // a request.
                        if (NetworkManager.initResponse.gift.listGift == null) {
                            fail(NetTask.ErrorCode.notInitialized.getCode());
                            return null;
                        }
                        final ApiRequest request = new ApiRequest(NetworkManager.initResponse.gift.listGift);
                        request.addParam("offset", offset);
                        request.addParam("limit", limit);
                        request.addParam("asc", asc);

                        return request;
                    }
                })
                .setNext(NetTask.postNoRetry())
                .setNext(NetworkManager.responseChecker())
                .setNext(new PromisedTask<String, Void, Gift.ListGiftResponse >() {
                    @Override
                    public Gift.ListGiftResponse doWork(String s) {
                        // A null body is turned into a failure with a fixed numeric code rather
                        // than handed to the JSON parser.
                        if (s == null) {
                            fail(-2147483645);
                            return null;
                        }
                        return Model.parseFromJSON(Gift.ListGiftResponse.class, s);
                    }
                });
    }



    /**
     * The four values go into a single POST under the keys token, liveId, giftId and amount. The
     * keys are added in a different order from the method's parameter list, which does not affect
     * the names sent.
     */
    public static PromisedTask<?, ?, Gift.SendGiftResponse> sendGift(final String token, final long giftId, final long liveId, final long amount) {

        return NetworkManager.whenReady(NetworkManager.readyTimeout)
                .setNext(new PromisedTask<NetworkManager, Void, ApiRequest>() {
                    @Override
                    public ApiRequest doWork(final NetworkManager networkManager) {
                        if (NetworkManager.initResponse.gift.sendGift == null) {
                            fail(NetTask.ErrorCode.notInitialized.getCode());
                            return null;
                        }
                        final ApiRequest request = new ApiRequest(NetworkManager.initResponse.gift.sendGift);
                        request.addParam("token", token);
                        request.addParam("liveId", liveId);
                        request.addParam("giftId", giftId);
                        request.addParam("amount", amount);

                        return request;
                    }
                })
                .setNext(NetTask.postNoRetry())
                .setNext(NetworkManager.responseChecker())
                .setNext(new PromisedTask<String, Void, Gift.SendGiftResponse >() {
                    @Override
                    public Gift.SendGiftResponse doWork(String s) {
                        // Same null-body handling as listGifts, with the same failure code.
                        if (s == null) {
                            fail(-2147483645);
                            return null;
                        }
                        return Model.parseFromJSON(Gift.SendGiftResponse.class, s);
                    }
                });
    }
}
