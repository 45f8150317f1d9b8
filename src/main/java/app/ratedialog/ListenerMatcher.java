/*
 * Predicate used by EventBus.unsubscribe to choose the entries to drop, comparing listeners by
 * class rather than by identity.
 */
package app.ratedialog;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import java.lang.ref.WeakReference;

public final class ListenerMatcher extends Lambda<Boolean> implements Function1<WeakReference<BusListener<Object>>, Boolean> {
	public final BusListener listener;
	
	public ListenerMatcher(BusListener listener) {
		super(1);
		this.listener = listener;
	}
	
	// Matches cleared references and listeners of the same class as the given one
	@Override
	public Boolean invoke(WeakReference<BusListener<Object>> it) {
		Intrinsics.checkNotNullParameter(it, "it");
		BusListener current = it.get();
		if (current != null && Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(current.getClass()), Reflection.getOrCreateKotlinClass(this.listener.getClass()))) {
			it.clear();
		}
		
		// Two instances of one listener class subscribed under a name are both removed when either
		// is passed in; entries whose listener was already collected are removed as well.
		return current == null || Intrinsics.areEqual(Reflection.getOrCreateKotlinClass(current.getClass()), Reflection.getOrCreateKotlinClass(this.listener.getClass()));
	}
}
