// Stand-in for androsmex's CANSpecDOStore (the stored CANs), which no registry serves.
package de.tsenger.androsmex.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Vector;

/** The CANs the user has entered, kept in order as JSON in the app's SharedPreferences. */
public class CANSpecDOStore {
    private static final String KEY = "cans";
    private final SharedPreferences prefs;

    public CANSpecDOStore(Context context) {
        prefs = context.getSharedPreferences("CANSpecDOStore", Context.MODE_PRIVATE);
    }

    public Vector<CANSpecDO> getAll() {
        Vector<CANSpecDO> all = new Gson().fromJson(prefs.getString(KEY, "[]"),
                new TypeToken<Vector<CANSpecDO>>() { }.getType());
        return all != null ? all : new Vector<CANSpecDO>();
    }

    /** Adds the CAN, replacing an entry with the same number. */
    public void save(CANSpecDO canSpec) {
        delete(canSpec);
        Vector<CANSpecDO> all = getAll();
        all.add(canSpec);
        prefs.edit().putString(KEY, new Gson().toJson(all)).commit();
    }

    public void delete(CANSpecDO canSpec) {
        Vector<CANSpecDO> all = getAll();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getCanNumber().equals(canSpec.getCanNumber())) {
                all.remove(i);
                break;
            }
        }
        prefs.edit().putString(KEY, new Gson().toJson(all)).commit();
    }
}
