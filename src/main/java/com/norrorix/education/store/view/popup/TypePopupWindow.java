/*
 * Wheel over the names of a TypeInfo list that always opens on the first entry and sends back the
 * chosen position, not any field of the entry.
 */
package com.norrorix.education.store.view.popup;

import android.content.Context;

import com.norrorix.education.store.bean.TypeInfo;
import com.norrorix.education.store.utils.filter.FilterListener;

import java.util.ArrayList;

/**
 * Picks one entry of a type list (grade, subject ...) by its name. Sure sends
 * twoIntFilter(typeId, index in the list).
 */
public class TypePopupWindow extends WheelListPopup {

    private final FilterListener callback;
    private final int typeId;

    public TypePopupWindow(Context context, FilterListener callback, int typeId, ArrayList<TypeInfo> types) {
        super(context, names(types), 0);
        this.callback = callback;
        this.typeId = typeId;
    }

    private static ArrayList<String> names(ArrayList<TypeInfo> types) {
        ArrayList<String> names = new ArrayList<String>();
        // A null list gives an empty wheel, on which sure sends nothing.
        if (types != null) {
            for (TypeInfo type : types) {
                names.add(type.mTypeName);
            }
        }
        return names;
    }

    @Override
    void onSure(int index) {
        // The caller maps the index back to its own list, whose order names() keeps.
        callback.twoIntFilter(typeId, index);
    }
}
