package app.daltarex.pages.live.fragment;

/**
 * One page of the gift panel (app.mivitix.GiftPanelFragment): the gift grid of this package's
 * GiftPanelFragment, which reads the page's gift ids and live id from its arguments.
 */
public class GiftPageFragment extends GiftPanelFragment {
}
