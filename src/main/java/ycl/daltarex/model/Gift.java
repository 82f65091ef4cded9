/*
 * Data holders for gift listing and sending: a generic paged list, a gift list, a send result
 * carrying the remaining count, and a shared base with status and error fields. GiftItem sorts by
 * cost but is equal by id, so two items can compare as 0 without being equal, or be equal while
 * their costs differ.
 */
package ycl.daltarex.model;

import androidx.annotation.NonNull;

import com.renvivel.model.Model;
import com.pf.common.annotation.FieldsAreNullableByDefault;

import java.util.ArrayList;

@FieldsAreNullableByDefault
public class Gift extends Model {

    public static class ListResult<T extends Model> extends BaseResponse {
        public ArrayList<T> results;
        public Integer totalSize;
    }

    public static class GiftItem extends Model implements Comparable<GiftItem> {
        public int limit;
        public Long id;
        public String singularName;
        public String pluralName;
        public Integer cost;
        public Images images;

        @Override
        public int compareTo(@NonNull GiftItem giftItem) {
            // If either cost is null the items tie at 0, so items without a cost keep their
            // relative order under a stable sort such as Collections.sort.
            if (cost != null && giftItem.cost != null) {
                return cost.compareTo(giftItem.cost);
            } else {
                return 0;
            }
        }

        @Override
        public boolean equals(Object obj) {
            // With a null id this returns false for every argument, including this item itself.
            if (obj instanceof GiftItem && id != null && id.equals(((GiftItem) obj).id)) {
                return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            if (id != null) {
                // intValue keeps only the low 32 bits, so 4294967297 hashes to 1. Equal ids still
                // hash equal, and a null id hashes to 0.
                return id.intValue();
            }
            return 0;
        }
    }


    public static class Images extends Model {
        public String store;
        public String send;
    }


    public static class ListGiftResponse extends BaseResponse {
        public ArrayList<GiftItem> results;
        public Integer totalSize;
    }

    public static class SendGiftResponse extends BaseResponse {
        public Long remain;
    }

    public static class BaseResponse extends Model {
        public String _status;
        public String errorCode;
        public String errorMessage;
    }

}
