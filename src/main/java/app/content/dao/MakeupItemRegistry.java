package app.content.dao;

/**
 * The photo library's files as the sample and photo pickers read them (MediaStoreHelper
 * .getMakeupItemRegistry): the file of a picked photo, by its row id.
 */
public class MakeupItemRegistry extends FileDao {
}
