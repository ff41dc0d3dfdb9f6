package uk.co.ixbevel.core;

import android.content.Context;

import java.util.ArrayList;

import uk.co.ixbevel.model.CustListItem;

/**
 * Single-choice list of staff to swap with. Each row shows the name and, in brackets, the staff
 * member's session type from misc.
 */
public class StaffSelectionAdapter extends SingleselectionAdapter {

    public StaffSelectionAdapter(Context context, ArrayList<CustListItem> custListItems) {
        super(context, custListItems);
    }

    @Override
    String getText(CustListItem data) {
        return data.getName() + " (" + data.getMisc() + ")";
    }
}
