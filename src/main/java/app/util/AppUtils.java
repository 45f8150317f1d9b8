package app.util;

import java.io.Closeable;
import java.io.IOException;
import java.util.List;

import androidx.fragment.app.Fragment;
import com.google.android.gms.ads.AdRequest;
import com.solnevio.TakeYourPills.MainActivity;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function0;

import org.jetbrains.anko.AnkoLogger;
import org.jetbrains.anko.LoggingKt;

/**
 * Small shared helpers: the logging tag and error log of an AnkoLogger, and closing a resource
 * after a block.
 */
public final class AppUtils {
    private AppUtils() {
    }

    /** The class's simple name, cut to the 23 characters that android.util.Log allows. */
    public static String loggerTag(Object owner) {
        String tag = owner.getClass().getSimpleName();
        return tag.length() <= 23 ? tag : tag.substring(0, 23);
    }

    public static void logError(AnkoLogger logger, Object message, Throwable thr) {
        LoggingKt.error(logger, message, thr);
    }

    public static <T> Lazy<T> lazy(Function0<? extends T> initializer) {
        return LazyKt.lazy(initializer);
    }

    public static <T extends Comparable<?>> int compareValues(T a, T b) {
        return ComparisonsKt.compareValues(a, b);
    }

    public static <T> T removeLastItem(List<T> items) {
        return CollectionsKt.removeLast(items);
    }

    /** Loads the ad under the screens of the fragment's MainActivity. */
    public static void loadBanner(Fragment fragment) {
        if (fragment.getActivity() instanceof MainActivity) {
            ((MainActivity) fragment.getActivity()).getAdView().loadAd(new AdRequest.Builder().build());
        }
    }

    /** Closes the resource; a failure to close is added to cause, which the block threw. */
    public static void closeFinally(Closeable closeable, Throwable cause) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException | RuntimeException closeError) {
            if (cause == null) {
                throw new RuntimeException(closeError);
            }
            cause.addSuppressed(closeError);
        }
    }
}
