/*
 * A parameter block for a Firebase analytics event that marks the rate dialog as shown, adding
 * item_id "shown" and an event_type equal to the string given at construction.
 */
package app.ratedialog;

import app.errors.ParamName;

import com.google.firebase.analytics.ktx.ParametersBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class RateShownEventBlock extends Lambda<Unit> implements Function1<ParametersBuilder, Unit> {
    public final String eventType;

    @Override
    public Unit invoke(ParametersBuilder receiver) {
        Intrinsics.checkNotNullParameter(receiver, "$receiver");
        // The keys are the toString values of the ParamName constants.
        receiver.param(ParamName.item_id.toString(), "shown");
        receiver.param(ParamName.event_type.toString(), eventType);
        return Unit.INSTANCE;
    }

    public RateShownEventBlock(String eventType) {
        super(1);
        this.eventType = eventType;
    }
}
