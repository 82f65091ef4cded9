/*
 * Drives a selectable list of skincare product rows, in a compact or a detailed form fixed at
 * construction. Products are wrapped as ProductItem entries; for each position getTypeAt picks a
 * concern, either the item's own type or the one implied by the adapter's score, and
 * getItemViewType turns that concern plus detailMode into a ViewType ordinal whose constant
 * inflates the matching row layout. Each new holder receives the adapter's two click listeners,
 * and bind loads the product image, fills the texts in detail mode and toggles the type label,
 * cart button and more controls. Clicks report the holder's adapter position, not the product.
 */
package veltavo.perfect.sweet.makeup.camera.virtual.makeover.skincare.unit;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.appinfo.PfCommons;
import app.colorlist.ItemListAdapter;
import app.colorlist.SelectableAdapter;

import veltavo.perfect.sweet.makeup.camera.virtual.makeover.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ProductMenuAdapter
        extends ItemListAdapter<ProductMenuAdapter.ProductItem, ProductMenuAdapter.ProductViewHolder> {

    // OnProductClickListener

    @FunctionalInterface
    public interface OnProductClickListener {

        /**
         * Do-nothing listener used in place of a null one, so holders can call onClick without a
         * null check; onClick receives the adapter position of the tapped product icon.
         */
        OnProductClickListener EMPTY = new OnProductClickListener() {
            @Override
            public void onClick(int position) {
            }
        };

        void onClick(int position);
    }

    // OnMoreClickListener

    @FunctionalInterface
    public interface OnMoreClickListener {

        /**
         * Plays the same role for the more button shown in detail mode.
         */
        OnMoreClickListener EMPTY = new OnMoreClickListener() {
            @Override
            public void onClick(int position) {
            }
        };

        void onClick(int position);
    }

    // ViewType

    public enum ViewType implements SelectableAdapter.ViewHolderFactory<ProductViewHolder> {
        /**
         * Each constant builds a holder for one layout: five compact rows and five detailed rows,
         * one per concern. Declaration order matters, since getItemViewType returns ordinals and
         * bind maps them back through ViewType.values(), and the same order is handed to the base
         * adapter.
         */
        SPOTS {
            @Override
            public ProductViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parentView) {
                // Inflates with the parent's context and without attaching, leaving the list to
                // add the row; the supplied inflater is not used.
                View itemView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.skincare_product_red_view, parentView, false);
                return new ProductViewHolder(itemView);
            }
        },
        WRINKLES {
            @Override
            public ProductViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parentView) {
                View itemView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.skincare_product_wrinkles_view, parentView, false);
                return new ProductViewHolder(itemView);
            }
        },
        TEXTURE {
            @Override
            public ProductViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parentView) {
                View itemView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.skincare_product_texture_view, parentView, false);
                return new ProductViewHolder(itemView);
            }
        },
        DARK_CIRCLE {
            @Override
            public ProductViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parentView) {
                View itemView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.skincare_product_darkcircle_view, parentView, false);
                return new ProductViewHolder(itemView);
            }
        },
        ACNE {
            @Override
            public ProductViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parentView) {
                View itemView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.acne_product_view, parentView, false);
                return new ProductViewHolder(itemView);
            }
        },

        /**
         * Detailed variants carry the title, description and more button that bind looks up only
         * in detail mode.
         */
        SPOTS_DETAIL {
            @Override
            public ProductViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parentView) {
                View itemView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.skincare_product_red_detail_view, parentView, false);
                return new ProductViewHolder(itemView);
            }
        },
        WRINKLES_DETAIL {
            @Override
            public ProductViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parentView) {
                View itemView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.skincare_product_wrinkles_detail_view, parentView, false);
                return new ProductViewHolder(itemView);
            }
        },
        TEXTURE_DETAIL {
            @Override
            public ProductViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parentView) {
                View itemView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.skincare_product_texture_detail_view, parentView, false);
                return new ProductViewHolder(itemView);
            }
        },
        DARK_CIRCLE_DETAIL {
            @Override
            public ProductViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parentView) {
                View itemView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.skincare_product_darkcircle_detail_view, parentView, false);
                return new ProductViewHolder(itemView);
            }
        },
        ACNE_DETAIL {
            @Override
            public ProductViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parentView) {
                View itemView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.acne_product_detail_view, parentView, false);
                return new ProductViewHolder(itemView);
            }
        },
    }

    // ProductItem

    public static class ProductItem implements ItemListAdapter.ListItem {
        /**
         * Copied from the product when the item is made; under the ALL score it decides which row
         * layout the item gets.
         */
        public final Product.Type type;
        public final Product product;

        public static Product.Type typeOf(ProductItem item) {
            return item.type;
        }

        public ProductItem(@NonNull Product product) {
            this.product = product;
            this.type = product.getType();
        }

        public Product getProduct() {
            return product;
        }
    }

    // ProductViewHolder

    public static class ProductViewHolder extends SelectableAdapter.SelectableViewHolder {
        /**
         * Title, description and more button are looked up only in detail mode, so they stay null
         * on holders bound in compact mode.
         */
        public TextView productTitle;
        public TextView productDescription;
        public TextView moreButton;
        public final TextView typeText;
        public final View shopcartButton;
        /**
         * Listeners start as the EMPTY objects and are replaced by onCreateViewHolder with the
         * adapter's own.
         */
        public OnProductClickListener productListener = OnProductClickListener.EMPTY;
        public OnMoreClickListener moreListener = OnMoreClickListener.EMPTY;
        public final ImageView productImage;
        public final View productIcon;

        public static void assignProductListener(ProductViewHolder itemHolder, OnProductClickListener productListener) {
            itemHolder.setProductListener(productListener);
        }

        public static void assignMoreListener(ProductViewHolder itemHolder, OnMoreClickListener moreListener) {
            itemHolder.setMoreListener(moreListener);
        }

        public static OnProductClickListener getProductListener(ProductViewHolder itemHolder) {
            return itemHolder.productListener;
        }

        public static OnMoreClickListener getMoreListener(ProductViewHolder itemHolder) {
            return itemHolder.moreListener;
        }

        /**
         * Finds the views that every row layout shares; the detail-only views are found later in
         * bind.
         */
        public ProductViewHolder(View itemView) {
            super(itemView);
            typeText = (TextView) findViewById(R.id.typeText);
            shopcartButton = findViewById(R.id.shopcartBtn);
            productImage = (ImageView) findViewById(R.id.productImage);
            productIcon = findViewById(R.id.productIcon);
        }

        /**
         * Shows the default product drawable until Glide finishes loading the image. The click
         * handlers read the holder's listener at click time, so a listener set later still takes
         * effect.
         */
        public void bind(ProductItem item, boolean detailMode, final Activity activity) {
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.drawable.image_product_default);

            Glide.with(activity).load(Uri.parse(item.getProduct().getImageUrl()))
                    .apply(requestOptions)
                    .into(productImage);
            productIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getProductListener(ProductViewHolder.this).onClick(getAdapterPosition());
                }
            });

            if (detailMode) {
                productTitle = (TextView) findViewById(R.id.productTitle);
                productDescription = (TextView) findViewById(R.id.productDescription);
                moreButton = (TextView) findViewById(R.id.moreBtn);

                // Hides the more button when the product has no detail link.
                moreButton.setVisibility(TextUtils.isEmpty(item.getProduct().detailUrl) ? View.GONE : View.VISIBLE);

                productTitle.setText(item.getProduct().getProductName());
                productDescription.setText(item.getProduct().getDescription());

                moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getMoreListener(ProductViewHolder.this).onClick(getAdapterPosition());
                    }
                });
            }


            // Maps the holder's view type back to its enum constant, which works because
            // getItemViewType returned that constant's ordinal; for example WRINKLE in detail mode
            // gives ordinal 6, WRINKLES_DETAIL.
            switch (ViewType.values()[getItemViewType()]) {
                case SPOTS:
                case WRINKLES:
                case TEXTURE:
                case DARK_CIRCLE:
                case SPOTS_DETAIL:
                case WRINKLES_DETAIL:
                case TEXTURE_DETAIL:
                case DARK_CIRCLE_DETAIL:
                    // Spot, wrinkle, texture and dark circle rows show the type label in compact
                    // mode and the cart button in detail mode, never both at once.
                    typeText.setVisibility(detailMode ? View.GONE : View.VISIBLE);
                    shopcartButton.setVisibility(detailMode ? View.VISIBLE : View.GONE);
                    break;
                // Only the acne layouts reach here: the label becomes the app's more text when a
                // detail link exists, or empty otherwise, and shows only in detail mode, while the
                // cart button stays hidden and the separate more view shows only in compact mode.
                default:
                    typeText.setText(TextUtils.isEmpty(item.getProduct().detailUrl) ? "" : PfCommons.getAppContext().getText(R.string.text_more));
                    typeText.setVisibility(detailMode ? View.VISIBLE : View.GONE);
                    shopcartButton.setVisibility(View.GONE);
                    findViewById(R.id.more).setVisibility(detailMode ? View.GONE : View.VISIBLE);
                    break;
            }
        }

        public final void setProductListener(OnProductClickListener productListener) {
            this.productListener = productListener;
        }

        public final void setMoreListener(OnMoreClickListener moreListener) {
            this.moreListener = moreListener;
        }
    }

    public final Activity activity;
    public final boolean detailMode;
    /**
     * Decides every row's concern unless it is ALL, in which case each product's own type is used.
     */
    public final SkinCareDaily.Score score;
    public final OnProductClickListener onProductClickListener;
    public final OnMoreClickListener onMoreClickListener;

    /**
     * Maps a daily score to the matching product concern; ALL, or any other score without a case,
     * throws IllegalArgumentException, which is why getTypeAt calls it only when the score is not
     * ALL.
     */
    public static Product.Type toProductType(SkinCareDaily.Score responseScore) {

        switch (responseScore) {
            case SPOT:
                return Product.Type.SPOT;

            case WRINKLE:
                return Product.Type.WRINKLE;

            case TEXTURE:
                return Product.Type.TEXTURE;

            case DARK_CIRCLE:
                return Product.Type.DARK_CIRCLE;

            case ACNE:
                return Product.Type.ACNE;

            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Lets the base adapter do its own binding first, then fills the row for the item at that
     * position.
     */
    @Override
    public final void onBindViewHolder(ProductViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.bind(getItem(position), detailMode, activity);
    }

    /**
     * Attaches the listeners once per created holder rather than on each bind, since a holder
     * keeps them while it is reused.
     */
    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ProductViewHolder holder = super.onCreateViewHolder(parent, viewType);
        ProductViewHolder.assignProductListener(holder, onProductClickListener);
        ProductViewHolder.assignMoreListener(holder, onMoreClickListener);
        return holder;
    }

    public ProductMenuAdapter(
            @NonNull Activity activity,
            @NonNull Iterable<Product> products,
            boolean detailMode,
            SkinCareDaily.Score score,
            @Nullable OnProductClickListener onProductClickListener,

            @Nullable OnMoreClickListener onMoreClickListener) {

        // Hands the base adapter every ViewType in declaration order as the factories for creating
        // holders.
        super(activity, Arrays.asList(ViewType.values()));

        this.activity = activity;
        this.detailMode = detailMode;

        this.score = score;
        // A null listener becomes the EMPTY object, so every holder gets a callable listener.
        this.onProductClickListener = onProductClickListener == null
                ? OnProductClickListener.EMPTY
                : onProductClickListener;

        this.onMoreClickListener = onMoreClickListener == null ?
                OnMoreClickListener.EMPTY :
                onMoreClickListener;

        setProducts(products);
    }

    /** The acne camera's names: whether the list shows the detailed rows, and selecting a row. */
    public final boolean isExpanded() {
        return detailMode;
    }

    public final boolean select(int position) {
        return selectPosition(position);
    }

    /**
     * Replaces the whole list: each product becomes one item in iteration order, and an empty
     * iterable leaves the list empty.
     */
    public final void setProducts(Iterable<Product> products) {
        List<ProductItem> productItems = new ArrayList<>();

        for (Product product : products)
            productItems.add(new ProductItem(product));

        setItems(productItems);
    }

    /**
     * Combines the position's concern with detailMode into a ViewType ordinal; for example SPOT in
     * compact mode gives 0 and ACNE in detail mode gives 9. A NONE concern, as on a product built
     * from a server response and shown under the ALL score, throws IllegalArgumentException.
     */
    @Override
    public int getItemViewType(int position) {
        switch (getTypeAt(position)) {
            case SPOT:
                return (detailMode ? ViewType.SPOTS_DETAIL : ViewType.SPOTS).ordinal();

            case TEXTURE:
                return (detailMode ? ViewType.TEXTURE_DETAIL : ViewType.TEXTURE).ordinal();

            case WRINKLE:
                return (detailMode ? ViewType.WRINKLES_DETAIL : ViewType.WRINKLES).ordinal();

            case DARK_CIRCLE:
                return (detailMode ? ViewType.DARK_CIRCLE_DETAIL : ViewType.DARK_CIRCLE).ordinal();

            case ACNE:
                return (detailMode ? ViewType.ACNE_DETAIL : ViewType.ACNE).ordinal();

            default:
                throw new IllegalArgumentException();
        }
    }

    // With the ALL score each item keeps its own type; otherwise the score decides the type.
    public final Product.Type getTypeAt(int position) {
        return (score == SkinCareDaily.Score.ALL)
                ? ProductItem.typeOf(getItem(position))
                : toProductType(score);
    }

    public boolean isDetailMode() {
        return detailMode;
    }
}
