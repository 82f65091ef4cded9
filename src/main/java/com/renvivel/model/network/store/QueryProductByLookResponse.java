package com.renvivel.model.network.store;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's product for a look: the look's own entry (name, prices, pages) and the products of
 * the SKUs the look wears (productRefs). The look's entry is a product like a SKU's, so it lists
 * with them.
 */
public class QueryProductByLookResponse extends QueryProductBySkuResponse {
    public String lookGuid;
    public String sourceType;
    public String targetUrl;
    public List<QueryProductBySkuResponse> productRefs = new ArrayList<>();
}
