/*
 * Appends coverage samples to a CSV file through FileUtils, writing the header block first when
 * the file does not yet exist.
 */
package tech.i4m.project.work;

import android.content.Context;

import java.io.IOException;

import tech.i4m.project.file.FileUtils;

public class CoverageDataLogger {

    private final Context context;

    public CoverageDataLogger(Context context) {
        this.context = context;
    }

    public void log(String fileName, CoverageData coverageData) throws IOException {

        // The headers come from the first sample logged to the file, so that sample's implement
        // width is the one recorded.
        if (!FileUtils.exists(context, fileName)) {
            String headers = CoverageDataFormatter.formatHeaders(coverageData);
            FileUtils.write(context, fileName, headers);
        }

        String formattedData = CoverageDataFormatter.formatData(coverageData);
        FileUtils.append(context, fileName, formattedData);

    }

}
