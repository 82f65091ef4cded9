package veltavo.perfect.sweet.makeup.camera.virtual.makeover.activity;

/**
 * The editor that LibraryPickerActivityForIntent opens for a photo picked for another app's
 * intent: the plain editor under its own name, so the picker's "editViewForIntent" state leads here.
 */
public class EditViewActivityForIntent extends EditViewActivity {
}
