/*
 * Picks the catalog for the job's saved work mode. VARIABLE_RATE gets the variable-rate catalog,
 * and every other mode, including null, gets the manual-rate one.
 */
package tech.i4m.project.file;

import android.content.Context;

import tech.i4m.project.utils.JobSettingsRepository;
import tech.i4m.project.utils.WorkMode;

public class MapFilesCatalogFactory {

    public static MapFilesCatalog fromJobWorkMode(Context context) {
        JobSettingsRepository jobSettingsRepository = new JobSettingsRepository(context);
        WorkMode activeWorkMode = jobSettingsRepository.getJobWorkMode();
        return activeWorkMode == WorkMode.VARIABLE_RATE ?
                new VariableRateMapFilesCatalog(context) :
                new ManualRateMapFilesCatalog(context);
    }

}
