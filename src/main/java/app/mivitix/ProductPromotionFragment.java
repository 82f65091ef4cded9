/*
 * Shows a live room's SKUs as a selectable list in a bottom bar, with try-it, shop-now and close
 * buttons that act on the selected product. onAttach takes the host as TryItListener and
 * PurchaseListener when it implements them, and onDetach clears both. onActivityCreated parses the
 * room info, wraps the SKUs as items, then creates the adapter, binds the RecyclerView and wires
 * the buttons. selectedIndex is shared by selectItem, the item click handler and the initial
 * highlight. Analytics events carrying the SKU GUID and live id are logged for item clicks,
 * try-it, purchase and logItemsShown.
 */
package app.mivitix;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.events.ProductEventBuilder;
import app.recycler2.RecyclerScroller;

import ycl.daltarex.clflurry.ProductEventOperation;
import ycl.daltarex.clflurry.CLFlurryAgentHelper;
import ycl.daltarex.model.Live;
import ycl.daltarex.pages.live.LiveRoomInfo;
import ycl.daltarex.pages.live.adapter.LiveProductPromotionBottomBarAdapter;
import ycl.daltarex.pages.live.adapter.SelectableAdapter;

public class ProductPromotionFragment extends Fragment {
    public LiveRoomInfo roomInfo;
    public TryItListener listener;
    public PurchaseListener purchaseListener;

    public RecyclerView recyclerView;
    public LiveProductPromotionBottomBarAdapter adapter;

    /**
     * -1 means nothing has been chosen yet, and setupRecyclerView then highlights index 0.
     */
    public int selectedIndex = -1;
    public List<LiveProductPromotionBottomBarAdapter.ProductItem> items;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
            roomInfo = LiveRoomInfo.parse(args.getString("BaseLiveFragment_KEY_LIVE_ROOM_INFO"));
        // items stays null when there is no room info or the SKU list is null.
        if (roomInfo != null)
            buildItems(roomInfo.live.skus);
        // The adapter must exist before setupRecyclerView binds it. The button handlers read items
        // and the adapter only when clicked.
        initAdapter();
        setupRecyclerView();
        setupActionButtons();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.daltarex_product_promotion_bottom_bar, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachListeners(context);
    }

    /**
     * Each interface is checked separately, so a host may implement one, both or neither. A field
     * whose interface the host lacks keeps its previous value.
     */
    public final void attachListeners(Context context) {
        if (context instanceof TryItListener)
            listener = (TryItListener) context;
        if (context instanceof PurchaseListener)
            purchaseListener = (PurchaseListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        releaseListeners();
    }

    /**
     * The index is always stored, but it is only applied when the adapter exists and the index is
     * within items. For example, selectItem(5) with 3 items records 5 and changes nothing on
     * screen.
     */
    public void selectItem(int index) {
        selectedIndex = index;
        if (adapter != null && index >= 0 && index < items.size()) {
            adapter.setSelected(selectedIndex);
            recyclerView.scrollToPosition(selectedIndex);
            RecyclerScroller.scrollItemToCenter(recyclerView, selectedIndex);
        }
    }

    /**
     * A null list leaves items as it was. SKUs are wrapped in order, so an item's index equals its
     * SKU's index.
     */
    public final void buildItems(List<Live.Sku> skus) {
        if (skus == null)
            return;
        items = new ArrayList<>();
        for (Live.Sku sku : skus)
            items.add(new LiveProductPromotionBottomBarAdapter.ProductItem(sku));
    }

    public final void setupActionButtons() {
        if (getActivity() == null)
            return;
        getActivity().findViewById(R.id.product_promotion_try_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter's selected position indexes into items, which is the same list
                // passed to the adapter in initAdapter.
                Live.Sku sku = items.get(adapter.getSelected()).getSku();
                listener.onTryIt(view, sku);
                CLFlurryAgentHelper.logEvent(new ProductEventBuilder(ProductEventOperation.try_it)
                        .skuGuid(sku.skuGUID)
                        .liveId(Long.toString(roomInfo.live.liveId))
                        .build()
                );
            }
        });

        getActivity().findViewById(R.id.product_promotion_shop_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Live.Sku sku = items.get(adapter.getSelected()).getSku();
                // The purchase event is logged before the listener is called; try-it does it the
                // other way round.
                CLFlurryAgentHelper.logEvent(new ProductEventBuilder(ProductEventOperation.purchase)
                        .skuGuid(sku.skuGUID)
                        .liveId(Long.toString(roomInfo.live.liveId))
                        .build()
                );
                purchaseListener.onPurchase(view, sku);
            }
        });

        getActivity().findViewById(R.id.product_promotion_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides this fragment's view. The fragment stays attached and keeps its
                // selection.
                if (getView() != null)
                    getView().setVisibility(View.GONE);
            }
        });
    }

    public final void initAdapter() {
        // Calling selectItem here re-applies any index recorded earlier, since selectItem changes
        // nothing while the adapter is null.
        adapter = new LiveProductPromotionBottomBarAdapter(getActivity(), roomInfo.live.liveId);
        adapter.setItems(items);
        selectItem(selectedIndex);
    }

    public final void setupRecyclerView() {
        if (getActivity() == null)
            return;
        recyclerView = getActivity().findViewById(R.id.product_promotion_recyclerview);
        recyclerView.setAdapter(adapter);
        // Maps -1 to 0 so the first product starts out highlighted.
        adapter.setSelected(selectedIndex == -1 ? 0 : selectedIndex);
        adapter.setClickHandler(new SelectableAdapter.ClickHandler() {
            @Override
            public boolean handle(SelectableAdapter.BaseViewHolder h) {
                // Stores the tapped position in the shared selectedIndex, so the try-it and
                // shop-now buttons act on this item.
                selectedIndex = h.getAdapterPosition();
                adapter.setSelected(selectedIndex);
                CLFlurryAgentHelper.logEvent(new ProductEventBuilder(ProductEventOperation.click_item)
                        .skuGuid(adapter.getItem(selectedIndex).getSku().skuGUID)
                        .liveId(Long.toString(roomInfo.live.liveId))
                        .build()
                );
                return true;
            }
        });
    }

    public final void releaseListeners() {
        listener = null;
        purchaseListener = null;
    }

    /**
     * Logs one show event per item, and none when items is null or empty.
     */
    public void logItemsShown(){
        if(items != null && !items.isEmpty()){
            for(int i = 0; i < items.size(); i++){
                CLFlurryAgentHelper.logEvent(new ProductEventBuilder(ProductEventOperation.show)
                        .skuGuid(items.get(i).getSku().skuGUID)
                        .liveId(Long.toString(roomInfo.live.liveId))
                        .build()
                );
            }
        }
    }

    public interface TryItListener {
        void onTryIt(View view, Live.Sku sku);
    }

    public interface PurchaseListener {
        void onPurchase(View view, Live.Sku sku);
    }
}
