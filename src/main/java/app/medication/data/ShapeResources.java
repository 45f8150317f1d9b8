/*
 * Maps each medication shape key to a string resource and a drawable resource through two fixed
 * maps built once in the static block. shapeNames lists the same eight keys in order. Lookups with
 * any other key throw IllegalStateException instead of giving a default id.
 */
package app.medication.data;

import com.solnevio.TakeYourPills.R;

import kotlin.Pair;
import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class ShapeResources {

    public static final ShapeResources INSTANCE;

    /**
     * Each entry must also be a key in both maps below, or looking it up throws.
     */
    public static final String[] shapeNames;

    public static final Map<String, Integer> shapeStringResIds;

    public static final Map<String, Integer> shapeDrawableIds;

    public static int getShapeStringRes(String shape) {
        Intrinsics.checkNotNullParameter(shape, "shape");
        // A missing key gives a null Integer, which turns into an exception rather than a resource
        // id of 0.
        final Integer n = ShapeResources.shapeStringResIds.get(shape);
        if (n != null) {
            return n;
        }
        // The message ends with the unknown key to show which shape was asked for.
        throw new IllegalStateException("Shape string not found ".concat(shape).toString());
    }

    public static int getShapeImageRes(String shape) {
        Intrinsics.checkNotNullParameter(shape, "shape");
        final Integer n = ShapeResources.shapeDrawableIds.get(shape);
        if (n != null) {
            return n;
        }
        throw new IllegalStateException("Shape image id not found ".concat(shape)
                .toString());
    }

    static {
        // The lookups are static, so they work without using INSTANCE.
        INSTANCE = new ShapeResources();
        shapeNames = new String[] { "ic_shape_tablet", "ic_shape_capsule",
                "ic_shape_drops", "ic_shape_liquid", "ic_shape_inhaler",
                "ic_shape_cream", "ic_shape_spray", "ic_shape_injection"
        };
        // Adding a shape needs an entry here, one in shapeDrawableIds and one in shapeNames, all
        // under the same key string.
        shapeStringResIds = MapsKt.mapOf(new Pair("ic_shape_tablet", R.string.ic_shape_tablet), new Pair("ic_shape_capsule", R.string.ic_shape_capsule), new Pair("ic_shape_drops", R.string.ic_shape_drops), new Pair("ic_shape_liquid", R.string.ic_shape_liquid), new Pair("ic_shape_inhaler", R.string.ic_shape_inhaler), new Pair("ic_shape_cream", R.string.ic_shape_cream), new Pair("ic_shape_spray", R.string.ic_shape_spray), new Pair("ic_shape_injection", R.string.ic_shape_injection));
        shapeDrawableIds = MapsKt.mapOf(new Pair("ic_shape_tablet", R.drawable.ic_shape_tablet), new Pair("ic_shape_capsule", R.drawable.ic_shape_capsule), new Pair("ic_shape_drops", R.drawable.ic_shape_drops), new Pair("ic_shape_liquid", R.drawable.ic_shape_liquid), new Pair("ic_shape_inhaler", R.drawable.ic_shape_inhaler), new Pair("ic_shape_cream", R.drawable.ic_shape_cream), new Pair("ic_shape_spray", R.drawable.ic_shape_spray), new Pair("ic_shape_injection", R.drawable.ic_shape_injection));
    }
}
