package evnelia.com.evnelia.dialog.order_now.custom_tab.delivery;

/**
 * Receives the number of open stores counted while the list binds its rows.
 */
public interface OnClick {
    void setOnClick(int count);
}
