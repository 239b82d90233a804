package evnelia.com.evnelia.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.selnenix.core.model.Branch;
import com.selnenix.core.model.Company;
import com.selnenix.core.model.Service;
import com.selnenix.core.util.CommonUtil;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * Rules on a branch's services and the text helpers the screens share.
 */
public class Util {

    /**
     * when is "AVAILABLE" (the branch has an active service of that order type), "NOW" (that
     * service is open now) or "LATER" (that service takes orders for later).
     */
    public static boolean canOrderWithOrderType(Branch branch, String orderType, String when) {
        if (branch.getServices() == null) return false;
        for (Service service : branch.getServices()) {
            if (!orderType.equals(service.getOrderType()) || !Boolean.TRUE.equals(service.getActive())) continue;
            switch (when) {
                case "AVAILABLE":
                    return true;
                case "NOW":
                    if ("OPEN".equals(service.getStatus())) return true;
                    break;
                case "LATER":
                    if (Boolean.TRUE.equals(service.getPreOrder())) return true;
                    break;
            }
        }
        return false;
    }

    /**
     * True when one of the branch's services has this status ("OPEN", "PRE-ORDER" or "CLOSED").
     */
    public static boolean checkBranchStatus(Branch branch, String status) {
        if (branch.getServices() == null) return false;
        for (Service service : branch.getServices()) {
            if (status.equals(service.getStatus())) return true;
        }
        return false;
    }

    /**
     * The amount as currency text in the company's locale, or the device's when company is null.
     */
    public static String convertStringCurrencyFomatter(Context context, Company company, BigDecimal amount) {
        Locale locale = company != null ? getCompanyLocale(company) : context.getResources().getConfiguration().getLocales().get(0);
        return NumberFormat.getCurrencyInstance(locale).format(amount);
    }

    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) return text;
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    /**
     * Null when the text is not a number.
     */
    public static Double convertToDouble(String text) {
        try {
            return Double.valueOf(text);
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /**
     * The company's locale; the device default when the company names none.
     */
    public static Locale getCompanyLocale(Company company) {
        return company.getCompanyLocale() != null ? company.getCompanyLocale() : Locale.getDefault();
    }

    /**
     * The address lines found for the point, joined; empty when none is found.
     */
    public static String getCompleteAddressString(Context context, double latitude, double longitude) {
        StringBuilder text = new StringBuilder();
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address address = addresses.get(0);
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    if (i > 0) text.append(", ");
                    text.append(address.getAddressLine(i));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    public static String getIPAddress(boolean useIPv4) {
        return CommonUtil.getIPAddress(useIPv4);
    }
}
