/*
 * Fetches one page of the customer's orders in the background and lists each as transaction id,
 * subtotal and status. The page starts at the offset given to the constructor and holds at most
 * PAGE_SIZE orders, sorted by order date, newest first. The customer has to come through the
 * three-argument constructor, since the request reads its id.
 */
package evnelia.com.evnelia.dialog.revious_orders;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ordertiger.R;
import com.selnenix.core.model.Customer;
import com.selnenix.core.model.CustomerOrder;
import com.selnenix.core.service.api.v2.CustomerOrderService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import evnelia.com.evnelia.activity.MainActivity;
import evnelia.com.evnelia.util.Util;

/**
 * The customer's orders with company 189, newest first, from the given offset.
 */
public class OrdersDialog extends DialogFragment implements View.OnClickListener {
    /**
     * The most orders requested in one call.
     */
    private static final int PAGE_SIZE = 20;
    private Customer customer;
    /**
     * Passed to the request unchanged together with PAGE_SIZE; nothing in this dialog changes it.
     */
    private int offset;
    private ImageView imgBack;
    private ListView listView;

    public OrdersDialog() {
    }

    /**
     * fromCheckout tells that the list was opened after a payment; it shows the same list.
     */
    public OrdersDialog(Customer customer, boolean fromCheckout, int offset) {
        this.customer = customer;
        this.offset = offset;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.Theme_Base);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_orders, container, false);
        imgBack = view.findViewById(R.id.img_back);
        imgBack.setOnClickListener(this);
        listView = view.findViewById(R.id.list_view);
        // The host must be MainActivity; its company formats the amounts in each row.
        loadOrders((MainActivity) getActivity());
        return view;
    }

    private void loadOrders(final MainActivity activity) {
        final CustomerOrderService customerOrderService = new CustomerOrderService();
        new AsyncTask<Void, Void, Collection<CustomerOrder>>() {
            @Override
            protected Collection<CustomerOrder> doInBackground(Void... voids) {
                try {
                    // Sorted by orderDate descending; the other filters are left null.
                    return customerOrderService.findCustomerOrders(offset, PAGE_SIZE, 189, null, customer.getId(), null,
                            "orderDate", "DESC", null, null, null, null, null, null, null, null);
                } catch (Exception e) {
                    // A failure returns null so onPostExecute can show a toast; an empty page just
                    // gives an empty list with no message.
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Collection<CustomerOrder> orders) {
                // Skips the update when the dialog closed during the request.
                if (getView() == null) return;
                if (orders == null) {
                    Toast.makeText(activity, getString(R.string.response_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                List<String> rows = new ArrayList<>();
                for (CustomerOrder order : orders) {
                    rows.add(order.getTransId() + "  " + Util.convertStringCurrencyFomatter(activity, activity.company, order.getSubTotal()) + "  " + order.getOrderStatus());
                }
                listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        }
    }
}
