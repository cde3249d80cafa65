/*
 * Loads the job's prescription map by handing each call to the variable-rate map files catalog
 * given at construction. Any exception the catalog throws passes straight to the caller, as the
 * throws clause allows.
 */
package tech.i4m.project.work.mapLoaders;

import tech.i4m.i4mglimplementationlib.I4mPrescriptionMapLoader;
import tech.i4m.i4mstandardlib.I4mPrescriptionMap;
import tech.i4m.project.file.VariableRateMapFilesCatalog;

public class DepthCommandPrescriptionMapLoader implements I4mPrescriptionMapLoader {

    private final VariableRateMapFilesCatalog variableRateMapFilesCatalog;

    public DepthCommandPrescriptionMapLoader(VariableRateMapFilesCatalog variableRateMapFilesCatalog) {
        this.variableRateMapFilesCatalog = variableRateMapFilesCatalog;
    }

    @Override
    public I4mPrescriptionMap loadPrescriptionMap() throws Exception {
        return variableRateMapFilesCatalog.getJobVariableRateMap();
    }
}
