/*
 * Looks up entries for a set of customer ids and parses the reply into CustomerIconResponse.
 * customerIdsTask defers to buildCustomerIdsRequest, which sends all ids as one customerIds value
 * produced by joinCommaSeparated. The parser hands the raw body to the CustomerIconResponse
 * constructor.
 */
package app.network.request;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkRequestProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKNetworkAPI;
import com.pf.common.utility.ApiRequest;

import com.pf.common.network.RequestProvider;
import com.pf.common.network.ResponseConverter;
import java.util.Collection;
import java.util.Iterator;

import app.net.SneakyThrow;
import app.response.CustomerIconResponse;

public final class CustomerIdRequests {

    public static RequestProvider customerIdsTask(@NonNull Collection<String> customerIds) {
        return new NetworkRequestProvider(() -> buildCustomerIdsRequest(customerIds));
    }

    /**
     * Joins in the collection's iteration order without trimming or escaping. For example,
     * ["7","12","30"] gives "7,12,30" and ["7"] gives "7". A null element is appended as the text
     * null, as StringBuilder does.
     */
    public static String joinCommaSeparated(Collection<String> ids) {
        if (ids.size() <= 0) {
            // An empty collection yields an empty string, so the request still carries a
            // customerIds parameter, just with no ids in it.
            return "";
        }
        Iterator<String> iter = ids.iterator();
        StringBuilder sb = new StringBuilder();
        sb.append(iter.next()); // ids is not empty here
        while (iter.hasNext()) {
            sb.append(",");
            sb.append(iter.next());
        }
        return sb.toString();
    }

    public static ApiRequest buildCustomerIdsRequest(Collection<String> customerIds) {
        final ApiRequest r = new ApiRequest(YMKNetworkAPI.customerIdsUrl());
        YMKNetworkAPI.addBaseParameters(r);
        r.addParam("customerIds", joinCommaSeparated(customerIds));
        return r;
    }

    public static ResponseConverter<CustomerIconResponse> customerIdsParser() {
        return new ResponseConverter<CustomerIconResponse>() {
            @Override
            public CustomerIconResponse convert(String entity) {
                try {
                    return new CustomerIconResponse(entity);
                } catch (Throwable throwable) {
                    throw SneakyThrow.rethrow(throwable);
                }
            }
        };
    }
}
