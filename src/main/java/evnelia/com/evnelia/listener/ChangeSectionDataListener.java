/*
 * Lazily created singleton whose one method passes resetSectionDataZipcode2NoGeo on to each
 * MainActivity that getInstances returns, in that collection's order. When no activity is
 * registered, the call does nothing.
 */
package evnelia.com.evnelia.listener;

import evnelia.com.evnelia.activity.MainActivity;

/**
 * Tells every MainActivity in MainActivity.getInstances() that a new postcode was saved.
 */
public class ChangeSectionDataListener {
    private static ChangeSectionDataListener instance;

    private ChangeSectionDataListener() {
        instance = this;
    }

    public static ChangeSectionDataListener getIntance() {
        if (instance == null) {
            instance = new ChangeSectionDataListener();
        }
        return instance;
    }

    public void resetSectionDataZipcode2NoGeo() {
        for (MainActivity instance : MainActivity.getInstances()) {
            instance.resetSectionDataZipcode2NoGeo();
        }
    }
}
