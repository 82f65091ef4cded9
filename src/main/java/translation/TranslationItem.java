package translation;

/**
 * A row of the LocalizationInfo table (Contract.DatabaseTable.LOCALIZATION_INFO): the text of one
 * name (the template's default-locale text) in one language.
 */
public final class TranslationItem {

    public final String lang;
    public final String name;
    public final String value;

    public TranslationItem(String lang, String name, String value) {
        this.lang = lang;
        this.name = name;
        this.value = value != null ? value : "";
    }

    public String getLang() {
        return lang;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
