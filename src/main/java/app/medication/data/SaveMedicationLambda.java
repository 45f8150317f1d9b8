/*
 * A one-argument Kotlin function, written as a Java class, that writes four analytics parameters
 * into the Firebase ParametersBuilder it receives, then returns Unit as Kotlin callers expect.
 */
package app.medication.data;

import app.errors.ParamName;
import app.reminder.Medication;
import com.google.firebase.analytics.ktx.ParametersBuilder;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Fills the analytics event of a new or edited medication with its id, name and dose limits.
 */
public final class SaveMedicationLambda extends Lambda<Unit> implements Function1<ParametersBuilder, Unit> {
    public final MedicationEditViewModel viewModel;

    public SaveMedicationLambda(MedicationEditViewModel viewModel) {
        // The Lambda base takes the arity, which is one to match Function1.
        super(1);
        this.viewModel = viewModel;
    }

    @Override
    public Unit invoke(ParametersBuilder receiver) {
        // The medication is read at each call, so the event reflects the view model at that
        // moment, not at construction.
        Medication medication = this.viewModel.getMedication();
        receiver.param(ParamName.item_id.toString(), medication.uid);
        receiver.param(ParamName.item_name.toString(), medication.title);
        receiver.param(ParamName.item_max24HourDose.toString(), medication.dosageCount);
        receiver.param(ParamName.item_min_inverval_between_doses.toString(), medication.intervalHours);
        return Unit.INSTANCE;
    }
}
