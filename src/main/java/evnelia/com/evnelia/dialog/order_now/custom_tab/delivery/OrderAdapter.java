/*
 * Binds a RecyclerView list of store branches, one row per branch, with open status, a discount
 * offer, delivery time, delivery fee and minimum, reviews, logo and sub-category names. Tapping a
 * row stores the branch on the activity, and may first ask to clear a non-empty cart. It then
 * fetches the full branch on a background AsyncTask and adds a MenuDialog fragment, passing the
 * delivery fee and minimum read from the tapped branch's metadata. While binding, the adapter
 * counts distinct and open branches and reports the open count through the OnClick callback. Row
 * positions map to the branches Collection by converting it to an array on each access, so its
 * iteration order is the row order.
 */
package evnelia.com.evnelia.dialog.order_now.custom_tab.delivery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.BusinessCategory;
import com.selnenix.core.model.BusinessSubCategory;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.CuisineType;
import com.selnenix.core.model.DeliveryZone;
import com.selnenix.core.model.LocationMetaData;
import com.selnenix.core.model.PaymentMethod;
import com.selnenix.core.model.Service;
import com.selnenix.core.rule.OrderDiscountRule;
import com.selnenix.core.service.api.v2.BranchService;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.ordertiger.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.dialog.menu.MenuDialog;
import evnelia.com.evnelia.dialog.order_now.NewSelectStoreGeoLocationDialog;
import evnelia.com.evnelia.dialog.order_now.custom_tab.TypeDto;
import evnelia.com.evnelia.util.Util;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.MyViewHolder> {

    private MainActivity activity;
    private Context context;

    private String locationWebLogoUrl;
    private Collection<Branch> branches;
    private String postCodeSearch = "";
    private String strCity = "";
    private String strArea = "";
    private Company company;
    private Transformation transformation = new RoundedTransformationBuilder()
            .borderColor(Color.BLACK)
            .borderWidthDp(0)
            .cornerRadiusDp(0, 10)
            .oval(false)
            .build();
    /**
     * When true, every bound row hides its status label, though the label's text and color are
     * still set.
     */
    private boolean hasBannerOpen = false;
    private OnClick onClick;
    /**
     * Open branches among those counted in countedBranchIds; the code only ever increments it, on
     * a branch's first bind.
     */
    private int count = 0;
    private int countBranch = 0;
    /**
     * Branch ids already counted; a branch id that appears twice in branches is counted once.
     */
    private final Set<Integer> countedBranchIds = new HashSet<>();
    private String orderType;
    private TypeDto typeDto;
    /**
     * Only the second constructor sets this; with the first it stays false. It is passed on to
     * each MenuDialog.
     */
    private boolean isOrderCollection = false;
    private BusinessCategory businessCategory;

    /**
     * Leaves isOrderCollection at its default of false.
     */
    public OrderAdapter(Context context, Collection<Branch> branches, Company company, String postCodeSearch, String strCity, String strArea, MainActivity activity, boolean hasBannerOpen, OnClick onClick, String orderType, TypeDto typeDto) {
        this.context = context;
        this.branches = branches;
        this.company = company;
        this.postCodeSearch = postCodeSearch;
        this.strCity = strCity;
        this.strArea = strArea;
        this.activity = activity;
        this.onClick = onClick;
        this.hasBannerOpen = hasBannerOpen;
        this.orderType = orderType;
        this.typeDto = typeDto;
    }

    /**
     * Same as the first constructor but also sets isOrderCollection.
     */
    public OrderAdapter(Context context, Collection<Branch> branches, Company company, String postCodeSearch, String strCity, String strArea, MainActivity activity, boolean hasBannerOpen, boolean isOrderCollection, OnClick onClick, String orderType, TypeDto typeDto) {
        this.context = context;
        this.branches = branches;
        this.company = company;
        this.postCodeSearch = postCodeSearch;
        this.strCity = strCity;
        this.strArea = strArea;
        this.activity = activity;
        this.hasBannerOpen = hasBannerOpen;
        this.isOrderCollection = isOrderCollection;
        this.onClick = onClick;
        this.orderType = orderType;
        this.typeDto = typeDto;
    }

    /**
     * Shared by every row. onBind appends the available order types of each active, online,
     * unarchived branch and nothing in the adapter removes entries, so it holds types from all
     * branches bound so far, repeats included.
     */
    ArrayList<String> orderTypes = new ArrayList<>();

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_new_select_store, parent, false);

        return new MyViewHolder(itemView);
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Branch item = (Branch) (branches.toArray())[position];
        holder.onBind(item);
    }


    /**
     * Non-cancelable confirmation shown when switching stores with items in the cart. OK clears
     * the basket and then opens the store; Cancel does nothing.
     */
    private void showDialogChangeStore(final View view, final Branch branch, final int adapterPosition) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage(context.getResources().getString(R.string.change_store));
        alertDialog.setCancelable(false);

        alertDialog.setPositiveButton(context.getResources().getString(R.string.alert_ok), (dialog, which) -> {
            activity.clearAllBasket();
            findBranchByID(branch, adapterPosition);
            // Disabling the tapped row for 3000 ms keeps repeated taps from starting several
            // fetches and dialogs.
            view.setEnabled(false);

            view.postDelayed(() -> view.setEnabled(true), 3000);

        });

        alertDialog.setNegativeButton(context.getResources().getString(R.string.alert_cancel), (dialog, which) -> {

        });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }


    /**
     * For each key, the last matching metadata entry wins and the value stays empty when absent;
     * these values come from the tapped branch, not the fetched one. The full branch is fetched
     * off the main thread, then the menu dialog opens on the main thread.
     */
    private void findBranchByID(final Branch branch, final int adapterPosition) {
        String deliveryFee = "";
        String minDelivery = "";
        for (LocationMetaData metaData : branch.getLocationMetaDatas()) {
            if (metaData.getParamName().equals("deliveryFee")) {
                deliveryFee = metaData.getParamValue();
            }
            if (metaData.getParamName().equals("minDeliveryAmount")) {
                minDelivery = metaData.getParamValue();
            }
        }
        // Progress is shown before the task starts. onPostExecute hides it on success and on
        // failure, but not when the activity is finishing.
        NewSelectStoreGeoLocationDialog.changeProgress(true);

        final BranchService branchService = new BranchService();
        final String finalDeliveryFee = deliveryFee;
        final String finalMinDelivery = minDelivery;
        new AsyncTask<Void, Void, Branch>() {

            @Override
            protected Branch doInBackground(Void... params) {
                try {
                    // Any exception is printed and null is returned, which onPostExecute treats as
                    // a failed fetch.
                    return branchService.findBranchByID(false, branch.getId(), true);
                } catch (Exception e) {
                    e.printStackTrace();

                }
                return null;
            }


            @Override
            protected void onPostExecute(final Branch branch) {
                // onPostExecute runs on the main thread. A finishing activity gets no dialog and
                // no toast.
                if (activity.isFinishing()) {
                    return;
                }
                if (branch != null) {
                    NewSelectStoreGeoLocationDialog.changeProgress(false);
                    // Replaces the branch set by the click with the fully fetched one.
                    activity.branch = branch;
                    // Branches with reviews use the constructor that also takes the review count
                    // and score. averageReviewScore stays null when no such entry exists, and a
                    // non-numeric value makes Double.valueOf throw.
                    if (branch.getHasReviews()) {
                        int reviewCount = 0;
                        Double averageReviewScore = null;
                        Collection<LocationMetaData> locationMetaDatas = branch.getLocationMetaDatas();
                        if (locationMetaDatas != null) {
                            boolean setReviewCount = false;
                            for (LocationMetaData metaData : locationMetaDatas) {
                                if (metaData.getParamName().equals("reviewCount")) {
                                    reviewCount = Integer.valueOf(metaData.getParamValue());
                                    setReviewCount = true;
                                }
                                // Until a reviewCount entry has been seen, the count is reset to 0 on
                                // every entry. If no such entry exists, the dialog gets 0 reviews.
                                // A non-numeric value makes Integer.valueOf throw.
                                if (!setReviewCount) {
                                    reviewCount = 0;
                                }
                                if (metaData.getParamName().equals("averageReviewScore")) {
                                    averageReviewScore = Double.valueOf(metaData.getParamValue());
                                }
                            }
                        }
                        MenuDialog dialog = new MenuDialog(branch, reviewCount, averageReviewScore, isOrderCollection, activity.isBusiness, businessCategory, orderType, typeDto, finalDeliveryFee, finalMinDelivery);
                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        // commitAllowingStateLoss lets the fragment be added even after the
                        // activity saved its state; the dialog is tagged "store_dialog".
                        ft.add(dialog, "store_dialog").commitAllowingStateLoss();
                    } else {
                        MenuDialog dialog = new MenuDialog(branch, isOrderCollection, activity.isBusiness, businessCategory, orderType, typeDto, finalDeliveryFee, finalMinDelivery);
                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        ft.add(dialog, "store_dialog").commitAllowingStateLoss();
                    }
                } else {
                    // The toast and the progress hide share one try, so an exception from the
                    // toast also skips hiding the progress and is ignored.
                    try {
                        Toast.makeText(activity, context.getResources().getString(R.string.response_error), Toast.LENGTH_SHORT).show();
                        NewSelectStoreGeoLocationDialog.changeProgress(false);
                    } catch (Exception e) {
                    }

                }
            }
        }.execute();
    }


    @Override
    public int getItemCount() {
        // A null collection yields an empty list instead of a NullPointerException.
        return branches == null ? 0 : branches.size();
    }

    /**
     * Same array lookup as onBindViewHolder; an index outside 0 to size minus 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public Branch getItem(int position) {
        return (Branch) (branches.toArray())[position];
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgLogo;
        TextView ad_item_tv_min, ad_item_tv_price, tvName, tvAddress, tvDeliveryFee, tvMinOrder, tvIsOpen, tvCountReviews;
        RatingBar ratingBar;
        RelativeLayout relative_reviews, relative_around;
        /**
         * Overwritten by each bind whose branch has services while typeDto is non-null; the cast
         * requires getServices to return an ArrayList.
         */
        private ArrayList<Service> services = new ArrayList<>();

        public MyViewHolder(View view) {
            super(view);

            imgLogo = view.findViewById(R.id.img_picture);
            ad_item_tv_min = view.findViewById(R.id.ad_item_tv_min);
            ad_item_tv_price = view.findViewById(R.id.ad_item_tv_price);
            tvName = view.findViewById(R.id.tv_name);
            tvAddress = view.findViewById(R.id.tv_address);
            tvDeliveryFee = view.findViewById(R.id.tv_delivery_fee);
            tvMinOrder = view.findViewById(R.id.tv_min_order);
            tvIsOpen = view.findViewById(R.id.tv_is_open);
            relative_reviews = view.findViewById(R.id.relative_reviews);
            relative_around = view.findViewById(R.id.relative_around);
            ratingBar = view.findViewById(R.id.rate_num_star);
            tvCountReviews = view.findViewById(R.id.tv_count_reviews);


            // Set once per holder, so the branch is resolved from the adapter position at tap time
            // rather than at bind time.
            view.setOnClickListener(v -> {
                try {
                    // getAdapterPosition returns -1 while the holder has no valid position; the
                    // array index then throws, and the empty catch ignores the tap.
                    int position = getAdapterPosition();
                    final Branch branch = (Branch) (branches.toArray())[position];
                    activity.branch = branch;
                    // When either activity id is -1, the store opens directly. Otherwise a tap on
                    // the menu's branch, or on another branch with an empty cart, opens it
                    // directly, and another branch with items in the cart asks first.
                    if (activity.branchId != -1 && activity.branchIdMenu != -1) {
                        if (activity.branch.getId() == activity.branchIdMenu) {
                            findBranchByID(branch, position);

                            v.setEnabled(false);

                            v.postDelayed(() -> v.setEnabled(true), 3000);

                        } else {
                            if (activity.shoppingCart.getItemCount() == 0) {
                                findBranchByID(branch, position);
                                v.setEnabled(false);

                                v.postDelayed(() -> v.setEnabled(true), 3000);

                            } else {
                                showDialogChangeStore(v, branch, position);
                            }
                        }

                    } else {
                        findBranchByID(branch, position);

                        v.setEnabled(false);

                        v.postDelayed(() -> v.setEnabled(true), 3000);
                    }
                } catch (Exception e) {
                }
            });
        }

        private void onBind(final Branch branch) {
            // Inactive, offline or archived branches add no order types, but the rest of the row
            // is still bound.
            if (!(branch.isActive()) || branch.isOffline() || branch.isArchive()) {
            } else {
                // Each type is checked against the "AVAILABLE" state, and matches are appended in
                // the fixed order delivery, collection, curb-side, catering.
                boolean canOrderDeliver = Util.canOrderWithOrderType(branch, "DELIVERY", "AVAILABLE");
                boolean canOrderCollect = Util.canOrderWithOrderType(branch, "COLLECTION", "AVAILABLE");
                boolean canOrderCurb = Util.canOrderWithOrderType(branch, "CURB-SIDE", "AVAILABLE");
                boolean canOrderCatering = Util.canOrderWithOrderType(branch, "CATERING", "AVAILABLE");

                if (canOrderDeliver) {
                    orderTypes.add("DELIVERY");
                }
                if (canOrderCollect) {
                    orderTypes.add("COLLECTION");
                }
                if (canOrderCurb) {
                    orderTypes.add("CURB-SIDE");
                }
                if (canOrderCatering) {
                    orderTypes.add("CATERING");
                }

            }


            // Hidden first so that a recycled row shows no offer unless one of this branch's rules
            // qualifies.
            ad_item_tv_price.setVisibility(View.GONE);
            for (OrderDiscountRule orderDiscountRule : branch.getOrderDiscountRules()) {

                // toBigInteger truncates, so a discount of 0.5 counts as zero and hides the label.
                // The int is compared with 0.0f after widening.
                if (orderDiscountRule.getDiscount().toBigInteger().intValue() != 0.0f && orderDiscountRule.getDiscount().toBigInteger() != null) {
                    // The rule's order type is compared with the localized collection and
                    // curb-side labels, upper-cased. Rules for those types hide the offer; any
                    // other type shows it.
                    if (!orderDiscountRule.getOrderType().equals(itemView.getContext().getResources().getString(R.string.storeinfo_collection).toUpperCase()) &&
                            !orderDiscountRule.getOrderType().equals(itemView.getContext().getResources().getString(R.string.storeinfo_curb_side).toUpperCase())) {

                        ad_item_tv_price.setVisibility(View.VISIBLE);

                        // Worked example: a discount of 12.5 becomes 0.125, rounded half-up to
                        // 0.13. A subtotal of 40 then gives a saving of 5.20, and the label reads
                        // spend 40, save 5.20 in the company's currency format.
                        final BigDecimal rate = orderDiscountRule.getDiscount().divide(BigDecimal.valueOf(100L), 2, BigDecimal.ROUND_HALF_UP);
                        final BigDecimal discount = orderDiscountRule.getSubTotal().multiply(rate);
                        // When orderTypes is non-empty, the first pass reads index 0, every case
                        // sets the text, and the break after the switch ends the loop, so the text
                        // is set once. When it is empty, the loop body never runs and the label
                        // keeps its current text.
                        for (int i = 0; i < orderTypes.size(); i++) {
                            final String orderTy = orderTypes.get(0);

                            switch (orderTy) {
                                case "DELIVERY":
                                case "COLLECTION":
                                case "CURB-SIDE":
                                case "CATERING":
                                    ad_item_tv_price.setText(itemView.getContext().getResources().getString(R.string.spend) +
                                            Util.convertStringCurrencyFomatter(context, company, orderDiscountRule.getSubTotal()) + ", " +
                                            itemView.getContext().getResources().getString(R.string.user_info_save) + " " +
                                            Util.convertStringCurrencyFomatter(context, company, discount));
                                    break;

                                default:
                                    continue;
                            }
                            break;
                        }
                        // Leaves the rule loop at the first qualifying rule, so later rules cannot
                        // hide the label again.
                        break;
                    } else {
                        ad_item_tv_price.setVisibility(View.GONE);
                    }
                } else {
                    ad_item_tv_price.setVisibility(View.GONE);

                }
            }
            // A closed banner shows the status label on every row.
            if (!hasBannerOpen) {
                tvIsOpen.setVisibility(View.VISIBLE);
            } else {
                tvIsOpen.setVisibility(View.GONE);
            }

            final boolean isOpen = Util.checkBranchStatus(branch, "OPEN");
            boolean isPreOrder = Util.checkBranchStatus(branch, "PRE-ORDER");
            final boolean isClosed = Util.checkBranchStatus(branch, "CLOSED");
            // Each branch is counted once, on its first bind, so rebinding rows while scrolling
            // leaves both counters as they are. onClick receives the open-store count when this
            // row is open or when countBranch equals branches.size(), and 0 otherwise.
            final boolean firstBind = countedBranchIds.add(branch.getId());
            if (firstBind) {
                countBranch++;
            }
            if (isOpen) {
                tvIsOpen.setText(context.getResources().getString(R.string.store_open));
                if (firstBind) {
                    count++;
                }
                // An open row reports the running open count on every bind, including rebinds
                // while scrolling.
                onClick.setOnClick(count);
                tvIsOpen.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.open_retaurant));
            } else if (isPreOrder) {
                tvIsOpen.setText(context.getResources().getString(R.string.pre_order));
                if (countBranch != branches.size()) {
                    onClick.setOnClick(0);
                } else {
                    onClick.setOnClick(count);
                }
                tvIsOpen.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.pre_order_retaurant));
            } else if (isClosed) {
                tvIsOpen.setText(context.getResources().getString(R.string.store_close));
                if (countBranch != branches.size()) {
                    onClick.setOnClick(0);
                } else {
                    onClick.setOnClick(count);
                }
                tvIsOpen.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.closed_retaurant));
            } else {
                tvIsOpen.setText(context.getResources().getString(R.string.store_offline));
                if (countBranch != branches.size()) {
                    onClick.setOnClick(0);
                } else {
                    onClick.setOnClick(count);
                }
                tvIsOpen.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.offline_retaurant));
            }

            // The last matching metadata entry wins, and a non-numeric value makes valueOf throw.
            // The review block shows only when both values exist, the branch has reviews and the
            // count is nonzero; for example, 4.5 and 12 display as "4.5 (12)".
            Integer reviewCount = null;
            Double averageReviewScore = null;
            Collection<LocationMetaData> locationMetaDatas = branch.getLocationMetaDatas();
            if (locationMetaDatas != null) {
                for (LocationMetaData metaData : locationMetaDatas) {
                    if (metaData.getParamName().equals("reviewCount")) {
                        reviewCount = Integer.valueOf(metaData.getParamValue());
                    }
                    if (metaData.getParamName().equals("averageReviewScore")) {
                        averageReviewScore = Double.valueOf(metaData.getParamValue());
                    }
                }

            }

            if (reviewCount != null && averageReviewScore != null && branch.getHasReviews() && reviewCount != 0) {
                relative_reviews.setVisibility(View.VISIBLE);
                tvCountReviews.setText(averageReviewScore + " (" + reviewCount + ")");
            } else {
                relative_reviews.setVisibility(View.GONE);
            }


            final Collection<PaymentMethod> paymentMethods = branch.getPaymentMethods();

            ArrayList<String> orderTypes = new ArrayList<>();
            ArrayList<String> paymentTypes = new ArrayList<>();
            if (paymentMethods != null) {
                for (int i = 0; i < paymentMethods.size(); i++) {
                    PaymentMethod paymentMethod = (PaymentMethod) (paymentMethods.toArray())[i];
                    String otName = paymentMethod.getOrderType();
                    String ptName = paymentMethod.getPaymentType();
                    if (!orderTypes.contains(otName)) {
                        orderTypes.add(otName);
                    }
                    if (!paymentTypes.contains(ptName)) {
                        paymentTypes.add(ptName);
                    }
                }
            }

            final Collection<Service> services = branch.getServices();


            // Only DELIVERY services affect the time row, and the last one in iteration order
            // decides. It shows "time plus mins" unless the branch is in pre-order or the time is
            // 0, which hide it.
            if (services != null && typeDto != null) {
                this.services = (ArrayList<Service>) services;
                for (Service service : services) {
                    if (service.getOrderType().equals("DELIVERY")) {
                        if (!isPreOrder) {
                            relative_around.setVisibility(View.VISIBLE);
                            if (service.getOrderTime() != 0) {
                                ad_item_tv_min.setText(service.getOrderTime() + itemView.getContext().getResources().getString(R.string.mins));
                            } else {
                                relative_around.setVisibility(View.GONE);
                            }
                        } else {
                            relative_around.setVisibility(View.GONE);

                        }
                    } else {
                    }
                }
            }

            // Hides the time row when no time text has been set on this view.
            if (ad_item_tv_min.getText().equals("")) {
                relative_around.setVisibility(View.GONE);
            }


            // The first zone in iteration order is used only to test that the branch has at least
            // one delivery zone. Without a zone or an orderType, the fee label's visibility is
            // left as it was.
            DeliveryZone zone = branch.getDeliveryZones() != null && branch.getDeliveryZones().size() > 0 ?
                    (DeliveryZone) (branch.getDeliveryZones().toArray())[0] : null;

            if (zone != null) {
                if (orderType != null) {

                    // The fee line shows only when orderType contains the delivery label, ignoring
                    // case. An empty fee reads as free, and the minimum is appended when present.
                    // For example, fee "2.5" and minimum "10" give "Delivery: 2.50  •   Minimum10"
                    // in the company's currency format. A non-numeric value makes Double.valueOf
                    // throw.
                    if (orderType.toUpperCase().contains(itemView.getContext().getString(R.string.storeinfo_delivery).toUpperCase())) {
                        String deliveryFee = "";
                        String minDelivery = "";
                        for (LocationMetaData metaData : branch.getLocationMetaDatas()) {
                            if (metaData.getParamName().equals("deliveryFee")) {
                                deliveryFee = metaData.getParamValue();
                            }
                            if (metaData.getParamName().equals("minDeliveryAmount")) {
                                minDelivery = metaData.getParamValue();
                            }
                        }

                        tvDeliveryFee.setVisibility(View.VISIBLE);

                        if (deliveryFee.length() == 0) {
                            if (!minDelivery.isEmpty()) {
                                tvDeliveryFee.setText(Util.capitalize(itemView.getContext().getResources().getString(R.string.delivery)) + ": " +
                                        itemView.getContext().getResources().getString(R.string.free) + "  •   " + itemView.getContext().getResources().getString(R.string.minimum) +
                                        Util.convertStringCurrencyFomatter(context, company, BigDecimal.valueOf(Double.valueOf(minDelivery))));
                            } else {
                                tvDeliveryFee.setText(Util.capitalize(itemView.getContext().getResources().getString(R.string.delivery)) + ": " +
                                        itemView.getContext().getResources().getString(R.string.free));
                            }

                        } else {
                            if (!minDelivery.isEmpty()) {
                                tvDeliveryFee.setText(Util.capitalize(itemView.getContext().getResources().getString(R.string.delivery)) + ": " +
                                        Util.convertStringCurrencyFomatter(context, company, BigDecimal.valueOf(Double.valueOf(deliveryFee))) + "  •   " + itemView.getContext().getResources().getString(R.string.minimum) +
                                        Util.convertStringCurrencyFomatter(context, company, BigDecimal.valueOf(Double.valueOf(minDelivery))));
                            } else {
                                tvDeliveryFee.setText(Util.capitalize(itemView.getContext().getResources().getString(R.string.delivery)) + ": " +
                                        Util.convertStringCurrencyFomatter(context, company, BigDecimal.valueOf(Double.valueOf(deliveryFee))));
                            }
                        }
                    } else {
                        tvDeliveryFee.setVisibility(View.GONE);
                    }
                }
            }

            StringBuffer sbAddress = new StringBuffer();
            if (company.getCompanyType().equals("PORTAL") && branch.getCuisineTypes() != null) {
                Collection<CuisineType> cuisineTypes = branch.getCuisineTypes();

                for (int j = 0; j < cuisineTypes.size(); j++) {
                    sbAddress.append(((CuisineType) (cuisineTypes.toArray())[j]).getName());
                    if (j != cuisineTypes.size() - 1) {
                        sbAddress.append(", ");
                    }

                }
            } else {
                if (company.getCompanyType().equals("RESTAURANT")) {
                    if (branch != null &&

                            branch.getAddressLine2() != null &&


                            !branch.getAddressLine2().equals("")) {
                        sbAddress.append(branch.getAddressLine1() + ", " + branch.getAddressLine2() + ", " + branch.getPostCode());
                    } else {
                        sbAddress.append(branch.getAddressLine1() + ", " + branch.getPostCode());
                    }
                }
            }

            // A null URL leaves the logo's visibility as it was, and an empty one makes it
            // INVISIBLE so the row keeps its space. Otherwise Picasso loads it center-cropped to
            // 400 by 400, showing no_image while loading and on error.
            if (branch.getLocationWebLogoUrl() != null) {
                locationWebLogoUrl = branch.getLocationWebLogoUrl();
                if (locationWebLogoUrl.isEmpty() || locationWebLogoUrl.length() <= 0) {

                    imgLogo.setVisibility(View.INVISIBLE);
                } else {

                    imgLogo.setVisibility(View.VISIBLE);
                    Picasso.get().load(locationWebLogoUrl).centerCrop().resize(400, 400).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(imgLogo);

                }
            }
            // String.valueOf turns a null name into the text "null" rather than throwing.
            tvName.setText(String.valueOf(branch.getName()));
            StringBuilder subCategoryNames = new StringBuilder();
            String categoryName = "";
            boolean isFirst = true;

            // The first pass leaves categoryName as the company category matched by the last
            // sub-category that has a match. The second pass joins the other sub-category names
            // with ", ", skipping any that equal that category name. For example, sub-categories
            // Pizza and Food under category Food give "Pizza". Without sub-categories, tvAddress
            // keeps its text.
            if (branch.getBusinessSubCategories() != null) {
                for (int i = 0; i < branch.getBusinessSubCategories().size(); i++) {
                    BusinessSubCategory subCategory = (BusinessSubCategory) (branch.getBusinessSubCategories().toArray())[i];

                    for (int j = 0; j < company.getBusinessCategories().size(); j++) {
                        BusinessCategory category = (BusinessCategory) (company.getBusinessCategories().toArray())[j];
                        if (subCategory.getBusinessCategoryId().equals(category.getId())) {
                            categoryName = category.getName();
                        }
                    }
                }

                for (int i = 0; i < branch.getBusinessSubCategories().size(); i++) {
                    BusinessSubCategory subCategory = (BusinessSubCategory) (branch.getBusinessSubCategories().toArray())[i];


                    if (!subCategory.getName().equals(categoryName)) {
                        if (isFirst) {
                            subCategoryNames.append(subCategory.getName());
                            isFirst = false;
                        } else {
                            subCategoryNames.append(", ");
                            subCategoryNames.append(subCategory.getName());
                        }
                    }
                }

                tvAddress.setText(subCategoryNames.toString());
            }

        }
    }
}
