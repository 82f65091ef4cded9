package categoryview;

/**
 * One category's page of the "more" view (its films): the format version this app reads, sent with
 * the request so the server answers in it.
 */
public final class CategoryViewContent {
    public static final int contentVersion = 1;

    private CategoryViewContent() {
    }
}
