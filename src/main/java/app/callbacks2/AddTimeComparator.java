/*
 * Orders records by add_time, read as a decimal long. When type is 0 it sorts JSONObjects in
 * ascending order. Any other type sorts Maps in descending order. The type is fixed at
 * construction, so each instance handles only one record kind, and passing the other kind fails
 * the cast.
 */
package app.callbacks2;

import java.util.Comparator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddTimeComparator implements Comparator {
    public final int type;

    public AddTimeComparator(int type) {
        this.type = type;
    }

    // type 0: JSONObject 按 add_time 升序；其他：Map 按 add_time 降序
    @Override
    public int compare(Object a, Object b) {
        switch (type) {
            case 0:
                JSONObject o1 = (JSONObject) a;
                JSONObject o2 = (JSONObject) b;
                // If either object lacks add_time, get throws before either parse runs. Both
                // values then stay 0, so the pair compares equal.
                long i1 = 0;
                long i2 = 0;
                try {
                    String s1 = o1.get("add_time").toString();
                    String s2 = o2.get("add_time").toString();
                    i1 = Long.parseLong(s1);
                    i2 = Long.parseLong(s2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return Long.compare(i1, i2);
        }
        Map<String, Object> map1 = (Map) a;
        Map<String, Object> map2 = (Map) b;
        int result = 0;
        // If either map lacks add_time, the pair counts as equal. Otherwise the arguments are
        // swapped: with map1 at 200 and map2 at 100, compare(100, 200) gives -1, so the newer map
        // sorts first.
        if (map1.get("add_time") != null && map2.get("add_time") != null) {
            long i1 = Long.parseLong(map1.get("add_time").toString());
            long i2 = Long.parseLong(map2.get("add_time").toString());
            result = Long.compare(i2, i1);
        }
        return result;
    }

}
