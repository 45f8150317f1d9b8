/*
 * Process-wide publish/subscribe keyed by event name. subscribe appends a weak reference to the
 * listener under the name, emit passes a value to each listener still reachable under that name in
 * subscription order, and unsubscribe drops entries chosen by ListenerMatcher. Because references
 * are weak, a subscriber that nothing else holds can be collected and is then skipped silently, so
 * callers keep their own strong reference.
 */
package app.ratedialog;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EventBus {
	public static final Map<String, List<WeakReference<BusListener<Object>>>> listeners = new LinkedHashMap<>();
	public static final EventBus INSTANCE = new EventBus();
	public static final EventBus instance = INSTANCE;
	
	private EventBus() {
	}
	
	/**
	 * A name with no subscribers does nothing; listeners run synchronously on the calling thread.
	 */
	public final <T> void emit(String event, T params) {
		Intrinsics.checkNotNullParameter(event, "event");
		Intrinsics.checkNotNullParameter(params, "params");
		Iterable eventListeners = (Iterable)listeners.get(event);
		if (eventListeners != null) {
			Iterator iterator = eventListeners.iterator();
			
			while(iterator.hasNext()) {
				WeakReference reference = (WeakReference)iterator.next();
				BusListener listener = (BusListener)reference.get();
				if (listener != null) {
					listener.accept(params);
				}
			}
		}
		
	}
	
	/**
	 * The list for a name is created on its first subscribe. Subscribing the same listener twice
	 * adds two entries, so it then receives each value twice.
	 */
	public final <T> void subscribe(String event, BusListener<T> listener) {
		Intrinsics.checkNotNullParameter(event, "event");
		Intrinsics.checkNotNullParameter(listener, "listener");
		Map listenerMap = listeners;
		Object existing = listenerMap.get(event);
		Object eventListeners;
		if (existing == null) {
			List created = new ArrayList();
			listenerMap.put(event, created);
			eventListeners = created;
		} else {
			eventListeners = existing;
		}
		
		((List)eventListeners).add(new WeakReference(listener));
	}
	
	public final synchronized <T> void unsubscribe(String event, BusListener<T> listener) {
		Intrinsics.checkNotNullParameter(event, "event");
		Intrinsics.checkNotNullParameter(listener, "listener");
		List eventListeners = listeners.get(event);
		if (eventListeners != null) {
			// Removes cleared references and every listener of the same class as the given one,
			// not only that instance.
			CollectionsKt.removeAll(eventListeners, new ListenerMatcher(listener));
		}
	}
}
