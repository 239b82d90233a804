package evnelia.com.evnelia.dialog.order_now.custom_tab;

/**
 * The order type a store list was opened for, handed on to its rows and menus.
 */
public class TypeDto {
    private String orderType;

    public TypeDto(String orderType) {
        this.orderType = orderType;
    }

    public String getOrderType() {
        return orderType;
    }
}
