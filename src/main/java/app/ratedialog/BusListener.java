/*
 * Callback to which EventBus hands each value emitted under the name it subscribed to.
 */
package app.ratedialog;

public interface BusListener<T> {
	void accept(T value);
}
