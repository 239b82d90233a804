/*
 * Opens one branch's menu: onCreateView makes the branch current on MainActivity, fills the header
 * from the constructor's values, then loads the products in the background. A tapped product row
 * goes through addToBasket into the activity's basket, and showBasket refreshes the Checkout
 * button's item count and total after each change. Checkout opens CheckoutDialog on top, which
 * reads the same basket and branch from the activity; because the basket belongs to the activity,
 * it outlives this dialog.
 */
package evnelia.com.evnelia.dialog.menu;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ordertiger.R;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.BusinessCategory;
import com.selnenix.core.model.OrderItem;
import com.selnenix.core.model.Product;
import com.selnenix.core.service.api.v2.ProductService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.dialog.checkout.CheckoutDialog;
import evnelia.com.evnelia.dialog.order_now.custom_tab.TypeDto;
import evnelia.com.evnelia.util.Util;

/**
 * A store's menu screen. Shows the branch it is given with its reviews, delivery fee and minimum,
 * and makes that branch the one MainActivity orders from. The store type and category the list
 * hands on do not change what it shows. A tapped product goes into MainActivity's basket, and
 * Checkout opens the checkout dialog.
 */
public class MenuDialog extends DialogFragment implements View.OnClickListener {
    private Branch branch;
    private Integer reviewCount;
    private Double reviewScore;
    private boolean isOrderCollection;
    /**
     * Amounts kept as strings; a null or empty fee shows as free and a null or empty minimum hides
     * its line, otherwise each must parse as a BigDecimal.
     */
    private String deliveryFee;
    private String minDeliveryAmount;
    private ImageView imgBack;
    private ListView listProducts;
    private Button btnCheckout;
    private MainActivity activity;
    /**
     * Starts empty and is replaced once a load succeeds; row positions in the list view index this
     * list.
     */
    private List<Product> products = new ArrayList<>();

    public MenuDialog() {
    }

    public MenuDialog(Branch branch, Integer reviewCount, Double reviewScore, boolean isOrderCollection, boolean isBusiness, BusinessCategory businessCategory, String orderType, TypeDto typeDto, String deliveryFee, String minDeliveryAmount) {
        // Delegates to the shorter constructor, then adds the reviews, which the header shows only
        // when both are set.
        this(branch, isOrderCollection, isBusiness, businessCategory, orderType, typeDto, deliveryFee, minDeliveryAmount);
        this.reviewCount = reviewCount;
        this.reviewScore = reviewScore;
    }

    public MenuDialog(Branch branch, boolean isOrderCollection, boolean isBusiness, BusinessCategory businessCategory, String orderType, TypeDto typeDto, String deliveryFee, String minDeliveryAmount) {
        this.branch = branch;
        this.isOrderCollection = isOrderCollection;
        this.deliveryFee = deliveryFee;
        this.minDeliveryAmount = minDeliveryAmount;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_Base);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        // The branch set here is the one CheckoutDialog later reads for the pre-order check, the
        // payment method search and the order.
        activity.branch = branch;
        activity.branchId = branch.getId();
        activity.branchIdMenu = branch.getId();

