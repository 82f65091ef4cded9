package look;

/**
 * A look's category row (the LookCategoryInfo table, Contract.DatabaseTable.LOOK_CATEGORY_INFO):
 * the look's GUID, its Type (a PanelDataCenter.LookType key), its Category (the category's
 * default-language name or key) and the spare ExtStr1, ExtStr2, ExtInt1 and ExtInt2 columns.
 */
public final class LookCategory {
    private final String guid;
    private final String type;
    private final String category;
    private final String extStr1;
    private final String extStr2;
    private final Integer extInt1;
    private final Integer extInt2;

    public LookCategory(String guid, String type, String category, String extStr1, String extStr2, Integer extInt1, Integer extInt2) {
        this.guid = guid;
        this.type = type;
        this.category = category;
        this.extStr1 = extStr1;
        this.extStr2 = extStr2;
        this.extInt1 = extInt1;
        this.extInt2 = extInt2;
    }

    public String getGuid() {
        return guid;
    }

    public String getType() {
        return type;
    }

    public String getCategory() {
        return category;
    }

    public String getExtStr1() {
        return extStr1;
    }

    public String getExtStr2() {
        return extStr2;
    }

    public Integer getExtInt1() {
        return extInt1;
    }

    public Integer getExtInt2() {
        return extInt2;
    }
}
