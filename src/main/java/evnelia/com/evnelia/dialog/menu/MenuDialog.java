package evnelia.com.evnelia.dialog.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ordertiger.R;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.BusinessCategory;

import java.math.BigDecimal;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.dialog.order_now.custom_tab.TypeDto;
import evnelia.com.evnelia.util.Util;

/**
 * A store's menu screen. Shows the branch it is given with its reviews, delivery fee and minimum,
 * and makes that branch the one MainActivity orders from. The store type and category the list
 * hands on do not change what it shows.
 */
public class MenuDialog extends DialogFragment implements View.OnClickListener {
    private Branch branch;
    private Integer reviewCount;
    private Double reviewScore;
    private boolean isOrderCollection;
    private String deliveryFee;
    private String minDeliveryAmount;
    private ImageView imgBack;

    public MenuDialog() {
    }

    public MenuDialog(Branch branch, Integer reviewCount, Double reviewScore, boolean isOrderCollection, boolean isBusiness, BusinessCategory businessCategory, String orderType, TypeDto typeDto, String deliveryFee, String minDeliveryAmount) {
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
        MainActivity activity = (MainActivity) getActivity();
        activity.branch = branch;
        activity.branchId = branch.getId();
        activity.branchIdMenu = branch.getId();

        View view = inflater.inflate(R.layout.dialog_menu, container, false);
        imgBack = view.findViewById(R.id.img_back);
        imgBack.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_name)).setText(branch.getName());
        ((TextView) view.findViewById(R.id.tv_type)).setText(getString(isOrderCollection ? R.string.storeinfo_collection : R.string.storeinfo_delivery));

        if (reviewCount != null && reviewScore != null) {
            ((RatingBar) view.findViewById(R.id.rate_num_star)).setRating(reviewScore.floatValue());
            ((TextView) view.findViewById(R.id.tv_count_reviews)).setText(reviewScore + " (" + reviewCount + ")");
        } else {
            view.findViewById(R.id.relative_reviews).setVisibility(View.GONE);
        }

        TextView tvDeliveryFee = view.findViewById(R.id.tv_delivery_fee);
        TextView tvMinOrder = view.findViewById(R.id.tv_min_order);
        if (isOrderCollection) {
            tvDeliveryFee.setVisibility(View.GONE);
            tvMinOrder.setVisibility(View.GONE);
        } else {
            tvDeliveryFee.setText(Util.capitalize(getString(R.string.delivery)) + ": " + (deliveryFee == null || deliveryFee.isEmpty()
                    ? getString(R.string.free) : Util.convertStringCurrencyFomatter(activity, activity.company, new BigDecimal(deliveryFee))));
            if (minDeliveryAmount == null || minDeliveryAmount.isEmpty()) {
                tvMinOrder.setVisibility(View.GONE);
            } else {
                tvMinOrder.setText(getString(R.string.minimum) + Util.convertStringCurrencyFomatter(activity, activity.company, new BigDecimal(minDeliveryAmount)));
            }
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        }
    }
}
