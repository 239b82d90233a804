/*
 * Fills a read-only screen with one order's branch name, transaction id, total and status, taken
 * from the branch and order handed to the four-argument constructor.
 */
package evnelia.com.evnelia.dialog.confirmation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ordertiger.R;
import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.Util;

/**
 * Order confirmation: the branch, transaction id, total and status of one order.
 */
public class OrderHistoryDetailDialog extends DialogFragment implements View.OnClickListener {
    private Branch branch;
    private CustomerOrder customerOrder;
    private ImageView imgBack;

    public OrderHistoryDetailDialog() {
    }

    /**
     * Only the branch and order are kept; onCreateView reads both, so this constructor has to be
     * the one used.
     */
    public OrderHistoryDetailDialog(Branch branch, CustomerOrder customerOrder, Customer customer, boolean isNewOrder) {
        this.branch = branch;
        this.customerOrder = customerOrder;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_Base);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host must be MainActivity, whose company sets the currency format of the total.
        MainActivity activity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.dialog_order_detail, container, false);
        imgBack = view.findViewById(R.id.img_back);
        // The back arrow is the only view that listens for clicks, and it just closes the dialog.
        imgBack.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_name)).setText(branch.getName());
        ((TextView) view.findViewById(R.id.tv_title)).setText(getString(R.string.order_number, customerOrder.getTransId()));
        ((TextView) view.findViewById(R.id.tv_total)).setText(Util.convertStringCurrencyFomatter(activity, activity.company, customerOrder.getSubTotal()));
        ((TextView) view.findViewById(R.id.tv_status)).setText(customerOrder.getOrderStatus());
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        }
    }
}