        View view = inflater.inflate(R.layout.dialog_menu, container, false);
        imgBack = view.findViewById(R.id.img_back);
        imgBack.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_name)).setText(branch.getName());
        ((TextView) view.findViewById(R.id.tv_type)).setText(getString(isOrderCollection ? R.string.storeinfo_collection : R.string.storeinfo_delivery));

        // A rating needs both values; a score of 4.5 with 12 reviews reads 4.5 (12).
        if (reviewCount != null && reviewScore != null) {
            ((RatingBar) view.findViewById(R.id.rate_num_star)).setRating(reviewScore.floatValue());
            ((TextView) view.findViewById(R.id.tv_count_reviews)).setText(reviewScore + " (" + reviewCount + ")");
        } else {
            view.findViewById(R.id.relative_reviews).setVisibility(View.GONE);
        }

        TextView tvDeliveryFee = view.findViewById(R.id.tv_delivery_fee);
        TextView tvMinOrder = view.findViewById(R.id.tv_min_order);
        // Collection has no delivery charge or minimum, so both lines are hidden.
        if (isOrderCollection) {
            tvDeliveryFee.setVisibility(View.GONE);
            tvMinOrder.setVisibility(View.GONE);
        } else {
            // An empty fee shows the free label rather than a zero amount; a fee of "2.5" is
            // parsed and formatted in the company's currency.
            tvDeliveryFee.setText(Util.capitalize(getString(R.string.delivery)) + ": " + (deliveryFee == null || deliveryFee.isEmpty()
                    ? getString(R.string.free) : Util.convertStringCurrencyFomatter(activity, activity.company, new BigDecimal(deliveryFee))));
            if (minDeliveryAmount == null || minDeliveryAmount.isEmpty()) {
                tvMinOrder.setVisibility(View.GONE);
            } else {
                tvMinOrder.setText(getString(R.string.minimum) + Util.convertStringCurrencyFomatter(activity, activity.company, new BigDecimal(minDeliveryAmount)));
            }
        }

        listProducts = view.findViewById(R.id.list_products);
        // The position indexes products, which holds the same items in the same order as the
        // adapter's rows.
        listProducts.setOnItemClickListener((parent, row, position, id) -> addToBasket(products.get(position)));
        btnCheckout = view.findViewById(R.id.btn_checkout);
        btnCheckout.setOnClickListener(this);
        // Run before the load so the button already shows whatever the activity's basket holds.
        showBasket();
        loadProducts();
        return view;
    }

    private void loadProducts() {
        final ProductService productService = new ProductService();
        new AsyncTask<Void, Void, Collection<Product>>() {
            @Override
            protected Collection<Product> doInBackground(Void... voids) {
                try {
                    return productService.findProducts(false, null, null, branch.getId(), null, null, null, 1, 0, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Collection<Product> loaded) {
                if (getView() == null) return;
                if (loaded == null) {
                    Toast.makeText(activity, getString(R.string.response_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Replaced together with the adapter, so positions and rows stay aligned.
                products = new ArrayList<>(loaded);
                List<String> rows = new ArrayList<>();
                for (Product product : products) {
                    rows.add(product.getName() + "  " + Util.convertStringCurrencyFomatter(activity, activity.company, product.getPrice()));
                }
                listProducts.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
            }
        }.execute();
    }

    /**
     * The same product again adds one to its line's quantity.
     */
    private void addToBasket(Product product) {
        // Matching is by product id, which must not be null; tapping the same product twice leaves
        // one line with quantity 2 rather than two lines.
        for (OrderItem item : activity.shoppingCart.getOrderItems()) {
            if (product.getId().equals(item.getProductId())) {
                item.setQuantity(item.getQuantity() + 1);
                showBasket();
                return;
            }
        }
        OrderItem item = new OrderItem();
        item.setProductId(product.getId());
        item.setName(product.getName());
        item.setPrice(product.getPrice());
        item.setQuantity(1);
        // The new line goes straight into the activity's basket list, so it stays there after this
        // dialog closes.
        activity.shoppingCart.getOrderItems().add(item);
        showBasket();
    }

    private void showBasket() {
        // Counts units, not lines: lines of quantity 2 and 1 give 3, shown beside the total from
        // CheckoutDialog.subTotal.
        int count = 0;
        for (OrderItem item : activity.shoppingCart.getOrderItems()) {
            count += item.getQuantity();
        }
        btnCheckout.setText(getString(R.string.checkout_basket, count,
                Util.convertStringCurrencyFomatter(activity, activity.company, CheckoutDialog.subTotal(activity.shoppingCart))));
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        } else if (v == btnCheckout) {
            // An empty basket stays on the menu with a toast instead of opening checkout.
            if (activity.shoppingCart.getItemCount() == 0) {
                Toast.makeText(activity, getString(R.string.basket_empty), Toast.LENGTH_SHORT).show();
            } else {
                // The collection or delivery choice this menu was opened with is passed on, so
                // checkout orders the same way.
                activity.getSupportFragmentManager().beginTransaction()
                        .add(new CheckoutDialog(isOrderCollection), "checkout_dialog").commitAllowingStateLoss();
            }
        }
    }
}
