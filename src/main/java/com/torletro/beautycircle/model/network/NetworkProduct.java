package com.torletro.beautycircle.model.network;

import com.renvivel.model.Model;
import com.torletro.beautycircle.model.Sku;

import java.util.ArrayList;

public final class NetworkProduct {
    private NetworkProduct() {
    }

    /** Result of the list-sku-type call: the product types a brand offers. */
    public static class ListSkuTypeResult extends Model {
        public ArrayList<Sku.Type> results;
    }
}
