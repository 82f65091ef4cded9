package app.ui.model;

/** The data a sized list item (app.ui.base.SizedItem) shows. */
public interface ItemModel {
}
