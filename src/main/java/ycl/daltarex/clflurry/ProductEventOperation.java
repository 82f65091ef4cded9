/*
 * Values for the operation field of a product event; each of the four constants carries a string
 * equal to its own name.
 */
package ycl.daltarex.clflurry;

/**
 * 商品相關資訊紀錄 (描述: 送出產品事件)
 */
public enum ProductEventOperation  {
    show("show"),
    click_item("click_item"),
    try_it("try_it"),
    purchase("purchase");

    private final String value;

    ProductEventOperation(String value) {
        this.value = value;
    }

    public static final String getFieldName() {
        return "operation";
    }

    public String getValue() {
        return value;
    }
}
